/*
 * Connects the QQ sign-in SDK to the provider framework: a lazily created singleton reads the QQ
 * app id from the provider config, creates the Tencent client on demand, and routes login, logout
 * and profile requests through it. Login and activity-result forwarding share one IUiListener
 * built in initialize, which records the user id, app id and token on success and replies to
 * whichever listener the latest login call stored. getProfile needs a prior successful initialize
 * and answers on the main thread through the inherited handler. Friends lookup is not supported
 * and always reports an error.
 */
package com.galvivo.impl.Provider;

import android.content.Intent;
import android.text.TextUtils;

import com.galvivo.AuthV4;
import com.galvivo.Configuration;
import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.base.LoggerImpl;
import com.galvivo.impl.ProviderImpl;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderQQImpl extends ProviderImpl {
    private static volatile ProviderQQImpl providerQQImpl;
    private static final String KEY_ID = "@id";

    /**
     * Shared across the process; a non-null value is the only thing isInitialize checks, and
     * initialize returns early once it is set, so the client is not rebuilt.
     */
    public static Tencent mTencent;
    public static UserInfo mUserInfo;
    /**
     * Read once when the instance is constructed; an empty string means the config has no id,
     * which makes initialize stop before creating the client or the listener.
     */
    private String QQ_ID = getProviderFromHiveConfig().optString(KEY_ID, "");
    private IUiListener iUiListener = null;
    /**
     * Holds the listener from the most recent login call, because iUiListener is created in
     * initialize and replies to this field rather than to a captured argument.
     */
    private ProviderLoginListener loginListener = null;

    /**
     * Returns null when the Tencent SDK class cannot be loaded, so callers must handle a missing
     * provider; otherwise double-checked locking on the volatile field yields one shared instance.
     */
    public static ProviderQQImpl getInstance () {
        try {
            Class.forName("com.tencent.tauth.Tencent");
        } catch (Exception e) {
            return null;
        }
        if (providerQQImpl == null) {
            synchronized (ProviderQQImpl.class) {
                if (providerQQImpl == null) {
                    providerQQImpl = new ProviderQQImpl();
                }
            }
        }
        return providerQQImpl;
    }

    private ProviderQQImpl () {
        super(AuthV4.ProviderType.QQ);
    }

    protected boolean isInitialize () {
        return mTencent != null;
    }

    /**
     * Does nothing once mTencent exists. If createInstance throws or returns null, the failure is
     * only logged and the listener below is still built, so callers must recheck isInitialize
     * instead of relying on this method to signal failure.
     */
    protected void initialize () {
        if (isInitialize()) {
            LoggerImpl.dB(AuthV4.TAG, "[Provider QQ] QQ is already initialized");
            return;
        }

        if (TextUtils.isEmpty(QQ_ID)) {
            LoggerImpl.dB(AuthV4.TAG, "[Provider QQ] Can not get QQAppId. must set qqAppId Attribute in hive_config.xml");
            return;
        }

        try {
            mTencent = Tencent.createInstance(QQ_ID, Configuration.getContext());

            if (mTencent == null) {
                LoggerImpl.dB(AuthV4.TAG, "[Provider QQ] initialize failed");
            }
        } catch (Exception e) {
            LoggerImpl.dB(AuthV4.TAG, "[Provider QQ] initialize failed" + e.getMessage());
        }

        iUiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                boolean verified = false;
                String playerId = "";
                JSONObject object = null;

                // Success requires ret to be 0 and both openid and access_token to be present; a
                // missing key or non-numeric ret raises JSONException and is treated as a failed
                // login with code -8.
                try {
                    object = (JSONObject) response;
                    verified = object.getInt("ret") == 0;
                    playerId = object.getString("openid");
                    userToken = object.getString("access_token");
                } catch (JSONException e) {
                    e.printStackTrace();
                    verified = false;
                }

                if (verified) {
                    String message = "[Provider QQ] login succeeded" + "\n" + "playerId: " + playerId;
                    LoggerImpl.dB(AuthV4.TAG, message);
                    // Success stores the user id and app id in providerInfo and sets isLogIn,
                    // which lets the next login call return early.
                    providerInfo.providerUserId = playerId;
                    providerInfo.providerAppId = QQ_ID;
                    isLogIn = true;
                    toMainThread(new ResultAPI(0, ResultAPI.Code.Success, message), loginListener);
                } else {
                    LoggerImpl.dB(AuthV4.TAG, "[Provider QQ] login Failed");
                    toMainThread(new ResultAPI(-8, ResultAPI.Code.AuthV4QQInvalidResponseData, "[Provider QQ] login Failed"), loginListener);
                }
            }

            @Override
            public void onError(UiError uiError) {
                String message = "[Provider QQ] login Failed" + "\n" + uiError.errorMessage;
                LoggerImpl.wB(AuthV4.TAG, message);
                // An error clears the stored ids and the login flag so a later login goes back to
                // the SDK; the user token is left as it was.
                providerInfo.providerUserId = null;
                providerInfo.providerAppId = null;
                isLogIn = false;
                toMainThread(new ResultAPI(-8, ResultAPI.Code.AuthV4QQInvalidResponseData, message), loginListener);
            }

            @Override
            public void onCancel() {
                providerInfo.providerUserId = null;
                providerInfo.providerAppId = null;
                isLogIn = false;
                // Cancel uses code -6, distinct from the -8 used for errors, so callers can tell a
                // user cancel from a failure.
                toMainThread(new ResultAPI(-6, ResultAPI.Code.AuthV4QQCancel, "Canceled."), loginListener);
            }
        };
    }

    @Override
    protected void login(ProviderLoginListener listener) {
        LoggerImpl.dB(AuthV4.TAG, "[Provider QQ] Login");
        loginListener = listener;
        // Called first so a fresh instance creates the client and the shared listener before any
        // SDK call.
        initialize();

        // A previous successful login with a token still set is reported as success at once,
        // without the SDK and without going through toMainThread.
        if (isLogIn && userToken != null) {
            listener.onProviderLoginListener(new ResultAPI());
            return ;
        }

        if (isInitialize()) {
            // Starts the QQ authorization screen with the get_user_info scope; the outcome comes
            // back through onResult, which feeds it to iUiListener.
            mTencent.login(HiveActivity.getRecentActivity(), "get_user_info", iUiListener);
        } else {
            toMainThread(new ResultAPI(ResultAPI.Code.AuthV4QQNotInitialized, "[Provider QQ] NOT initialized."), listener);
        }
    }

    @Override
    protected void logout(ProviderLogoutListener listener) {
        LoggerImpl.dB(AuthV4.TAG, "[Provider QQ] logout");
        // Initializing here lets a logout on a new instance still reach the SDK; the -8 reply
        // below happens only when the app id is empty or client creation failed.
        initialize();
        if (!isInitialize()) {
            LoggerImpl.dB(AuthV4.TAG, "[Provider QQ] NOT logged in.");
            toMainThread(new ResultAPI(-8, ResultAPI.Code.AuthV4QQResponseFailLogout, "[Provider QQ] NOT logged in."), listener);
            return ;
        }
        // After the SDK logout the ids, login flag and token are all cleared, so the next login
        // goes through the SDK again.
        mTencent.logout(Configuration.getContext());
        providerInfo.providerUserId = null;
        providerInfo.providerAppId = null;
        isLogIn = false;
        userToken = null;
        LoggerImpl.dB(AuthV4.TAG, "[Provider QQ] logout success.");
        toMainThread(new ResultAPI(), listener);
    }

    @Override
    protected void logout(ProviderLogoutListener listener, boolean isTemporary) {
    }

    @Override
    protected void onResult(int requestCode, int resultCode, Intent data) {
        // Request codes whose results are handed to the Tencent SDK
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }
        // The base class still receives every result, including those already passed to the SDK.
        super.onResult(requestCode, resultCode, data);
    }

    @Override
    protected void getProfile() {
        getProfile(null);
    }

    @Override
    protected void getProfile(ProviderGetProfileListener listener) {
        // Unlike login, this does not call initialize itself, so a profile request before any
        // login or logout reports not-initialized.
        if (!isInitialize()) {
            if (listener != null) {
                listener.onProviderGetProfileListener(new ResultAPI(ResultAPI.Code.AuthV4QQNotInitialized , ""));
            }
            return;
        }

        // Builds the profile request from the token the client currently holds.
        mUserInfo = new UserInfo(Configuration.getContext(), mTencent.getQQToken());
        if (mUserInfo == null && listener != null) {
            listener.onProviderGetProfileListener(new ResultAPI(-8, ResultAPI.Code.AuthV4QQResponseFailUploadProfile, "[ProviderQQ] UserInfo is null" ));
        }
        mUserInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // Each SDK callback posts its work to mainThreadHandler so the listener runs on
                // the main thread; a null listener is allowed, as the no-argument getProfile
                // passes one.
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean verified = false;
                        JSONObject object = (JSONObject) response;
                        try {
                            verified = object.getInt("ret") == 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            String message = "[ProviderQQ] Failed to upload profile. " + e.toString();
                            if (listener != null) {
                                listener.onProviderGetProfileListener(new ResultAPI(-8, ResultAPI.Code.AuthV4QQResponseFailUploadProfile, message ));
                            }
                            return;
                        }
                        // Profile fields are read only when ret is 0 and figureurl is present; the
                        // image then comes from figureurl_qq_2 and the name from nickname, and the
                        // inherited getProfile finishes the request with them.
                        if (verified && object.has("figureurl")) {
                            try {
                                userProfileImage = object.getString("figureurl_qq_2");
                                userName = object.getString("nickname");
                                ProviderQQImpl.super.getProfile(listener);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onProviderGetProfileListener(new ResultAPI(-8, ResultAPI.Code.AuthV4QQResponseFailUploadProfile, e.toString()));
                                }
                            }
                        } else {
                            // The failure text is the response's msg when present, otherwise the
                            // text of the exception raised while looking it up.
                            String message = null;
                            try {
                                message = object.getString("msg");
                            } catch (JSONException e) {
                                message = e.toString();
                            }
                            if (listener != null) {
                                listener.onProviderGetProfileListener(new ResultAPI(-8, ResultAPI.Code.AuthV4QQResponseFailUploadProfile, message ));
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(UiError uiError) {
                LoggerImpl.wB(null , "[Provider QQ] getProfile failed.");
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onProviderGetProfileListener(new ResultAPI(-8, ResultAPI.Code.AuthV4QQNetworkErrorUploadProfile, uiError.errorMessage));
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                LoggerImpl.wB(null , "[Provider QQ] getProfile cancled.");
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onProviderGetProfileListener(new ResultAPI(-8, ResultAPI.Code.AuthV4QQCancelUploadProfile, "[Provider QQ] getProfile cancled."));
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void getFriends(ProviderFriendsListener listener) {
        LoggerImpl.wB(AuthV4.TAG, "[getFriends] QQ is not supported provider.");
        if (listener != null) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProviderFriendsListener(new ResultAPI(-2, ResultAPI.Code.AuthV4ProviderNotSupportGetFriends, "[getFriends] QQ is not supported provider."), null);
                }
            });
        }
    }
}
