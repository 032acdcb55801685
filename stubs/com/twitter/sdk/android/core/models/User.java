// Stand-in for Twitter Kit's User model (not served); only the members this SDK calls.
package com.twitter.sdk.android.core.models;

public class User {
    public final String profileImageUrlHttps;

    public User(String profileImageUrlHttps) {
        this.profileImageUrlHttps = profileImageUrlHttps;
    }
}
