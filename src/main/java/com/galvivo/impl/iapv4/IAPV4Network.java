/*
 * Singleton that posts JSON requests to the IAPV4 endpoints, each tied to a URL key by the Gateway
 * enum. request parses the raw answer into a Response, or into a ResponseProduct for product
 * requests, and hands it to the listener on the main thread. A Response turns the "result" field
 * into a ResultAPI, and a body that isn't JSON becomes a network error. sendAnalyticsRevenue sends
 * the revenue event only when the purchase-log code is 0.
 */
package com.galvivo.impl.iapv4;

import android.os.Handler;
import android.os.Looper;

import com.galvivo.IAPV4;
import com.galvivo.ResultAPI;
import com.galvivo.base.Android;
import com.galvivo.base.HttpClient;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.UrlManager;
import com.galvivo.impl.AnalyticsImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the IAPV4 server. Each answer reaches its listener on the main thread.
 */
public class IAPV4Network {
    private static final IAPV4Network iapv4Network = new IAPV4Network();

    private IAPV4Network() {
    }

    public static IAPV4Network getInstance() {
        return iapv4Network;
    }

    /**
     * code is the server's result for a delivered purchase log: 0 means it took the log, and only
     * then is the revenue event sent.
     */
    public boolean sendAnalyticsRevenue(int code, AnalyticsImpl.AnalyticsRevenue revenue) {
        // Any non-zero code returns false and sends no event.
        if (code != 0) {
            return false;
        }
        AnalyticsImpl.getInstance().sendRevenueEvent(revenue);
        return true;
    }

    /** type is "consumable" or "subscription". */
    public void product(String type, JSONObject param, OnRequestNetworkTaskListener listener) {
        try {
            // Writes into the caller's own param object and replaces any "type" it already had. A
            // failed put is only logged, and the request is still sent.
            param.put("type", type);
        } catch (JSONException e) {
            LoggerImpl.wB(null, "[HiveIAP] product type : " + e);
        }
        request(Gateway.REQUEST_NETWORK_API.REQUEST_PRODUCT, param, listener);
    }

    public void request(final Gateway.REQUEST_NETWORK_API api, JSONObject param, final OnRequestNetworkTaskListener listener) {
        // Bound to the main looper rather than the caller's thread, so request can be called from
        // any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new HttpClient(UrlManager.getInstance().getUrl(api.urlKey)).requestHttp(param, (result, httpResponse) -> {
            // The answer is built from the content alone, so a failed transport without a JSON
            // body ends up as Response's network error. Only product requests get the productList
            // parsing, so a listener must cast to ResponseProduct to read it.
            final Response response = api == Gateway.REQUEST_NETWORK_API.REQUEST_PRODUCT
                    ? new ResponseProduct(httpResponse.content) : new Response(httpResponse.content);
            // Moves the listener call off the HTTP callback's thread onto the main thread.
            handler.post(() -> listener.onRequestNetworkTaskListener(api, response));
        });
    }

    public interface OnRequestNetworkTaskListener {
        void onRequestNetworkTaskListener(Gateway.REQUEST_NETWORK_API api, Response response);
    }

    public static class Gateway {
        public enum REQUEST_NETWORK_API {
            REQUEST_PRODUCT(UrlManager.UrlKeys.IAPV4_PRODUCT),
            REQUEST_BALANCE(UrlManager.UrlKeys.IAPV4_LEBI_BALANCE),
            REQUEST_CHARGE(UrlManager.UrlKeys.IAPV4_LEBI_CHARGE);

            /**
             * The key UrlManager resolves to the endpoint for this API.
             */
            private final UrlManager.UrlKeys urlKey;

            REQUEST_NETWORK_API(UrlManager.UrlKeys urlKey) {
                this.urlKey = urlKey;
            }
        }
    }

    /** The server's JSON answer: "result" 0 is a success, any other its error with "message". */
    public static class Response {
        public JSONObject mJson;
        public ResultAPI mResult;

        public Response(String content) {
            try {
                // When this parse fails, mJson stays null, so code that reads mJson must check
                // mResult or null first.
                mJson = new JSONObject(content);
            } catch (Exception e) {
                // Fixed code -5, with the unparsed content kept in the message.
                mResult = new ResultAPI(-5, ResultAPI.Code.IAPV4NetworkError, "[HiveIAP] no JSON answer : " + content);
                return;
            }
            // A missing "result" counts as -1, an error. A missing "message" falls back to the
            // whole JSON text.
            int result = mJson.optInt("result", -1);
            mResult = result == 0 ? new ResultAPI()
                    : new ResultAPI(result, ResultAPI.Code.IAPV4ServerResponseError, mJson.optString("message", mJson.toString()));
        }

        public boolean isSuccess() {
            return mResult.isSuccess();
        }
    }

    public static class ResponseProduct extends Response {
        public List<IAPV4.IAPV4Product> productList = new ArrayList<>();

        public ResponseProduct(String content) {
            super(content);
            // A failed parse or a missing "product_list" leaves productList empty instead of
            // throwing.
            JSONArray products = mJson == null ? null : mJson.optJSONArray("product_list");
            for (int i = 0; products != null && i < products.length(); i++) {
                productList.add(Android.fromJSON(products.optJSONObject(i), IAPV4.IAPV4Product.class));
            }
        }
    }
}
