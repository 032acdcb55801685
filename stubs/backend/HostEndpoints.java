// Stand-in for the remote log of the game's back-end: takes the SDK's log lines.
package backend;

import org.json.JSONObject;

public class HostEndpoints {
    public static final String REMOTE_LOG = "/log/remote";

    static void register(BackendStandIn backend) {
        // A line without an app or a text is refused (500).
        backend.on(REMOTE_LOG, request -> {
            JSONObject body = request.json();
            return new JSONObject().put("appid", body.getString("appid")).put("logged", body.getString("line"));
        });
    }
}
