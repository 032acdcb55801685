package com.galvivo.plugin;

/**
 * Sends a bridge response back to the game engine.
 */
public interface ICallEngine {
    void callEngine(String functionName, String response);
}
