package com.galvivo.impl.userengagement;

import org.json.JSONObject;

/**
 * User engagement data added to promotion requests.
 */
public class UserEngagementEvent {

    public static JSONObject appendQueryParameters(JSONObject object) {
        return null;
    }
}
