package com.galvivo.plugin;

import com.galvivo.ResultAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the engine bridges.
 */
public class HivePlugin {

    /**
     * The answer to an engine request: the request's class, method and handler, which tell the
     * engine what it answers, and "resultAPI" with the result's errorCode, code and message.
     */
    public static JSONObject createResponse(ResultAPI result, JSONObject request) {
        JSONObject response = new JSONObject();
        try {
            for (String key : new String[] {"class", "method", "handler"}) {
                response.put(key, request.opt(key));
            }
            response.put("resultAPI", new JSONObject().put("errorCode", result.errorCode).put("code", result.code.name()).put("message", result.message));
        } catch (JSONException ignored) {
        }
        return response;
    }
}
