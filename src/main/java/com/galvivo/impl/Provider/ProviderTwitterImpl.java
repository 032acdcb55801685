/*
 * Signs users in through the Twitter SDK and fetches their profile for the provider framework. A
 * singleton reads the consumer key and secret from the provider config; login initializes the SDK
 * with them and either reuses a live session or drives a TwitterLoginButton whose activity results
 * arrive through onResult. loggedIn is where a session's token, secret and user id are copied into
 * shared state, and getProfile depends on the session it stores. Logout clears that state on a
 * background thread.
 */
package com.galvivo.impl.Provider;

import android.content.Intent;

import com.galvivo.AuthV4;
import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.base.LoggerImpl;
import com.galvivo.impl.ProviderImpl;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ProviderTwitterImpl extends ProviderImpl {
    private static volatile ProviderTwitterImpl providerTwitterImpl;
    private static final String KEY_CONSUMER_KEY = "@consumerKey";
    private static final String KEY_CONSUMER_SECRET = "@consumerSecret";

    /**
     * Set only by loggedIn and cleared by logout; getProfile reports an error while it is null.
     */
    private TwitterSession twitterSession = null;
    /**
     * Kept so onResult can pass activity results to the button that started the authorization
     * flow.
     */
    private TwitterLoginButton loginButton = null;

    public String userTokenSecret = null;

    /**
     * Field initializers run after super() and before the constructor body, so this key is already
     * loaded when the constructor copies it into providerInfo.
     */
    public String CONSUMER_KEY = getProviderFromHiveConfig().optString(KEY_CONSUMER_KEY, "");
    public String CONSUMER_SECRET;


    /**
     * Creates the single shared instance with double-checked locking on the volatile field.
     */
    public static ProviderTwitterImpl getInstance () {
        if (providerTwitterImpl == null) {
            synchronized (ProviderTwitterImpl.class) {
                if (providerTwitterImpl == null) {
                    providerTwitterImpl = new ProviderTwitterImpl();
                }
            }
        }
        return providerTwitterImpl;
    }

    private ProviderTwitterImpl () {
        super(AuthV4.ProviderType.TWITTER);
        providerInfo.providerAppId = CONSUMER_KEY;
        CONSUMER_SECRET = getProviderFromHiveConfig().optString(KEY_CONSUMER_SECRET, "");
    }

    @Override
    protected void login(ProviderLoginListener listener) {
        LoggerImpl.iB(AuthV4.TAG, "[Provider Twitter] Login");
        try {
            // The SDK is initialized on every login call with the configured key and secret; an
            // exception here or in any step below is reported as code -1.
            TwitterConfig config = new TwitterConfig.Builder(HiveActivity.getRecentActivity().getApplicationContext())
                    .twitterAuthConfig(new TwitterAuthConfig(CONSUMER_KEY, CONSUMER_SECRET))
                    .build();
            Twitter.initialize(config);

            // This local shadows the field: the first check uses the session this class stored,
            // the second the SDK's own active session, which is adopted only while its token has
            // not expired.
            TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
            if (isLogIn && this.twitterSession != null) {
                toMainThread(new ResultAPI(), listener);
            } else if (twitterSession != null && !twitterSession.getAuthToken().isExpired()) {
                loggedIn(TwitterCore.getInstance().getSessionManager().getActiveSession());
                toMainThread(new ResultAPI(), listener);
            } else {
                // With no usable session, a button is created only to trigger the SDK's login flow
                // through performClick; its callback reports success via loggedIn or a -8 error.
                loginButton = new TwitterLoginButton(HiveActivity.getRecentActivity());
                loginButton.setCallback(new Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        LoggerImpl.dB(AuthV4.TAG, "[Provider Twitter] Login - success");
                        loggedIn(result.data);
                        toMainThread(new ResultAPI(), listener);
                    }

                    @Override
                    public void failure(TwitterException e) {
                        LoggerImpl.wB(AuthV4.TAG, "[Provider Twitter] Login - failure : " + e.toString());
                        isLogIn = false;
                        toMainThread(new ResultAPI(-8, ResultAPI.Code.AuthV4TwitterResponseError, "TWITTER Login failed. - " + e.toString()), listener);
                    }
                });
                loginButton.performClick();
            }
        } catch (Exception e) {
            LoggerImpl.wB(AuthV4.TAG, "[Provider Twitter] Login - exception : " + e.toString());
            isLogIn = false;
            toMainThread(new ResultAPI(-1, ResultAPI.Code.AuthV4TwitterInvalidParam, "TWITTER Login exception. - " + e.toString()), listener);
        }
    }

    /**
     * Copies the session's token and secret and stores the numeric user id as a string, so an id
     * of 12345 becomes "12345".
     */
    private void loggedIn(TwitterSession session) {
        twitterSession = session;
        userToken = session.getAuthToken().token;
        userTokenSecret = session.getAuthToken().secret;
        providerInfo.providerUserId = String.valueOf(session.getUserId());
        LoggerImpl.i(AuthV4.TAG, "[Provider Twitter] \nuserId : " + providerInfo.providerUserId);
        isLogIn = true;
    }

    @Override
    protected void logout(ProviderLogoutListener listener) {
        LoggerImpl.iB(AuthV4.TAG, "[Provider Twitter] Twitter logout.");
        // Runs on a new thread; a failure to clear the SDK session is ignored, and the local state
        // is cleared and success reported regardless. The user id becomes an empty string rather
        // than null.
        new Thread(() -> {
            try {
                TwitterCore.getInstance().getSessionManager().clearActiveSession();
            } catch (Exception e) {
            }

            userToken = null;
            userTokenSecret = null;
            providerInfo.providerUserId = "";
            twitterSession = null;

            isLogIn = false;
            toMainThread(new ResultAPI(), listener);

        }).start();
    }

    @Override
    protected void logout(ProviderLogoutListener listener, boolean isTemporary) {
        logout(listener);
    }

    @Override
    protected void getProfile() {
        getProfile(null);
    }

    @Override
    protected void getProfile(ProviderGetProfileListener listener) {
        LoggerImpl.iB(AuthV4.TAG, "[Provider Twitter] getProfile.");

        // Without a stored session, error -9 is posted to the main thread.
        if (twitterSession == null) {
            LoggerImpl.w("[Provider Twitter] twitterSession is null");
            mainThreadHandler.post(() -> {
                if (listener != null) {
                    listener.onProviderGetProfileListener(new ResultAPI(-9, ResultAPI.Code.AuthV4TwitterResponseError, "[Provider Twitter] twitterSession is null"));
                }
            });

        } else {
            // The name comes straight from the session, with null turned into an empty string,
            // while the image URL needs a network call.
            userName = twitterSession.getUserName();
            if (userName == null) {
                userName = "";
            }

            Long userId = twitterSession.getUserId();

            // The call is authenticated with the stored session and runs asynchronously; on
            // success the HTTPS image URL is stored and the inherited getProfile completes the
            // request, and on failure -9 is posted.
            UsersTwitterApiClient usersTwitterApiClient = new UsersTwitterApiClient(twitterSession);
            Call<User> call = usersTwitterApiClient.usersService.show(userId);
            call.enqueue(new Callback<User>() {
                @Override
                public void success(Result<User> result) {
                    LoggerImpl.d(AuthV4.TAG, "[Provider Twitter] user - profileImageUrlHttps : " + result.data.profileImageUrlHttps);
                    LoggerImpl.dR(AuthV4.TAG, "[Provider Twitter] user - profileImageUrlHttps success");

                    userProfileImage = result.data.profileImageUrlHttps;
                    ProviderTwitterImpl.super.getProfile(listener);
                }
                @Override
                public void failure(TwitterException e) {
                    LoggerImpl.w("[Provider Twitter] user - exception : $exception");
                    mainThreadHandler.post(() -> {
                        if (listener != null) {
                            listener.onProviderGetProfileListener(new ResultAPI(-9, ResultAPI.Code.AuthV4TwitterResponseError, "[Provider Twitter] user - exception : $exception"));
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void getFriends(ProviderFriendsListener listener) {
        LoggerImpl.wB(AuthV4.TAG, "[getFriends] Twitter is not supported provider.");
        if (listener != null) {
            mainThreadHandler.post(() -> listener.onProviderFriendsListener(new ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, "[getFriends] Twitter is not supported provider."), null));
        }
    }

    @Override
    protected void onResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only once login has created a button, and they are not passed on
        // to the base class.
        if (loginButton != null) {
            LoggerImpl.dB(AuthV4.TAG, "[Provider Twitter] onActivityResult resultCode : " + resultCode);
            loginButton.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The service field is initialized after super(session) returns, so getService builds it on a
     * client already bound to that session.
     */
    private class UsersTwitterApiClient extends TwitterApiClient {
        UsersService usersService = getService(UsersService.class);

        UsersTwitterApiClient(TwitterSession session) {
            super(session);
        }
    }

    /**
     * Retrofit interface for the users/show endpoint, looking up a user by the numeric id sent as
     * the user_id query parameter.
     */
    interface UsersService {
        @GET("/1.1/users/show.json")
        Call<User> show(@Query("user_id") Long id);
    }
}
