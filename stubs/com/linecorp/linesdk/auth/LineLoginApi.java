// Stand-in for the LINE SDK's LineLoginApi (not served); only the members this SDK calls.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LineLoginApi {
    // Signed-in result per channel id, read by the API client (verifyToken, getProfile, logout).
    public static final Map<String, LineLoginResult> SESSIONS = Collections.synchronizedMap(new HashMap<>());

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent("com.linecorp.linesdk.auth.LOGIN")
                .putExtra("channelId", channelId)
                .putExtra("scopes", TextUtils.join(" ", params.scopes));
    }

    // The login screen's answer: "userName" signs that user in; else "error" names the code; else a cancel.
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        String user = intent == null ? null : intent.getStringExtra("userName");
        if (user == null) {
            String error = intent == null ? null : intent.getStringExtra("error");
            return new LineLoginResult(error == null ? LineApiResponseCode.CANCEL : LineApiResponseCode.valueOf(error), null, null);
        }
        String channelId = intent.getStringExtra("channelId");
        LineLoginResult result = new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineCredential(new LineAccessToken(hash("token/" + channelId + "/" + user))),
                new LineProfile("U" + hash(channelId + "/" + user), user, null));
        SESSIONS.put(channelId, result);
        return result;
    }

    private static String hash(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
