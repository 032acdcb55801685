package com.galvivo.impl.authv4;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Requests to the AuthV4 server.
 */
public class AuthV4Network {

    /** Null and "" become JSONObject.NULL, so the key is sent as an explicit null. */
    public static Object checkNull(String value) {
        return TextUtils.isEmpty(value) ? JSONObject.NULL : value;
    }
}
