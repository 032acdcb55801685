// Stand-in endpoints of the game's back-end for analytics: the log endpoint, the concurrent-user
// (CCU) report at the activate and standby addresses, and the install referrer.
package backend;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class AnalyticsEndpoints {

    static void register(BackendStandIn backend) {
        backend.on("/analytics/log", request -> new JSONObject().put("result", 0)
                .put("count", request.json().getJSONArray("logs").length()));
        backend.on("/ccu/activate/ccu", request -> ccu(request.body));
        backend.on("/ccu/standby/ccu", request -> ccu(request.body));
        backend.on("/auth/referrer", request -> {
            String referrer = request.json().optString("referrer");
            return referrer.isEmpty() ? new JSONObject().put("errno", 1).put("error", "no referrer")
                    : new JSONObject().put("errno", 0).put("error", "").put("referrer", referrer);
        });
    }

    /** Decodes a CCU report: six little-endian longs, the server id's length byte, the server id. */
    public static JSONObject ccu(byte[] body) throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        JSONObject report = new JSONObject();
        for (String key : new String[] {"timestamp", "appIndex", "vid", "did", "session", "playTime"}) {
            report.put(key, buffer.getLong());
        }
        byte[] serverId = new byte[buffer.get() & 0xff];
        buffer.get(serverId);
        return report.put("serverId", new String(serverId, StandardCharsets.UTF_8));
    }
}
