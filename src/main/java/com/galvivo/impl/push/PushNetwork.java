package com.galvivo.impl.push;

import com.galvivo.base.HttpClient;

/**
 * Requests to the push server and their responses.
 */
public class PushNetwork {

    public static void sender(HttpClient.HttpRequestListener listener) {
    }

    public static class ResponseError {

        public ResponseError(String content) {
        }
    }

    public static class ResponseSender {
        public String originalJson;
        public String[] senderIds;

        public ResponseSender(String content) {
        }
    }
}
