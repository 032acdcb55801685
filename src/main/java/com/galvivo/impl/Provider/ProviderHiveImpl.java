/*
 * Implements the HIVE account provider as a lazily created singleton. Login builds a JSON body
 * from app, device, player and stored member-session values, then on the main thread opens a web
 * view activity on the membership login page and keeps a listener for its outcome. The outcome is
 * decided by whether the uid, session and member-session properties are all non-empty when the web
 * view finishes. Logout clears and persists those properties and resets the login state. Profile
 * data and the user token are read back from the same property store, and friends are reported as
 * unsupported.
 */
package com.galvivo.impl.Provider;

import android.content.Intent;
import android.text.TextUtils;

import com.galvivo.AuthV4;
import com.galvivo.Configuration;
import com.galvivo.HiveInternalNonClearActivity;
import com.galvivo.ResultAPI;
import com.galvivo.base.Android;
import com.galvivo.base.JSONObjectCI;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.Property;
import com.galvivo.base.UrlManager;
import com.galvivo.impl.AuthV4Impl;
import com.galvivo.impl.ConfigurationImpl;
import com.galvivo.impl.ProviderImpl;
import com.galvivo.impl.authv4.AuthV4Network;
import com.galvivo.impl.authv4.AuthV4WebViewDialog;

import org.json.JSONObject;

public class ProviderHiveImpl extends ProviderImpl
{
    /**
     * Volatile so that, with the double-checked locking in getInstance, another thread never sees
     * a partly constructed instance.
     */
    private static volatile ProviderHiveImpl providerHiveImpl;

    /**
     * Replaced on every login call, so it only ever holds the callbacks for the most recent login
     * web view.
     */
    public AuthV4WebViewDialog.AuthV4WebViewDialogListener loginListener = null;

    private ProviderHiveImpl()
    {
        super(AuthV4.ProviderType.HIVE);
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both passed the outer check from each creating one.
     */
    public static ProviderHiveImpl getInstance()
    {
        if (providerHiveImpl == null)
        {
            synchronized (ProviderHiveImpl.class)
            {
                if (providerHiveImpl == null)
                {
                    providerHiveImpl = new ProviderHiveImpl();
                }
            }
        }

        return providerHiveImpl;
    }

    @Override
    protected void login(final ProviderLoginListener listener)
    {
        LoggerImpl.iB(AuthV4.TAG, "[Provider HIVE] Login");
        // 로그인이 필요한 시점에 player 정보를 가져와 post 데이터를 만들어야 한다.

        final AuthV4.PlayerInfo player = AuthV4Impl.getInstance().getPlayerInfo();

        // When no member session is stored yet, "init" is sent instead, so the member field is
        // never empty.
        String memberSession = Property.getInstance().getValue("authv4.hive_member_session");

        if (TextUtils.isEmpty(memberSession))
        {
            memberSession = "init";
        }

        final String did = Property.getInstance().getValue("authv4.did");

        JSONObject postData = new JSONObjectCI();
        final String postDataString;
        try
        {
            // Each value passes through AuthV4Network.checkNull before it is put into the JSON
            // body.
            postData.put("appid", AuthV4Network.checkNull(ConfigurationImpl.getInstance().getAppId()));
            postData.put("did", AuthV4Network.checkNull(did));
            postData.put("sdk_version", AuthV4Network.checkNull("4.14.4"));
            postData.put("os_version", AuthV4Network.checkNull(Android.getOSVersion()));
            postData.put("os_api_level", AuthV4Network.checkNull(String.valueOf(Android.getOSVersionCode())));
            postData.put("os", "A");
            postData.put("device_model", AuthV4Network.checkNull(Android.getDeviceModel()));
            postData.put("country", AuthV4Network.checkNull(Android.getCountry()));
            postData.put("game_language", AuthV4Network.checkNull(ConfigurationImpl.getInstance().getHiveLanguage()));
            // JSONObject.NULL keeps the player_id key present as a JSON null when there is no
            // player info; in org.json, putting a plain null would remove the key.
            postData.put("player_id", (player != null) ? player.playerId:JSONObject.NULL);
            postData.put("member", AuthV4Network.checkNull(memberSession));

            // The member session is masked in the logged copy.
            JSONObject logData = new JSONObject(postData.toString());
            logData.put("member", "****");
            String log = "[Provider HIVE] Login, post data. \n\n" + logData.toString(4) + "\n\n";
            LoggerImpl.d(AuthV4.TAG, log);
            // Assigned only after every put has succeeded, so the final string captured by the
            // Runnable below is always complete.
            postDataString = postData.toString();
        }
        catch (Exception e)
        {
            // Any failure while building the body is reported as AuthV4HIVEInvalidParam with code
            // -1, and the method returns before any UI is started.
            String error = "[Provider HIVE] Login, invalid post data. " + e.toString();
            LoggerImpl.wB(AuthV4.TAG, error);
            toMainThread(new ResultAPI(-1, ResultAPI.Code.AuthV4HIVEInvalidParam, error), listener);
            return;
        }

        // The intent and the listener are both created on the main thread, and the activity is
        // started there.
        mainThreadHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(Configuration.getContext(), HiveInternalNonClearActivity.class);
                intent.setAction("AuthV4WebViewDialogHiveLogin");
                // The target page is the MEMBERSHIP base URL from UrlManager with "/main/login"
                // appended; the JSON body travels in the postData extra.
                intent.putExtra("url", UrlManager.getInstance().getUrl(UrlManager.UrlKeys.MEMBERSHIP) + "/main/login");
                intent.putExtra("postData", postDataString);
                intent.putExtra("scheme", "");
                intent.putExtra("host", "");
                intent.putExtra("closeButtonType", AuthV4WebViewDialog.CloseButtonType.TYPE_CIRCLE);
                // The listener is assigned before startActivity, so it already exists when the
                // activity launches.
                loginListener = new AuthV4WebViewDialog.AuthV4WebViewDialogListener()
                {
                    @Override
                    public void onWebViewFinish(String reason)
                    {
                        // The reason argument is not used; success depends only on all three
                        // stored values being non-empty, and any empty one yields the -6 cancel
                        // result.
                        String uid = Property.getInstance().getValue("authv4.hive_uid");
                        String session = Property.getInstance().getValue("authv4.hive_session");
                        String memberSession = Property.getInstance().getValue("authv4.hive_member_session");
                        final ResultAPI resultAPI;
                        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(session) && !TextUtils.isEmpty(memberSession))
                        {
                            // The stored uid becomes the provider user id for this session.
                            providerInfo.providerUserId = uid;
                            isLogIn = true;

                            resultAPI = new ResultAPI();
                        }
                        else
                        {
                            resultAPI = new ResultAPI(-6, ResultAPI.Code.AuthV4HIVECancel, "Canceled.");
                        }

                        toMainThread(resultAPI, listener);
                    }

                    @Override
                    public void onReceivedError(int errorCode, String description, String failingURL)
                    {
                        String message = "[selectLogin] webView Error : errorCode : " + errorCode + " decsription : " + description + " failingURL : " + failingURL;
                        LoggerImpl.dB(AuthV4.TAG, message);
                        // Web view load errors become code -5 AuthV4HIVEResponseError, with the
                        // error code, description and URL in the message.
                        toMainThread(new ResultAPI(-5, ResultAPI.Code.AuthV4HIVEResponseError, message), listener);
                    }
                };
                Configuration.getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected void logout(final ProviderLogoutListener listener)
    {
        LoggerImpl.iB(AuthV4.TAG, "[Provider HIVE] logout");
        // Each value is overwritten with an empty string, and writeProperties then persists the
        // cleared state.
        Property.getInstance().setValue("authv4.hive_uid", "");
        Property.getInstance().setValue("authv4.hive_session", "");
        Property.getInstance().setValue("authv4.hive_member_session", "");
        Property.getInstance().writeProperties();

        // The state is reset synchronously, before the success callback is posted, so callers see
        // the logged-out state right away.
        providerInfo.providerUserId = null;
        isLogIn = false;

        mainThreadHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                LoggerImpl.dB(AuthV4.TAG, "[Provider HIVE] logout success.");
                toMainThread(new ResultAPI(), listener);
            }
        });
    }

    @Override
    protected void logout(ProviderLogoutListener listener, boolean migration)
    {
    }

    /**
     * Convenience overload that refreshes the profile without a callback.
     */
    protected void getProfile()
    {
        getProfile(null);
    }

    @Override
    protected void getProfile(ProviderGetProfileListener listener)
    {
        // Hive idpType 일때 프로퍼티에 hive 아이디와 프로필 사진 등을 저장할 수 있도록 해야함.
        userProfileImage = Property.getInstance().getValue("authv4.hive_profile_img");
        userName = Property.getInstance().getValue("authv4.hive_profile_name");

        // Once the name and image are copied from the properties, the base implementation is
        // called with the listener.
        super.getProfile(listener);
    }

    @Override
    public String getUserToken()
    {
        // Read from the property store on each call, so the value always reflects the latest
        // stored session.
        return Property.getInstance().getValue("authv4.hive_session");
    }

    @Override
    protected void getFriends(final ProviderFriendsListener listener)
    {
        // The warning is logged even when there is no listener; the -2 result is delivered only if
        // a listener was given.
        LoggerImpl.wB(AuthV4.TAG, "[getFriends] Hive is not supported provider.");
        if (listener != null)
        {
            mainThreadHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onProviderFriendsListener(new ResultAPI(-2, ResultAPI.Code.AuthV4ProviderNotSupportGetFriends, "[getFriends] Hive is not supported provider."), null);
                }
            });
        }
    }
}
