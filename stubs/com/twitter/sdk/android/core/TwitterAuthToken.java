// Stand-in for Twitter Kit's TwitterAuthToken (not served); only the members this SDK calls.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    // OAuth 1.0a user tokens carry no expiry.
    public boolean isExpired() {
        return false;
    }
}
