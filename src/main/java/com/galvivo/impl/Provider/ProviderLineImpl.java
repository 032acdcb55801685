/*
 * Implements LINE login as a lazily created singleton on top of the LINE SDK, using a channel id
 * read from the provider config. The SDK client is built lazily by initialize, which also picks a
 * random request code. login reuses a cached profile when one exists; otherwise, on a background
 * thread, it verifies the stored token and fetches the profile, and only if that fails does it
 * start the SDK login activity. onResult matches that request code and turns the SDK response into
 * a ResultAPI for the saved listener. Logout and getProfile use the shared userToken, lineProfile
 * and isLogIn state.
 */
package com.galvivo.impl.Provider;

import android.content.Intent;
import android.net.Uri;

import com.galvivo.AuthV4;
import com.galvivo.Configuration;
import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.base.LoggerImpl;
import com.galvivo.impl.ProviderImpl;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.security.SecureRandom;
import java.util.Arrays;

public class ProviderLineImpl extends ProviderImpl
{
    /**
     * Key looked up in this provider's config to find the LINE channel id.
     */
    private static final String KEY_CHANNEL_ID = "@channelId";

    private static volatile ProviderLineImpl providerLineImpl;

    /**
     * Stays null until a build succeeds; isInitialize tests exactly this.
     */
    private LineApiClient lineApiClient = null;
    private LineProfile lineProfile = null;

    /**
     * Holds the caller's listener between starting the login activity and onResult; the paths that
     * answer immediately clear it.
     */
    private ProviderLoginListener loginListener = null;
    private int REQUEST_CODE;
    /**
     * Field initializers run before the constructor body, so the value is ready when it is copied
     * into providerAppId; it is an empty string when the key is missing.
     */
    private final String CHANNEL_ID = getProviderFromHiveConfig().optString(KEY_CHANNEL_ID, "");

    private ProviderLineImpl()
    {
        super(AuthV4.ProviderType.LINE);
        providerInfo.providerAppId = CHANNEL_ID;
    }

    public static ProviderLineImpl getInstance()
    {
        if (providerLineImpl == null)
        {
            synchronized (ProviderLineImpl.class)
            {
                if (providerLineImpl == null)
                {
                    providerLineImpl = new ProviderLineImpl();
                }
            }
        }

        return providerLineImpl;
    }

    private boolean isInitialize()
    {
        return lineApiClient != null;
    }

    private void initialize()
    {
        if(isInitialize())
        {
            LoggerImpl.iB(AuthV4.TAG, "[Provider Line] LineApiClient is already initialized");
            return;
        }

        try {
            // A build failure is only logged, and the client stays null. A later call then retries
            // the build, and meanwhile login's catch turns the resulting exception into a cancel
            // result.
            lineApiClient = (new LineApiClientBuilder(Configuration.getContext(), CHANNEL_ID)).build();
        }
        catch (Exception e)
        {
            LoggerImpl.e("[Provider Line] lineApiClient exception : " + e.toString());
        }



        // The request code is drawn once, when the client is first built, from 0 to 65499.
        // onResult uses it to tell this login's result apart from results it forwards to the base
        // class.
        SecureRandom random = new SecureRandom();
        REQUEST_CODE = random.nextInt(65500);
        if(REQUEST_CODE < 0)
        {
            REQUEST_CODE = -REQUEST_CODE;
        }
    }

    @Override
    protected void login(final ProviderLoginListener listener)
    {
        LoggerImpl.iB(AuthV4.TAG, "[Provider Line] Login - channel_id : $CHANNEL_ID");
        loginListener = listener;
        initialize();

        // Fast path: if the user is already logged in with a cached profile, it reports success
        // without contacting the SDK.
        if(isLogIn && lineProfile !=null)
        {
            toMainThread(new ResultAPI(), listener);
            loginListener = null;
            return;
        }
                // The SDK client calls are synchronous network calls, so they run on a separate
                // thread.
                new Thread(() -> {
                    try {
                        // A valid token alone is not enough. The profile request must also
                        // succeed, or control falls through to the interactive login.
                        LineApiResponse state = lineApiClient.verifyToken();
                        if (state.getResponseCode() == LineApiResponseCode.SUCCESS) {
                            LineApiResponse response = lineApiClient.getProfile();
                            if (response.getResponseCode() == LineApiResponseCode.SUCCESS) {
                                userToken = ((LineCredential)state.getResponseData()).getAccessToken().getTokenString();
                                providerInfo.providerUserId = ((LineProfile)response.getResponseData()).getUserId();
                                lineProfile = (LineProfile)response.getResponseData();
                                LoggerImpl.d(AuthV4.TAG, "[Provider Line] Login - lineProfile : " + lineProfile);
                                isLogIn = true;
                                toMainThread(new ResultAPI(), listener);
                                loginListener = null;
                                return;
                            }
                        }

                        // The interactive login asks only for the PROFILE scope with the
                        // aggressive bot prompt and runs from the most recent activity. Its result
                        // comes back through onResult with REQUEST_CODE.
                        Intent loginIntent = LineLoginApi.getLoginIntent(
                                HiveActivity.getRecentActivity(),
                                CHANNEL_ID,
                                new LineAuthenticationParams.Builder()
                                        .botPrompt(LineAuthenticationParams.BotPrompt.aggressive)
                                        .scopes(Arrays.asList(new Scope[] { Scope.PROFILE }))
                                        .build());
                        HiveActivity.getRecentActivity().startActivityForResult(loginIntent, REQUEST_CODE);
                    } catch (Exception e) {
                        String errorMsg = "[Provider Line] login failed - " + e.toString();
                        LoggerImpl.wB(AuthV4.TAG, errorMsg);
                        // Any exception on this thread, including one from a missing client, is
                        // reported as a -6 AuthV4LineCancel.
                        toMainThread(new ResultAPI(-6, ResultAPI.Code.AuthV4LineCancel, errorMsg), listener);
                        loginListener = null;
                    }
                }).start();
    }

    @Override
    protected void onResult(int requestCode, int resultCode, final Intent data)
    {
        // Results for other request codes are passed on to the base class unchanged.
        if (requestCode == REQUEST_CODE) {

            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

            ResultAPI resultAPI;
            LoggerImpl.dB(AuthV4.TAG, "[Provider Line] Login - ResponseCode : " + result.getResponseCode());
            // SUCCESS stores the token, profile and user id. CANCEL maps to -6 and NETWORK_ERROR
            // to -5. Any other code maps to -8, with the SDK response code added to the message.
            switch (result.getResponseCode()) {
                case SUCCESS:
                    userToken = result.getLineCredential().getAccessToken().getTokenString();
                    lineProfile = result.getLineProfile();
                    providerInfo.providerUserId = lineProfile.getUserId();
                    LoggerImpl.d(AuthV4.TAG, "[Provider Line] Login - lineProfile : " + lineProfile);
                    isLogIn = true;
                    resultAPI = new ResultAPI();
                    break;
                case CANCEL:
                    resultAPI = new ResultAPI(-6, ResultAPI.Code.AuthV4LineCancel, "LINE Login Canceled by user.");
                    break;
                case NETWORK_ERROR:
                    resultAPI = new ResultAPI(-5, ResultAPI.Code.AuthV4LineNetworkError, "LINE login failed because the SDK could not connect to the LINE Platform.");
                    break;
                default:
                    resultAPI = new ResultAPI(-8, ResultAPI.Code.AuthV4LineResponseError, "LINE Login canceled due to other error. - " + result.getResponseCode());
                    break;
            }

            toMainThread(resultAPI, loginListener);
        }
        else
        {
            super.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void logout(final ProviderLogoutListener listener)
    {
        LoggerImpl.wB(AuthV4.TAG, "[Provider Line] Line logout.");

        initialize();

        // Errors from the SDK logout are swallowed. The local state is cleared and success is
        // reported in every case.
        new Thread(() -> {
            try {
                lineApiClient.logout();
            } catch (Exception e) {
            }
            userToken = null;
            // The user id is reset to an empty string, not null.
            providerInfo.providerUserId = "";
            lineProfile = null;
            isLogIn = false;
            toMainThread(new ResultAPI(), listener);
        }).start();
    }

    @Override
    protected void logout(ProviderLogoutListener listener, boolean migration)
    {
        // The migration flag is ignored, and this behaves the same as a plain logout.
        logout(listener);
    }

    protected void getProfile()
    {
        getProfile(null);
    }

    @Override
    protected void getProfile(ProviderGetProfileListener listener)
    {
        LoggerImpl.iB(AuthV4.TAG, "[Provider $idpType] getProfile.");
        // Name and image are overwritten only when a profile is cached. A profile without a
        // picture URL leaves the previous userProfileImage in place.
        if(lineProfile != null)
        {
            userName = lineProfile.getDisplayName();
            Uri pictureUrl = lineProfile.getPictureUrl();
            if (pictureUrl != null)
            {
                userProfileImage = pictureUrl.toString();
            }
        }

        super.getProfile(listener);
    }

    @Override
    protected void getFriends(final ProviderFriendsListener listener)
    {
        LoggerImpl.wB(AuthV4.TAG, "[getFriends] LINE is not supported provider.");
        if (listener != null)
        {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Delivered with code -2 and AuthV4NotSupportedProviderType, only when a
                    // listener was given.
                    listener.onProviderFriendsListener(new ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, "[getFriends] LINE is not supported provider."), null);
                }
            });
        }
    }
}
