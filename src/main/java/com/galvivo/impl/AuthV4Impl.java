/*
 * Sign-in state for the AuthV4 flow, plus the entry points that open its pages. signIn picks a
 * provider and runs its login, then posts the provider's user and token to the server. The server
 * answers with the player and device ids, which fill playerInfo and the shared AccountV4 until
 * signOut clears them. The show methods store the caller's listener in a public field, then start
 * an internal screen or web dialog whose page is posted playerBody, so it reflects whoever is
 * signed in at that moment. There is one instance, reached through getInstance, and its state is
 * written from login and HTTP callbacks as well as the caller's thread.
 */
package com.galvivo.impl;

import android.app.Activity;
import android.content.DialogInterface;

import com.galvivo.Auth;
import com.galvivo.AuthV4;
import com.galvivo.ResultAPI;
import com.galvivo.SocialHive;
import com.galvivo.base.Android;
import com.galvivo.base.HttpClient;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.Property;
import com.galvivo.base.UrlManager;
import com.galvivo.impl.Provider.ProviderHiveImpl;
import com.galvivo.impl.Provider.ProviderLineImpl;
import com.galvivo.impl.Provider.ProviderQQImpl;
import com.galvivo.impl.Provider.ProviderTwitterImpl;
import com.galvivo.impl.auth.AdultConfirmDialog;
import com.galvivo.impl.authv4.AuthV4AgreementDialog;
import com.galvivo.impl.authv4.AuthV4Network;
import com.galvivo.impl.authv4.AuthV4WebViewDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * AuthV4 관련 기능 구현부
 */
public class AuthV4Impl {
    /**
     * Created eagerly at class load, and the private constructor keeps it the only instance.
     */
    private static final AuthV4Impl authV4Impl = new AuthV4Impl();
    /**
     * Static, so one account is shared process-wide; signInPlayer fills it and signOut empties it.
     */
    private static final AccountV4 accountV4 = new AccountV4();

    /**
     * Each listener field is replaced by the next call of its show method, so only the latest
     * caller's listener is held.
     */
    public AuthV4AgreementDialog.AuthV4AgreementDialogListener authV4AgreementDialogListener;
    public AuthV4WebViewDialog.AuthV4WebViewDialogListener showProfileListener;
    public AuthV4WebViewDialog.AuthV4WebViewDialogListener checkGDPRAgreementListener;
    public SocialHive.ShowHiveDialogListener showCafeListener;
    public SocialHive.ShowHiveDialogListener showInquiryListener;
    public SocialHive.ShowHiveDialogListener showChatbotInquiryListener;
    public DialogInterface.OnDismissListener showTermsDialogListener;
    public Auth.AuthAdultConfirmListener adultConfirmListener;

    /**
     * Volatile so a write from a sign-in callback is seen by later reads on other threads; both
     * are null while signed out.
     */
    private volatile AuthV4.PlayerInfo playerInfo;
    private volatile ProviderImpl signedInProvider;

    private AuthV4Impl() {
    }

    public static AuthV4Impl getInstance() {
        return authV4Impl;
    }

    // Never null: callers read vid directly, and it stays empty while signed out.
    public static AccountV4 getAccountV4() {
        return accountV4;
    }

    /**
     * Null until a sign-in response has been parsed, and null again after signOut.
     */
    public AuthV4.PlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    /** The provider's instance; null when its SDK is missing (QQ). */
    private static ProviderImpl getProvider(AuthV4.ProviderType providerType) {
        switch (providerType) {
            case HIVE: return ProviderHiveImpl.getInstance();
            case LINE: return ProviderLineImpl.getInstance();
            case QQ: return ProviderQQImpl.getInstance();
            default: return ProviderTwitterImpl.getInstance();
        }
    }

    /**
     * Built fresh for each failure with code -2, and the message names the type, e.g. QQ gives "QQ
     * is not supported provider.".
     */
    private static ResultAPI notSupported(AuthV4.ProviderType providerType) {
        return new ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, providerType + " is not supported provider.");
    }

    /**
     * An unavailable provider makes the listener run at once on the caller's thread with a null
     * player; a failed provider login is passed through as it is, also with a null player.
     */
    public void signIn(AuthV4.ProviderType providerType, final AuthV4.AuthV4SignInListener listener) {
        final ProviderImpl provider = getProvider(providerType);
        if (provider == null) {
            listener.onAuthV4SignIn(notSupported(providerType), null);
            return;
        }
        provider.login(result -> {
            if (result.isSuccess()) {
                // Recorded before the server answers, so this provider stays the one signOut logs
                // out whatever the server replies.
                signedInProvider = provider;
                signInPlayer(provider, listener);
            } else {
                listener.onAuthV4SignIn(result, null);
            }
        });
    }

    /** Signs the provider's user in at the server, which answers the player and the device ids. */
    private void signInPlayer(final ProviderImpl provider, final AuthV4.AuthV4SignInListener listener) {
        // Each value passes through AuthV4Network.checkNull first; if a put throws, the error is
        // logged and the request still goes out with the fields added so far.
        JSONObject body = new JSONObject();
        try {
            body.put("appid", AuthV4Network.checkNull(ConfigurationImpl.getInstance().getAppId()));
            // The device id saved by the previous successful sign-in; the reply's did overwrites
            // it below.
            body.put("did", AuthV4Network.checkNull(Property.getInstance().getValue("authv4.did")));
            body.put("provider_type", provider.providerInfo.providerType.name());
            body.put("provider_user_id", AuthV4Network.checkNull(provider.providerInfo.providerUserId));
            body.put("provider_token", AuthV4Network.checkNull(provider.getUserToken()));
        } catch (Exception e) {
            LoggerImpl.wB(AuthV4.TAG, "[signIn] invalid post data. " + e);
        }
        new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.AUTHV4_SIGNIN)).requestHttp(body, (result, response) -> {
            ResultAPI signInResult = result;
            AuthV4.PlayerInfo player = null;
            // Only a successful HTTP result is parsed; any other result is reported as it is with
            // a null player.
            if (result.isSuccess()) {
                try {
                    JSONObject json = new JSONObject(response.content);
                    player = new AuthV4.PlayerInfo();
                    // Each of these reads throws on a missing or unconvertible key, which turns
                    // the result into -8 AuthV4InvalidResponseData; playerInfo is assigned last,
                    // so in that case it keeps its previous value.
                    player.playerId = json.getLong("player_id");
                    player.playerToken = json.getString("player_token");
                    accountV4.did = json.getString("did");
                    // vid is the player id as decimal text, e.g. player_id 1024 gives vid "1024".
                    accountV4.vid = String.valueOf(player.playerId);
                    // Persisted so the next signInPlayer sends it as did.
                    Property.getInstance().setValue("authv4.did", accountV4.did);
                    playerInfo = player;
                } catch (Exception e) {
                    player = null;
                    signInResult = new ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "[signIn] invalid response. " + e);
                }
            }
            LoggerImpl.iB(AuthV4.TAG, "[signIn] " + signInResult);
            final ResultAPI finalResult = signInResult;
            final AuthV4.PlayerInfo finalPlayer = player;
            // Server outcomes reach the listener on the main thread, unlike the early failures in
            // signIn, which run on whatever thread called or called back.
            Android.runOnMainThread(() -> listener.onAuthV4SignIn(finalResult, finalPlayer));
        });
    }

    /** Clears the player and the account at once, then signs the provider out (also after a failed player sign-in). */
    public void signOut(final AuthV4.AuthV4SignOutListener listener) {
        // The provider is taken and the field cleared before logout starts, so a second signOut
        // during it finds null and answers at once.
        ProviderImpl provider = signedInProvider;
        signedInProvider = null;
        playerInfo = null;
        accountV4.vid = "";
        accountV4.did = "";
        if (provider == null) {
            // Nothing was signed in, so the listener gets a default ResultAPI without any provider
            // call.
            listener.onAuthV4SignOut(new ResultAPI());
        } else {
            provider.logout(listener::onAuthV4SignOut);
        }
    }

    /**
     * userName and userProfileImage are read from the provider after getProfile calls back,
     * whether it succeeded or not.
     */
    public void getProviderProfile(AuthV4.ProviderType providerType, final AuthV4.AuthV4ProviderProfileListener listener) {
        final ProviderImpl provider = getProvider(providerType);
        if (provider == null) {
            listener.onAuthV4ProviderProfile(notSupported(providerType), null, null);
            return;
        }
        provider.getProfile(result -> listener.onAuthV4ProviderProfile(result, provider.userName, provider.userProfileImage));
    }

    /**
     * The listener goes to the provider unchanged, so the result and the calling thread are the
     * provider's.
     */
    public void getProviderFriends(AuthV4.ProviderType providerType, ProviderImpl.ProviderFriendsListener listener) {
        ProviderImpl provider = getProvider(providerType);
        if (provider == null) {
            listener.onProviderFriendsListener(notSupported(providerType), null);
            return;
        }
        provider.getFriends(listener);
    }

    /** Shows the adult confirm page for the signed-in player in HiveInternalActivity. */
    public void showAdultConfirm(Auth.AuthAdultConfirmListener listener) {
        // Stored before the screen starts; the intent carries the current playerInfo, which is
        // null if no one is signed in.
        adultConfirmListener = listener;
        AuthImpl.startInternal(AuthImpl.internalIntent(AdultConfirmDialog.V4_TAG).putExtra(AdultConfirmDialog.PLAYER_INFO, playerInfo));
    }

    /** What the AuthV4 pages are asked with: the app, the game's language and the signed-in player. */
    private JSONObject playerBody() {
        // Read once into a local because the volatile field can change between the null check and
        // the reads; while signed out, player_id and player_token are passed as null.
        AuthV4.PlayerInfo player = playerInfo;
        return AuthImpl.json(new JSONObject(), "appid", ConfigurationImpl.getInstance().getAppId(),
                "language", ConfigurationImpl.getInstance().getHiveLanguage(),
                "player_id", player == null ? null : player.playerId, "player_token", player == null ? null : player.playerToken);
    }

    /** Asks the server for the agreements the player is to accept, then shows them in AuthV4AgreementDialog. */
    public void showAgreement(final AuthV4.AuthV4AgreementListener listener) {
        // On failure the listener gets the result with agreed false, and no dialog opens.
        AuthImpl.request(UrlManager.UrlKeys.AUTHV4_AGREEMENT, playerBody(), ResultAPI.Code.AuthV4InvalidResponseData, (result, response) -> {
            if (!result.isSuccess()) {
                listener.onAuthV4Agreement(result, false);
                return;
            }
            ArrayList<String> agreements = new ArrayList<>();
            // A missing agreements array gives an empty list, and the dialog still opens.
            JSONArray array = response.optJSONArray("agreements");
            for (int i = 0; array != null && i < array.length(); i++) {
                agreements.add(array.optString(i));
            }
            // The dialog's answer comes with a default ResultAPI; the server's result is not
            // passed on.
            authV4AgreementDialogListener = agreed -> listener.onAuthV4Agreement(new ResultAPI(), agreed);
            AuthImpl.startInternal(AuthImpl.internalIntent("AuthV4AgreementDialog").putExtra("agreementList", agreements));
        });
    }

    public void showProfile(AuthV4.AuthV4WebDialogListener listener) {
        // The caller's listener is wrapped and stored before the dialog starts.
        showProfileListener = webDialogListener(listener);
        startWebDialog("AuthV4WebViewDialogShowProfile", UrlManager.UrlKeys.AUTHV4_PROFILE);
    }

    public void checkGDPRAgreement(AuthV4.AuthV4WebDialogListener listener) {
        checkGDPRAgreementListener = webDialogListener(listener);
        startWebDialog("AuthV4WebViewDialogCheckGDPRAgreement", UrlManager.UrlKeys.AUTHV4_GDPR);
    }

    /** Posts the player to the page in AuthV4WebViewDialog, which ends on a c2s:// address or its close button. */
    private void startWebDialog(String action, UrlManager.UrlKeys key) {
        // playerBody is built at this point, so the page gets the player signed in when the dialog
        // opens.
        AuthImpl.startInternal(AuthImpl.internalIntent(action).putExtra("url", UrlManager.getInstance().getUrl(key))
                .putExtra("postData", playerBody().toString()).putExtra("closeButtonType", AuthV4WebViewDialog.CloseButtonType.TYPE_CIRCLE));
    }

    /** The page's finish reason, or its load error as AuthV4HIVEResponseError (-5) with no reason. */
    private static AuthV4WebViewDialog.AuthV4WebViewDialogListener webDialogListener(final AuthV4.AuthV4WebDialogListener listener) {
        return new AuthV4WebViewDialog.AuthV4WebViewDialogListener() {
            @Override
            public void onWebViewFinish(String reason) {
                // Every finish comes with a default ResultAPI, and the reason is passed on
                // unchanged.
                listener.onAuthV4WebDialog(new ResultAPI(), reason);
            }

            @Override
            public void onReceivedError(int errorCode, String description, String failingURL) {
                listener.onAuthV4WebDialog(new ResultAPI(-5, ResultAPI.Code.AuthV4HIVEResponseError,
                        "webView Error : " + errorCode + " " + description + " " + failingURL), null);
            }
        };
    }

    public void showCafe(SocialHive.ShowHiveDialogListener listener) {
        showCafeListener = listener;
        // No dialog type or extra info is passed for the cafe page, unlike the inquiry pages.
        SocialHiveImpl.startDialog("AuthV4ShowCafe", UrlManager.getInstance().getUrl(UrlManager.UrlKeys.AUTHV4_CAFE), null, null);
    }

    public void showInquiry(SocialHive.ShowHiveDialogListener listener) {
        showInquiryListener = listener;
        SocialHiveImpl.startDialog("AuthV4Inquiry", UrlManager.getInstance().getUrl(UrlManager.UrlKeys.AUTHV4_INQUIRY),
                SocialHive.HiveDialogType.INQUIRY.getValue(), null);
    }

    /** The chatbot page is posted the game's additionalInfo. */
    public void showChatbotInquiry(String additionalInfo, SocialHive.ShowHiveDialogListener listener) {
        showChatbotInquiryListener = listener;
        SocialHiveImpl.startDialog("AuthV4ChatBotInquiry", UrlManager.getInstance().getUrl(UrlManager.UrlKeys.AUTHV4_CHATBOT),
                SocialHive.HiveDialogType.CHATBOT.getValue(), additionalInfo);
    }

    public void showTerms(Auth.AuthShowTermsListener listener) {
        showTermsDialogListener = AuthImpl.termsListener(listener);
        AuthImpl.startInternal(AuthImpl.termsIntent("TermsDialogV4"));
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /**
     * Holds the signed-in account's ids: vid is the player id as text, and did is the device id
     * the server returned.
     */
    public static class AccountV4 {
        public String vid = "";
        public String did = "";
    }
}
