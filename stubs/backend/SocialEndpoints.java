// Stand-in for the social part of the game's back-end: profiles by vid, friends (set by tests),
// messages, invitations, badges and the social dialog pages, for the player whose session the
// request carries.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SocialEndpoints {

    /** Profiles by vid, made on first use. */
    public static final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();
    /** The friends' vids of each vid. */
    public static final Map<String, List<String>> friends = new ConcurrentHashMap<>();
    /** Messages and invitations as sent: {from, vid, message, data}. */
    public static final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<JSONObject>());
    public static final List<JSONObject> invitations = Collections.synchronizedList(new ArrayList<JSONObject>());

    /** An endpoint for the signed-in player: body and player vid. */
    private interface PlayerEndpoint {
        Object answer(JSONObject body, String vid) throws Exception;
    }

    static void register(BackendStandIn backend) {
        profiles.clear();
        friends.clear();
        messages.clear();
        invitations.clear();

        on(backend, "/social/profiles", (body, vid) -> {
            JSONArray vids = body.optJSONArray("vid_list");
            return profiles(vids == null ? Collections.singletonList(vid) : toList(vids));
        });
        on(backend, "/social/profile/set", (body, vid) -> {
            profile(vid).put("comment", body.optString("comment"));
            return profiles(Collections.singletonList(vid));
        });
        on(backend, "/social/friends", (body, vid) -> profiles(friends.containsKey(vid) ? friends.get(vid) : new ArrayList<String>()));
        on(backend, "/social/message", (body, vid) -> send(messages, body, vid));
        on(backend, "/social/invitation", (body, vid) -> send(invitations, body, vid));
        on(backend, "/social/badge", (body, vid) -> new JSONObject().put("badge",
                new JSONObject().put("messages", count(messages, vid)).put("invitations", count(invitations, vid))));
        backend.on("/social/dialog", request -> "<html><body>" + request.query + "<br><a href='c2s://close'>close</a></body></html>");
    }

    private static void on(BackendStandIn backend, String path, final PlayerEndpoint endpoint) {
        backend.on(path, request -> {
            JSONObject body = request.json();
            JSONObject account = AuthEndpoints.session(body);
            return account == null ? AuthEndpoints.error("not signed in") : endpoint.answer(body, account.getString("vid"));
        });
    }

    private static synchronized JSONObject profile(String vid) throws Exception {
        if (!profiles.containsKey(vid)) {
            profiles.put(vid, new JSONObject().put("vid", vid).put("nickname", "player" + vid).put("comment", ""));
        }
        return profiles.get(vid);
    }

    private static JSONObject profiles(List<String> vids) throws Exception {
        JSONArray array = new JSONArray();
        for (String vid : vids) {
            array.put(profile(vid));
        }
        return new JSONObject().put("profiles", array);
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private static JSONObject send(List<JSONObject> box, JSONObject body, String vid) throws Exception {
        JSONObject message = body.optJSONObject("message");
        if (message == null || message.optString("vid").isEmpty()) {
            return AuthEndpoints.error("no receiver");
        }
        box.add(message.put("from", vid));
        return new JSONObject();
    }

    private static int count(List<JSONObject> box, String vid) {
        int count = 0;
        synchronized (box) {
            for (JSONObject message : box) {
                if (vid.equals(message.optString("vid"))) {
                    count++;
                }
            }
        }
        return count;
    }
}
