package com.galvivo.plugin;

import com.galvivo.ResultAPI;

import org.json.JSONObject;

/**
 * Helpers shared by the engine bridges.
 */
public class HivePlugin {

    public static JSONObject createResponse(ResultAPI result, JSONObject request) {
        return null;
    }
}
