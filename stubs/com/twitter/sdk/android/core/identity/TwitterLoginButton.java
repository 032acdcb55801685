// Stand-in for Twitter Kit's TwitterLoginButton (not served); only the members this SDK calls.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class TwitterLoginButton extends Button {
    private static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> callback;

    // A click opens the Twitter login screen for the configured consumer key.
    public TwitterLoginButton(Context context) {
        super(context);
        // A click here needs no callback, unlike Twitter Kit, which throws IllegalStateException
        // if setCallback was not called.
        setOnClickListener(v -> ((Activity) getContext()).startActivityForResult(new Intent("com.twitter.sdk.android.core.identity.LOGIN")
                .putExtra("consumerKey", TwitterCore.getInstance().getAuthConfig().getConsumerKey()), REQUEST_CODE));
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    // The login screen's answer: RESULT_OK with "userName" signs that user in; else a failure with "error" or a cancel.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        String user = data == null || resultCode != Activity.RESULT_OK ? null : data.getStringExtra("userName");
        if (user == null) {
            String error = data == null ? null : data.getStringExtra("error");
            // Twitter Kit sends a TwitterAuthException here.
            callback.failure(new TwitterException(error != null ? error : "Authorization failed, request was canceled."));
            return;
        }
        String key = TwitterCore.getInstance().getAuthConfig().getConsumerKey();
        // The token, secret and id are derived here from the key and user name, not issued by
        // Twitter.
        TwitterSession session = new TwitterSession(new TwitterAuthToken(hash("token/" + key + "/" + user), hash("secret/" + key + "/" + user)),
                uuid(user).getMostSignificantBits() & Long.MAX_VALUE, user);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }

    private static UUID uuid(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }

    private static String hash(String seed) {
        return uuid(seed).toString().replace("-", "");
    }
}
