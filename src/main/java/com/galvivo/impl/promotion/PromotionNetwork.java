package com.galvivo.impl.promotion;

import com.galvivo.base.HttpClient;

import org.json.JSONObject;

/**
 * Requests to the promotion server and their responses.
 */
public class PromotionNetwork {
    private static final PromotionNetwork promotionNetwork = new PromotionNetwork();

    private PromotionNetwork() {
    }

    public static PromotionNetwork getInstance() {
        return promotionNetwork;
    }

    public JSONObject generateRequestObject(JSONObject param) {
        return null;
    }

    public void newsLogAPI(ResponseInit.WebviewInfo webviewInfo, String logType, HttpClient.HttpRequestListener listener) {
    }

    public static class ResponseInit {

        public ResponseInit(String json) {
        }

        public static class WebviewInfo {
            public String type_webview;
            public String pid;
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
        }
    }
}
