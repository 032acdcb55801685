// Stand-in for the Tencent QQ SDK's Tencent (not served); only the members this SDK calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class Tencent {
    private static final int REQUEST_LOGIN = 11101;
    private static Tencent instance;

    private final String appId;
    private QQToken token;

    private Tencent(String appId) {
        this.appId = appId;
        this.token = new QQToken(appId, null, null, null);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    // Opens the QQ login screen; its answer comes back through onActivityResultData.
    public int login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent("com.tencent.tauth.LOGIN").putExtra("appId", appId).putExtra("scope", scope), REQUEST_LOGIN);
        return 0;
    }

    public void logout(Context context) {
        token = new QQToken(appId, null, null, null);
    }

    public QQToken getQQToken() {
        return token;
    }

    // The login screen's answer: "errorMessage" is an error; RESULT_OK with "userName" signs that user in
    // (answering "ret", default 0); anything else is a cancel.
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // The requestCode is ignored here, unlike the QQ SDK, which dispatches on it.
        if (listener == null || instance == null) {
            return false;
        }
        String error = data == null ? null : data.getStringExtra("errorMessage");
        String user = data == null || resultCode != Activity.RESULT_OK ? null : data.getStringExtra("userName");
        if (error != null) {
            listener.onError(new UiError(error));
        } else if (user == null) {
            listener.onCancel();
        } else {
            int ret = data.getIntExtra("ret", 0);
            // The QQ SDK gets the openid and token from QQ's server; here they are name-based
            // UUIDs of the app id and user name.
            String openId = hash(instance.appId + "/" + user);
            String accessToken = hash("token/" + instance.appId + "/" + user);
            if (ret == 0) {
                instance.token = new QQToken(instance.appId, openId, accessToken, user);
            }
            try {
                // The real response also carries expires_in; this one does not.
                listener.onComplete(new JSONObject().put("ret", ret).put("openid", openId).put("access_token", accessToken));
            } catch (JSONException e) {
                listener.onError(new UiError(e.toString()));
            }
        }
        return true;
    }

    private static String hash(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase(Locale.ROOT);
    }
}
