package com.galvivo.impl.userengagement;

import android.net.Uri;

import com.galvivo.base.LoggerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * User engagement data added to promotion requests: the query parameters of the last deep link
 * the SDK took (a campaign link that opened the game, or a clicked banner).
 */
public class UserEngagementEvent {
    private static final Map<String, String> queryParameters = new ConcurrentHashMap<>();

    public static void setQueryParameters(Uri uri) {
        queryParameters.clear();
        for (String name : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(name);
            if (value != null) {
                queryParameters.put(name, value);
            }
        }
    }

    /** Adds the parameters to object, keeping the keys it already has, and returns it. */
    public static JSONObject appendQueryParameters(JSONObject object) {
        for (Map.Entry<String, String> parameter : queryParameters.entrySet()) {
            try {
                if (!object.has(parameter.getKey())) {
                    object.put(parameter.getKey(), parameter.getValue());
                }
            } catch (JSONException e) {
                LoggerImpl.wB(null, "[UserEngagementEvent] " + e);
            }
        }
        return object;
    }
}
