// Stand-in for the game back-end's sign-in part: the player sign-in (a provider's user becomes a
// player with a token, the device gets a did) and the HIVE membership login page, whose answer
// carries the redirect the web view would follow: c2s://login?hive_uid=..&hive_session=..&hive_member_session=..
// &hive_profile_name=..&hive_profile_img=.. (the member's name and picture address);
// and the AuthV4 pages (agreements, profile, GDPR, cafe, inquiry, chatbot) made from what they are posted.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class SignInEndpoints {

    static void register(BackendStandIn backend) {
        Map<String, String> members = new ConcurrentHashMap<>();
        AtomicLong dids = new AtomicLong(30000);
        Map<String, String> players = new ConcurrentHashMap<>();

        backend.on("/authv4/signin", request -> {
            JSONObject body = request.json();
            String token = body.isNull("provider_token") ? "" : body.getString("provider_token");
            if (token.isEmpty() || body.isNull("provider_user_id")) {
                throw new IllegalArgumentException("no provider user");
            }
            // The same provider user is the same player on every server start.
            long playerId = UUID.nameUUIDFromBytes((body.getString("provider_type") + "/" + body.getString("provider_user_id"))
                    .getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() >>> 20;
            String did = body.isNull("did") ? String.valueOf(dids.incrementAndGet()) : body.getString("did");
            String playerToken = hash("player/" + playerId + "/" + token);
            players.put(String.valueOf(playerId), playerToken);
            return new JSONObject().put("player_id", playerId).put("player_token", playerToken).put("did", did);
        });

        // The AuthV4 pages of the player whose id and token the request carries.
        backend.on("/authv4/agreement", request -> {
            JSONObject body = request.json();
            String player = player(players, body);
            if (player == null) {
                return AuthEndpoints.error("not signed in");
            }
            String of = " of " + body.getString("appid") + " (" + body.getString("language") + ") for player " + player;
            return new JSONObject().put("agreements", new JSONArray().put("Terms of service" + of).put("Privacy policy" + of));
        });
        backend.on("/authv4/profile", request -> playerPage(players, request, "Profile of player %s <a href='c2s://close'>close</a>"));
        backend.on("/authv4/gdpr", request -> playerPage(players, request,
                "Data use of player %s: <a href='c2s://agree'>agree</a> <a href='c2s://disagree'>disagree</a>"));
        // The support pages, posted the app, the player's vid and the game's additionalInfo.
        for (String page : new String[] {"cafe", "inquiry", "chatbot"}) {
            backend.on("/authv4/" + page, request -> {
                JSONObject body = request.json();
                return "<html><body>" + page + " of " + body.optString("appid") + " for player " + body.optString("vid") + ": "
                        + body.optString("additionalInfo") + " <a href='c2s://close'>close</a></body></html>";
            });
        }

        // "init" makes a new member; a known member session signs that member in again.
        backend.on("/membership/main/login", request -> {
            JSONObject body = request.json();
            String member = body.getString("member");
            String uid = "init".equals(member) ? String.valueOf(10000 + members.size()) : members.get(member);
            if (uid == null) {
                return new JSONObject().put("location", "c2s://login");
            }
            String memberSession = hash("member/" + uid + "/" + body.getString("appid"));
            members.put(memberSession, uid);
            return new JSONObject().put("location", "c2s://login?hive_uid=" + uid + "&hive_session=" + hash("session/" + uid + "/" + body.opt("did"))
                    + "&hive_member_session=" + memberSession + "&hive_profile_name=member" + uid
                    + "&hive_profile_img=" + backend.url() + "/membership/picture/" + uid + ".png");
        });
    }

    /** The player id of the request when its token is the one the sign-in gave, else null. */
    private static String player(Map<String, String> players, JSONObject body) {
        String id = body.optString("player_id");
        return !id.isEmpty() && body.optString("player_token").equals(players.get(id)) ? id : null;
    }

    private static String playerPage(Map<String, String> players, BackendStandIn.Request request, String body) throws Exception {
        String player = player(players, request.json());
        return "<html><body>" + (player == null ? "Not signed in. <a href='c2s://close'>close</a>" : String.format(body, player)) + "</body></html>";
    }

    private static String hash(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
