package com.galvivo.impl.iapv4;

import com.galvivo.IAPV4;
import com.galvivo.ResultAPI;
import com.galvivo.impl.AnalyticsImpl;

import java.util.List;

import org.json.JSONObject;

/**
 * Requests to the IAPV4 server.
 */
public class IAPV4Network {
    private static final IAPV4Network iapv4Network = new IAPV4Network();

    private IAPV4Network() {
    }

    public static IAPV4Network getInstance() {
        return iapv4Network;
    }

    public boolean sendAnalyticsRevenue(int code, AnalyticsImpl.AnalyticsRevenue revenue) {
        return false;
    }

    public void product(String type, JSONObject param, OnRequestNetworkTaskListener listener) {
    }

    public interface OnRequestNetworkTaskListener {
        void onRequestNetworkTaskListener(Gateway.REQUEST_NETWORK_API api, Response response);
    }

    public static class Gateway {
        public enum REQUEST_NETWORK_API {
            REQUEST_PRODUCT
        }
    }

    public static class Response {
        public JSONObject mJson;
        public ResultAPI mResult;

        public Response(String content) {
        }

        public boolean isSuccess() {
            return false;
        }
    }

    public static class ResponseProduct extends Response {
        public List<IAPV4.IAPV4Product> productList;

        public ResponseProduct(String content) {
            super(content);
        }
    }
}
