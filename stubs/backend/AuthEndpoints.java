// Stand-in for the auth part of the game's back-end: devices, guest and member accounts, the
// maintenance state and adult-confirm answers (both set by tests), and the auth web pages.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AuthEndpoints {

    /** Accounts by vid: {vid, uid, did, accessToken}; a member account has a uid. */
    public static final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    /** The maintenance answer by world (server id): title, message, button, action, url, ... */
    public static final Map<String, JSONObject> maintenance = new ConcurrentHashMap<>();
    /** The adult-confirm "result" by vid; "N" (no confirmation needed) when absent. */
    public static final Map<String, String> adultAnswers = new ConcurrentHashMap<>();
    private static final Map<String, String> guests = new ConcurrentHashMap<>();
    private static int devices;

    static void register(final BackendStandIn backend) {
        accounts.clear();
        maintenance.clear();
        adultAnswers.clear();
        guests.clear();

        backend.on("/auth/initialize", request -> {
            JSONObject body = request.json();
            String did = body.optString("did");
            if (did.isEmpty()) {
                did = "D" + (++devices) + "-" + body.optString("appid");
            }
            return new JSONObject().put("did", did).put("authorized", session(body) != null);
        });
        backend.on("/auth/login", request -> {
            JSONObject body = request.json();
            if (body.optString("did").isEmpty()) {
                return error("no device id");
            }
            if ("guest".equals(body.optString("login_type"))) {
                String vid = guests.get(body.getString("did"));
                if (vid == null) {
                    vid = create(body.getString("did"), null).getString("vid");
                    guests.put(body.getString("did"), vid);
                }
                return signIn(accounts.get(vid));
            }
            if (body.optString("session_token").isEmpty()) {
                return error("no member session");
            }
            List<String> owned = owned(body.getString("uid"));
            String select = body.optString("select_vid");
            if (!select.isEmpty()) {
                return owned.contains(select) ? signIn(accounts.get(select)) : error("not the member's account");
            }
            if (owned.size() > 1) {
                return new JSONObject().put("select", new JSONArray(owned));
            }
            return signIn(owned.isEmpty() ? create(body.getString("did"), body.getString("uid")) : accounts.get(owned.get(0)));
        });
        backend.on("/auth/bind", request -> {
            JSONObject body = request.json();
            JSONObject account = session(body);
            if (account == null || body.optString("session_token").isEmpty()) {
                return error("invalid session");
            }
            List<String> owned = owned(body.getString("uid"));
            owned.remove(account.getString("vid"));
            account.put("uid", body.getString("uid"));
            return new JSONObject().put("account", account).put("linked", owned.isEmpty() ? null : accounts.get(owned.get(0)));
        });
        backend.on("/auth/maintenance", request -> {
            JSONObject info = maintenance.get(request.json().optString("world"));
            return new JSONObject().put("maintenance", info);
        });
        backend.on("/auth/adult_confirm", request -> {
            String vid = request.json().optString("vid");
            String answer = adultAnswers.containsKey(vid) ? adultAnswers.get(vid) : "N";
            return new JSONObject().put("result", answer).put("result_msg", "adult confirm " + answer + " for " + vid)
                    .put("auth_url", backend.url() + "/auth/adult_page");
        });

        // Web pages: each ends by sending the web view to a c2s:// address.
        backend.on("/auth/adult_page", request -> page("<a href='c2s://adultAuthResult?result=Y&result_msg=confirmed'>I am an adult</a>"
                + " <a href='c2s://adultAuthResult?result=N&result_msg=refused'>I am not</a>"));
        backend.on("/auth/terms", request -> page("Terms of service (" + request.query + ")"));
        backend.on("/auth/hive/login", request -> {
            String id = request.query == null ? "" : request.query.replaceFirst(".*\\bid=([^&]*).*", "$1");
            return id.isEmpty() ? page("<form><input name='id'><input type='submit'></form>")
                    : page("<script>location='c2s://login?uid=" + id + "&session_token=" + UUID.randomUUID() + "'</script>");
        });
        backend.on("/auth/hive/logout", request -> page("<script>location='c2s://logout'</script>"));
        backend.on("/auth/logincenter", request -> {
            StringBuilder links = new StringBuilder();
            for (String vid : owned(request.json().optString("uid"))) {
                links.append("<a href='c2s://logincenter?vid=").append(vid).append("'>").append(vid).append("</a><br>");
            }
            return page(links.toString());
        });
    }

    private static String page(String body) {
        return "<html><body>" + body + "</body></html>";
    }

    static JSONObject error(String message) throws Exception {
        return new JSONObject().put("error", message);
    }

    private static synchronized JSONObject create(String did, String uid) throws Exception {
        String vid = String.valueOf(1001 + accounts.size());
        JSONObject account = new JSONObject().put("vid", vid).put("did", did).put("uid", uid);
        accounts.put(vid, account);
        return account;
    }

    private static JSONObject signIn(JSONObject account) throws Exception {
        return account.put("accessToken", UUID.randomUUID().toString());
    }

    /** The account whose vid and access token the request carries, or null. */
    static JSONObject session(JSONObject body) {
        JSONObject account = accounts.get(body.optString("vid"));
        return account != null && account.optString("accessToken").equals(body.optString("access_token")) ? account : null;
    }

    private static List<String> owned(String uid) {
        List<String> vids = new ArrayList<>();
        for (JSONObject account : accounts.values()) {
            if (uid.equals(account.optString("uid"))) {
                vids.add(account.optString("vid"));
            }
        }
        vids.sort(null);
        return vids;
    }
}
