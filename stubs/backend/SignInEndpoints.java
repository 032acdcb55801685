// Stand-in for the game back-end's sign-in part: the player sign-in (a provider's user becomes a
// player with a token, the device gets a did) and the HIVE membership login page, whose answer
// carries the redirect the web view would follow: c2s://login?hive_uid=..&hive_session=..&hive_member_session=..
package backend;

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
            return new JSONObject().put("player_id", playerId).put("player_token", hash("player/" + playerId + "/" + token)).put("did", did);
        });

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
                    + "&hive_member_session=" + memberSession);
        });
    }

    private static String hash(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
