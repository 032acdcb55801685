// Stand-in for the push part of the game's back-end: the sender ids it keeps per app and the
// token registration of an account.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushEndpoints {
    public static final String SENDER = "/push/sender";
    public static final String REGISTER = "/push/register";

    /** The sender ids the server keeps, by app id; an app it does not know gets an error. */
    public static final Map<String, List<String>> SENDER_IDS = new ConcurrentHashMap<>();

    static void register(BackendStandIn backend) {
        SENDER_IDS.clear();
        backend.on(SENDER, request -> {
            List<String> ids = SENDER_IDS.get(request.json().optString("appid"));
            if (ids == null) {
                throw new IllegalArgumentException("unknown appid");
            }
            return new JSONObject().put("sender_ids", new JSONArray(ids));
        });
        backend.on(REGISTER, request -> {
            JSONObject body = request.json();
            if (body.optString("vid").isEmpty() || body.optString("regid").isEmpty()) {
                throw new IllegalArgumentException("vid and regid are needed");
            }
            return new JSONObject().put("vid", body.get("vid")).put("regid", body.get("regid"));
        });
    }
}
