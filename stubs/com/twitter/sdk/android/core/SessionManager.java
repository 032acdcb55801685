// Stand-in for Twitter Kit's SessionManager (not served); only the members this SDK and the login button call.
package com.twitter.sdk.android.core;

public interface SessionManager<T> {
    T getActiveSession();

    void setActiveSession(T session);

    void clearActiveSession();
}
