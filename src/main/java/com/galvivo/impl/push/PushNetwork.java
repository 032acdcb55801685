/*
 * Sends the push server's sender and register requests through one helper, which turns alternating
 * key and value strings into a JSON body. It also parses the error and sender answers.
 */
package com.galvivo.impl.push;

import com.galvivo.Push;
import com.galvivo.base.HttpClient;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.UrlManager;
import com.galvivo.impl.AuthV4Impl;
import com.galvivo.impl.ConfigurationImpl;
import com.galvivo.impl.PushImpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests to the push server and their responses.
 */
public class PushNetwork {

    /** The sender ids the push server keeps for this app. */
    public static void sender(HttpClient.HttpRequestListener listener) {
        request(UrlManager.UrlKeys.PUSH_SENDER, new String[] {"appid", ConfigurationImpl.getInstance().getAppId()}, listener);
    }

    /** Registers the account's token; a null listener answers synchronously. */
    static void register(PushImpl.RemotePushType type, String token, AuthV4Impl.AccountV4 account, String reason, HttpClient.HttpRequestListener listener) {
        // Every value here needs account to be non-null, because account.vid and account.did are
        // read directly.
        request(UrlManager.UrlKeys.PUSH_REGISTER, new String[] {"appid", ConfigurationImpl.getInstance().getAppId(),
                "vid", account.vid, "did", account.did, "push_type", type.name(), "regid", token, "reason", reason}, listener);
    }

    private static void request(UrlManager.UrlKeys key, String[] keyValues, HttpClient.HttpRequestListener listener) {
        JSONObject body = new JSONObject();
        try {
            // keyValues alternates key and value: {"appid", id, "reason", r} gives {"appid": id,
            // "reason": r}; with org.json, a null value leaves its key out.
            for (int i = 0; i < keyValues.length; i += 2) {
                body.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (Exception e) {
            LoggerImpl.wB(Push.TAG, "[PushNetwork] body : " + e.toString());
        }
        new HttpClient(UrlManager.getInstance().getUrl(key)).requestHttp(body, listener);
    }

    public static class ResponseError {
        public String error;

        public ResponseError(String content) {
            try {
                // optString gives an empty string when the JSON has no error key.
                error = new JSONObject(content).optString("error");
            } catch (Exception e) {
                // A body that is not JSON is kept whole as the error text.
                error = content;
            }
        }

        @Override
        public String toString() {
            return "ResponseError { error: " + error + " }";
        }
    }

    public static class ResponseSender {
        public String originalJson;
        public String[] senderIds = new String[0];

        public ResponseSender(String content) {
            originalJson = content;
            try {
                // A body that is not JSON or has no sender_ids array leaves senderIds as the empty
                // array; originalJson keeps the raw text in every case.
                JSONArray ids = new JSONObject(content).getJSONArray("sender_ids");
                senderIds = new String[ids.length()];
                for (int i = 0; i < ids.length(); i++) {
                    senderIds[i] = ids.getString(i);
                }
            } catch (Exception e) {
                LoggerImpl.wB(Push.TAG, "[PushNetwork] sender ids : " + e.toString());
            }
        }
    }
}
