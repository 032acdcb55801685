/*
 * Builds and sends the promotion server requests and parses their answers. Each request body
 * starts from generateRequestObject, which sets the common keys and then copies the caller's
 * parameters in. initAPI and newsLogAPI send that body through HttpClient to their UrlManager
 * address. ResponseInit turns an init answer into WebviewInfo objects and fills their nested
 * objects from their own sub-objects. ResponseNewsLogClick reads a news log answer.
 */
package com.galvivo.impl.promotion;

import com.galvivo.base.Android;
import com.galvivo.base.HttpClient;
import com.galvivo.base.JSONObjectCI;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.UrlManager;
import com.galvivo.impl.ConfigurationImpl;
import com.galvivo.impl.userengagement.UserEngagementEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Requests to the promotion server and their responses.
 */
public class PromotionNetwork {
    /**
     * Created together with the class; the private constructor leaves getInstance as the only way
     * to reach it.
     */
    private static final PromotionNetwork promotionNetwork = new PromotionNetwork();

    private PromotionNetwork() {
    }

    public static PromotionNetwork getInstance() {
        return promotionNetwork;
    }

    /** The keys every promotion request carries (app, account, language), then those of param. */
    public JSONObject generateRequestObject(JSONObject param) {
        JSONObjectCI object = new JSONObjectCI();
        try {
            object.put(new JSONObjectCI.KEY[]{JSONObjectCI.KEY.VID});
            object.put("appid", ConfigurationImpl.getInstance().getAppId());
            object.put("language", ConfigurationImpl.getInstance().getHiveLanguage());
            if (param != null) {
                for (Iterator<String> keys = param.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Copied after the common keys, so a param key with the same name, for example
                    // "language", replaces the common value.
                    object.put(key, param.get(key));
                }
            }
        } catch (JSONException e) {
            // On a JSON error, the object built so far is still returned, without the keys that
            // were left.
            LoggerImpl.wB(null, "[PromotionNetwork] request object : " + e);
        }
        return object;
    }

    /**
     * Asks for the campaigns of a webview type, with the engagement data of the last deep link;
     * the listener runs on the request's thread.
     */
    public void initAPI(String type, HttpClient.HttpRequestListener listener) {
        JSONObject param = new JSONObject();
        try {
            param.put("type", type);
        } catch (JSONException ignored) {
        }
        // The body passes through UserEngagementEvent.appendQueryParameters before it is sent; the
        // news log request has no such step.
        new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.PROMOTION_INIT))
                .requestHttp(UserEngagementEvent.appendQueryParameters(generateRequestObject(param)), listener);
    }

    /** Logs an open or a click ("log_open", "log_click") of a news campaign. */
    public void newsLogAPI(ResponseInit.WebviewInfo webviewInfo, String logType, HttpClient.HttpRequestListener listener) {
        JSONObject param = new JSONObject();
        try {
            param.put("pid", webviewInfo.pid);
            // logType is sent as given; nothing here checks it against the two known values.
            param.put("log_type", logType);
        } catch (JSONException ignored) {
        }
        new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.PROMOTION_NEWS_LOG))
                .requestHttp(generateRequestObject(param), listener);
    }

    private static <T> T parse(JSONObject json, String key, Class<T> clazz) {
        // Gives null when json is null or the key is missing or not an object, so a nested field
        // stays null instead of failing the whole item.
        JSONObject value = json == null ? null : json.optJSONObject(key);
        return value == null ? null : Android.fromJSON(value, clazz);
    }

    /** The init answer: result_code 200 and the campaigns to show, in order. Bad JSON gives no campaigns. */
    public static class ResponseInit {
        public int result_code;
        public List<WebviewInfo> webview = new ArrayList<>();

        public ResponseInit(String json) {
            try {
                JSONObject object = new JSONObject(json);
                // optInt gives 0 when result_code is missing or not a number; a body that is not
                // JSON leaves result_code at 0 and webview empty.
                result_code = object.optInt("result_code");
                JSONArray array = object.optJSONArray("webview");
                // A missing or non-array webview gives an empty list.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    WebviewInfo info = Android.fromJSON(item, WebviewInfo.class);
                    // The nested objects are set here from their own sub-objects, replacing
                    // whatever fromJSON put in these fields.
                    info.appearance = parse(item, "appearance", WebviewInfo.Appearance.class);
                    info.banner_detail = parse(item, "banner_detail", WebviewInfo.BannerDetail.class);
                    if (info.banner_detail != null) {
                        // getJSONObject cannot fail here: banner_detail is non-null only when the
                        // item holds a banner_detail object.
                        info.banner_detail.eventperiod = parse(item.getJSONObject("banner_detail"), "eventperiod", WebviewInfo.EventPeriod.class);
                    }
                    webview.add(info);
                }
            } catch (Exception e) {
                LoggerImpl.wB(null, "[PromotionNetwork] init response : " + e);
            }
        }

        public static class WebviewInfo {
            public String type_webview;
            public String pid;
            public String url;
            public Appearance appearance;
            public BannerDetail banner_detail;

            public static class Appearance {
                public String navbar_color;
                public String frame_color;
                public String navbar_button_inactive_color;
            }

            public static class BannerDetail {
                public EventPeriod eventperiod;
                public String banner_link;
                public String image_Url;
            }

            public static class EventPeriod {
                public String visiable;
                public String period_text;
            }
        }
    }

    public static class ResponseNewsLogClick {
        public int result_code;
        public int id;
        public String tail;

        public ResponseNewsLogClick(String content) {
            try {
                JSONObject object = new JSONObject(content);
                result_code = object.optInt("result_code");
                // Missing fields read as 0, or as an empty string for tail; bad JSON leaves them
                // at 0 and null.
                id = object.optInt("id");
                tail = object.optString("tail");
            } catch (Exception e) {
                LoggerImpl.wB(null, "[PromotionNetwork] news log response : " + e);
            }
        }
    }
}
