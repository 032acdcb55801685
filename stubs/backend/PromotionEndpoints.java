// Stand-in for the game server's promotion endpoints: one campaign per webview type, its page
// (also the picture of an image banner: the renderer stand-in draws any bytes), and news logs.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class PromotionEndpoints {
    private static final List<String> TYPES = Arrays.asList(
            "banner", "image_banner", "news", "notice", "offerwall", "custom_banner", "custom_full");

    static void register(BackendStandIn backend) {
        AtomicInteger clicks = new AtomicInteger();
        backend.on("/promotion/init", request -> {
            JSONObject body = request.json();
            if (body.optString("appid").isEmpty()) {
                return new JSONObject().put("result_code", 400);
            }
            JSONArray webview = new JSONArray();
            int index = TYPES.indexOf(body.optString("type"));
            if (index >= 0) {
                webview.put(campaign(backend.url(), body.getString("appid"), TYPES.get(index), String.valueOf(101 + index)));
            }
            return new JSONObject().put("result_code", 200).put("webview", webview);
        });
        backend.on("/promotion/page", request -> new JSONObject()
                .put("pid", request.query != null ? request.query.replace("pid=", "") : request.json().optString("pid")));
        backend.on("/promotion/news_log", request -> {
            JSONObject body = request.json();
            JSONObject answer = new JSONObject().put("result_code", body.has("pid") ? 200 : 400);
            if ("log_click".equals(body.optString("log_type"))) {
                answer.put("id", clicks.incrementAndGet()).put("tail", "t" + body.optString("pid"));
            }
            return answer;
        });
    }

    private static JSONObject campaign(String url, String appId, String type, String pid) throws Exception {
        JSONObject campaign = new JSONObject().put("type_webview", type).put("pid", pid)
                .put("url", url + "/promotion/page");
        if (type.startsWith("custom")) {
            campaign.put("appearance", new JSONObject().put("navbar_color", "#FF202020")
                    .put("frame_color", "#FFFFFFFF").put("navbar_button_inactive_color", "#FF808080"));
        } else if (type.equals("image_banner")) {
            campaign.put("banner_detail", new JSONObject()
                    .put("image_Url", url + "/promotion/page?pid=" + pid)
                    .put("banner_link", appId + "://promotion?pid=" + pid)
                    .put("eventperiod", new JSONObject().put("visiable", "y").put("period_text", "~ 12/31")));
        }
        return campaign;
    }
}
