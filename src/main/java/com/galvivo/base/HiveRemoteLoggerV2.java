package com.galvivo.base;

import android.app.Activity;
import android.content.Intent;

import com.galvivo.impl.ConfigurationImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's remote logger: while Configuration's useLog is on, each resumed activity and each new
 * intent goes to the back-end's log as one line.
 */
public class HiveRemoteLoggerV2 {

    private static final HiveRemoteLoggerV2 instance = new HiveRemoteLoggerV2();

    public static HiveRemoteLoggerV2 getInstance() {
        return instance;
    }

    public void onResume(Activity activity) {
        send("onResume " + activity.getClass().getName());
    }

    /** Told before the SDK takes anything out of the intent. */
    public void onNewIntent(Intent intent) {
        send("onNewIntent " + (intent == null ? null : intent.toUri(0)));
    }

    private void send(final String line) {
        if (!Boolean.TRUE.equals(ConfigurationImpl.getInstance().getUseLog())) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("appid", ConfigurationImpl.getInstance().getAppId());
            body.put("line", line);
        } catch (JSONException ignored) {
        }
        new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.REMOTE_LOG)).requestHttp(body, (result, response) -> {
            if (!result.isSuccess()) {
                LoggerImpl.wB(null, "[RemoteLogger] not sent : " + line + " " + result);
            }
        });
    }
}
