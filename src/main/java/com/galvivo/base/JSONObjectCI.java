package com.galvivo.base;

import com.galvivo.Auth;
import com.galvivo.impl.AuthImpl;
import com.galvivo.impl.AuthV4Impl;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSONObject that also fills the request keys every SDK call shares from the current account. */
public class JSONObjectCI extends JSONObject {

    public enum KEY {
        VID("vid");

        private final String key;

        KEY(String key) {
            this.key = key;
        }

        /** The value for the signed-in account (V1 first, then V4), or JSONObject.NULL. */
        Object value() {
            Auth.Account account = AuthImpl.getInstance().getAccount();
            String vid = account != null ? account.vid : AuthV4Impl.getAccountV4().vid;
            return vid == null || vid.isEmpty() ? JSONObject.NULL : vid;
        }
    }

    public JSONObject put(KEY[] keys) throws JSONException {
        for (KEY key : keys) {
            put(key.key, key.value());
        }
        return this;
    }
}
