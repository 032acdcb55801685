/*
 * Drives the account life cycle against the auth back-end: initialize restores a saved session,
 * login and bindLogin sign in and store the result, and logout and reset clear it. Each server
 * call goes through request, which posts on HttpClient's worker thread and hands the outcome back
 * through Android.runOnMainThread. Steps that need a screen store a listener in one of the public
 * fields and start HiveInternalActivity with an action name; the flow continues only when that
 * listener is called. The account and loginType fields are the in-memory copy of what signIn
 * writes to Property.
 */
package com.galvivo.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.galvivo.Auth;
import com.galvivo.Configuration;
import com.galvivo.HiveActivity;
import com.galvivo.HiveInternalActivity;
import com.galvivo.PermissionView;
import com.galvivo.ResultAPI;
import com.galvivo.SocialHive;
import com.galvivo.base.Android;
import com.galvivo.base.HttpClient;
import com.galvivo.base.Property;
import com.galvivo.base.Resource;
import com.galvivo.base.UrlManager;
import com.galvivo.helper.HiveDefaultPopupDialog;
import com.galvivo.impl.auth.LoginCenterSelectDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Auth 관련 기능 구현부. The signed-in account and its login type are kept in Property (auth.*), the
 * HIVE membership session that the login page gives in social.uid and social.session_token.
 */
public class AuthImpl {
    private static final AuthImpl authImpl = new AuthImpl();
    /**
     * clear() removes exactly these keys. auth.did is not among them, so it survives logout and
     * only reset removes it.
     */
    private static final String[] SESSION_KEYS = {"auth.vid", "auth.uid", "auth.access_token", "auth.login_type", "social.uid", "social.session_token"};

    public SocialHive.ShowHiveDialogListener socialLoginHiveListener;
    public SocialHive.ShowHiveDialogListener socialLogoutHiveListener;
    public DialogInterface.OnDismissListener showTermsDialogListener;
    public LoginCenterSelectDialog.AuthLoginCenterSelectDialogListener loginCenterSelectDialogListener;
    public Auth.AuthAdultConfirmListener adultConfirmListener;

    private Auth.Account account;
    private Auth.LoginType loginType;
    /**
     * Set only by setEmergencyMode and turned off by clear.
     */
    private boolean emergencyMode = false;

    /** A back-end answer, on the main thread: the result, and the answer's JSON when it succeeded. */
    interface ServerListener {
        void onServer(ResultAPI result, JSONObject response);
    }

    private AuthImpl() {
    }

    public static AuthImpl getInstance() {
        return authImpl;
    }

    /** Puts key/value pairs into json; a null value leaves the key out. */
    static JSONObject json(JSONObject json, Object... pairs) {
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                // pairs is read as key, value, key, value, with String keys. A JSONException ends
                // the loop, so every pair after the failing one is dropped.
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    /** What every request of the account carries: the app, the device and the account's session. */
    static JSONObject body(Auth.Account account) {
        // With a null account, the vid and access_token pairs are null and so are left out; this
        // is how login requests go without a session.
        return json(new JSONObject(), "appid", ConfigurationImpl.getInstance().getAppId(), "did", Property.getInstance().getValue("auth.did"),
                "world", ConfigurationImpl.getInstance().getServerId(), "language", ConfigurationImpl.getInstance().getHiveLanguage(),
                "vid", account == null ? null : account.vid, "access_token", account == null ? null : account.accessToken);
    }

    /** Posts body to the endpoint; an answer with an "error" is reported with failCode. */
    static void request(UrlManager.UrlKeys key, JSONObject body, final ResultAPI.Code failCode, final ServerListener listener) {
        new HttpClient(UrlManager.getInstance().getUrl(key)).requestHttp(body, new HttpClient.HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI result, HttpClient.HttpClientResponse response) {
                JSONObject json = null;
                // Only a 2xx answer is parsed, and its body must be a JSON object. An object with
                // an "error" key becomes a failure with code -8 and the given failCode, and no
                // JSON is passed on.
                if (result.isSuccess()) {
                    try {
                        json = new JSONObject(response.content);
                        if (json.has("error")) {
                            result = new ResultAPI(-8, failCode, json.optString("error"));
                            json = null;
                        }
                    } catch (JSONException e) {
                        result = new ResultAPI(-8, failCode, "invalid response : " + e);
                    }
                }
                final ResultAPI finalResult = result;
                final JSONObject finalJson = json;
                // HttpClient calls back on its worker thread, so this hop is what moves the
                // listener off it.
                Android.runOnMainThread(() -> listener.onServer(finalResult, finalJson));
            }
        });
    }

    static void startInternal(Intent intent) {
        Configuration.getContext().startActivity(intent);
    }

    static Intent internalIntent(String action) {
        return new Intent(Configuration.getContext(), HiveInternalActivity.class).setAction(action);
    }

    private static void answer(Auth.AuthLoginListener listener, ResultAPI result, Auth.LoginType type, Auth.Account account, Auth.Account linked) {
        if (listener != null) {
            listener.onAuthLogin(result, type, account, linked);
        }
    }

    /** Asks the server for the device id and whether the saved session still holds, then starts analytics. */
    public void initialize(final Auth.AuthInitializeListener listener, Object second) {
        // The trackers start first: initialize() sends them the Install, Update and Open events.
        AnalyticsImpl.getInstance().initializeTrackers();
        AnalyticsImpl.getInstance().initialize();

        final Property property = Property.getInstance();
        final String vid = property.getValue("auth.vid");
        // No stored vid means no saved session: the body then carries no vid or access_token, and
        // the stored uid and token are not read.
        final Auth.Account saved = TextUtils.isEmpty(vid) ? null
                : new Auth.Account(vid, property.getValue("auth.uid"), null, property.getValue("auth.access_token"));
        request(UrlManager.UrlKeys.AUTH_INITIALIZE, body(saved), ResultAPI.Code.AuthServerResponseNotSuccessful, (result, response) -> {
            Auth.AuthInitResult initResult = null;
            if (result.isSuccess()) {
                String did = response.optString("did");
                property.setValue("auth.did", did);
                AnalyticsImpl.getInstance().setTransferReadyState(true);
                // When the server does not confirm the session, clear() drops the stored session
                // keys but keeps the did just written.
                if (response.optBoolean("authorized")) {
                    saved.did = did;
                    account = saved;
                    loginType = Auth.LoginType.getLoginType(property.getValue("auth.login_type"));
                } else {
                    clear();
                }
                // The first flag is true exactly when the session was confirmed, since the other
                // branch nulls account. On failure the listener gets a null initResult.
                initResult = new Auth.AuthInitResult(account != null, loginType, did, false, null, null);
            }
            if (listener != null) {
                listener.onAuthInitialize(result, initResult);
            }
        });
    }

    public Auth.LoginType getLoginType() {
        return loginType;
    }

    public void login(final Auth.LoginType type, final Auth.AuthLoginListener listener) {
        if (emergencyMode) {
            // Emergency mode answers success with the held account and login type whatever type
            // was asked for, and sends no request.
            answer(listener, new ResultAPI(), loginType, account, null);
        } else if (type == Auth.LoginType.SELECT) {
            showLoginSelection(null, null, listener);
        } else if (type == Auth.LoginType.AUTO) {
            // The last login type again without asking; with none, the user selects.
            Auth.LoginType last = Auth.LoginType.getLoginType(Property.getInstance().getValue("auth.login_type"));
            // signIn only ever stores ACCOUNT or a type from the direct-login branch, never SELECT
            // or AUTO, so this recursion goes at most one level. For example, a stored GUEST logs
            // in as GUEST, and when getLoginType gives null the selection dialog shows.
            login(last != null ? last : Auth.LoginType.SELECT, listener);
        } else if (type == Auth.LoginType.ACCOUNT) {
            loginAccount(null, listener);
        } else {
            // Any other type is a direct server login without a session, with its login_type added
            // to the common body.
            request(UrlManager.UrlKeys.AUTH_LOGIN, json(body(null), "login_type", type.getValue()), ResultAPI.Code.AuthServerResponseNotSuccessful,
                    (result, response) -> signIn(result, response, type, null, listener));
        }
    }

    private void signIn(ResultAPI result, JSONObject response, Auth.LoginType type, Auth.Account linked, Auth.AuthLoginListener listener) {
        if (result.isSuccess()) {
            // On success, the answer's JSON becomes the account, and its vid, uid and access token
            // are written to Property along with the type, so AUTO and initialize can find them
            // later. A failure leaves the previous account in place but reports null.
            account = Android.fromJSON(response, Auth.Account.class);
            loginType = type;
            Property property = Property.getInstance();
            property.setValue("auth.vid", account.vid);
            property.setValue("auth.uid", account.uid);
            property.setValue("auth.access_token", account.accessToken);
            property.setValue("auth.login_type", type.getValue());
        }
        answer(listener, result, type, result.isSuccess() ? account : null, linked);
    }

    /** Runs next with the HIVE membership session, signing in on the membership page first when there is none. */
    private void withHiveSession(final Auth.AuthLoginListener listener, final Runnable next) {
        // A stored session token is enough here and is not checked, so a stale one reaches the
        // server and fails there.
        if (!TextUtils.isEmpty(Property.getInstance().getValue("social.session_token"))) {
            next.run();
            return;
        }
        // Only one pending sign-in is kept: a second call before the first returns replaces this
        // listener.
        socialLoginHiveListener = result -> {
            if (result.isSuccess()) {
                next.run();
            } else {
                answer(listener, result, Auth.LoginType.ACCOUNT, null, null);
            }
        };
        startInternal(internalIntent("SocialHiveLogin"));
    }

    private JSONObject hiveSession(JSONObject body) {
        Property property = Property.getInstance();
        return json(body, "uid", property.getValue("social.uid"), "session_token", property.getValue("social.session_token"));
    }

    /** Signs in the member's account; when the member has several, the login center picks one. */
    private void loginAccount(final String selectVid, final Auth.AuthLoginListener listener) {
        withHiveSession(listener, () -> {
            // On the first pass selectVid is null and select_vid is left out; the repeat after a
            // choice carries it.
            final JSONObject body = json(hiveSession(body(null)), "login_type", Auth.LoginType.ACCOUNT.getValue(), "select_vid", selectVid);
            request(UrlManager.UrlKeys.AUTH_LOGIN, body, ResultAPI.Code.AuthServerResponseNotSuccessful, (result, response) -> {
                // An answer with a "select" key means the member has several accounts. The same
                // body goes to the selection screen as postData, together with the login center
                // URL.
                if (result.isSuccess() && response.has("select")) {
                    loginCenterSelectDialogListener = select -> {
                        // A null choice means the user backed out and is reported as canceled with
                        // code -6. A vid restarts loginAccount, which reuses the stored session.
                        if (select == null) {
                            answer(listener, new ResultAPI(-6, ResultAPI.Code.AuthUserCanceled, "user canceled"), Auth.LoginType.ACCOUNT, null, null);
                        } else {
                            loginAccount(select, listener);
                        }
                    };
                    Intent intent = internalIntent("AuthLoginCenterSelectDialog");
                    intent.putExtra("recentSelectAccountUrl", UrlManager.getInstance().getUrl(UrlManager.UrlKeys.AUTH_LOGIN_CENTER));
                    intent.putExtra("postData", body.toString());
                    startInternal(intent);
                } else {
                    signIn(result, response, Auth.LoginType.ACCOUNT, null, listener);
                }
            });
        });
    }

    /** Offers the login types the game does not prevent (keys are LoginType values) and logs in with the one chosen. */
    public void showLoginSelection(Map<String, Object> preventedLoginTypes, Map<String, Object> authInitResult, final Auth.AuthLoginListener listener) {
        final List<Auth.LoginType> types = new ArrayList<>();
        // The order fixes the buttons: the first allowed type takes the main button and the second
        // takes the sub button.
        for (Auth.LoginType type : new Auth.LoginType[] {Auth.LoginType.ACCOUNT, Auth.LoginType.GUEST}) {
            // If GUEST's value is a key of preventedLoginTypes, only ACCOUNT remains and the
            // dialog shows a single button. The mapped values are never read.
            if (preventedLoginTypes == null || !preventedLoginTypes.containsKey(type.getValue())) {
                types.add(type);
            }
        }
        if (types.isEmpty()) {
            answer(listener, new ResultAPI(-1, ResultAPI.Code.AuthInvalidParam, "every login type is prevented"), null, null, null);
            return;
        }
        HiveDefaultPopupDialog.Builder builder = new HiveDefaultPopupDialog.Builder(HiveActivity.getRecentActivity());
        builder.setTitle(Resource.getString("hive_auth_login_selection"));
        builder.setMainButton(Resource.getString("hive_auth_login_" + types.get(0).getValue()), v -> login(types.get(0), listener));
        if (types.size() > 1) {
            builder.setSubButton(Resource.getString("hive_auth_login_" + types.get(1).getValue()), v -> login(types.get(1), listener));
        }
        // Cancelling reports -6 with a null login type. A button tap goes through login with
        // ACCOUNT or GUEST only, so SELECT is never passed on from here.
        builder.setCancelListener(dialog -> answer(listener, new ResultAPI(-6, ResultAPI.Code.AuthUserCanceled, "user canceled"), null, null, null));
        builder.create().show();
    }

    /** Links the HIVE member to the signed-in account; linkedAccount is another account the member already had. */
    public void bindLogin(String authType, final Auth.AuthLoginListener listener) {
        // Binding needs a signed-in account and an authType that maps to ACCOUNT. If either check
        // fails, the listener is answered at once: -9 when there is no account, -1 otherwise.
        if (account == null || Auth.LoginType.getLoginType(authType) != Auth.LoginType.ACCOUNT) {
            answer(listener, account == null ? new ResultAPI(-9, ResultAPI.Code.AuthInvalidUser, "not signed in")
                    : new ResultAPI(-1, ResultAPI.Code.AuthInvalidParam, "cannot bind " + authType), null, null, null);
            return;
        }
        withHiveSession(listener, () -> request(UrlManager.UrlKeys.AUTH_BIND, hiveSession(body(account)), ResultAPI.Code.AuthServerResponseNotSuccessful,
                (result, response) -> {
                    // On failure response is null and signIn reports the error. On success the
                    // bound account from "account" replaces the current one and is saved.
                    JSONObject linked = response == null ? null : response.optJSONObject("linked");
                    signIn(result, response == null ? null : response.optJSONObject("account"), Auth.LoginType.ACCOUNT,
                            linked == null ? null : Android.fromJSON(linked, Auth.Account.class), listener);
                }));
    }

    /** An account login also signs out of the HIVE membership page. */
    public void logout(final Auth.AuthLogoutListener listener) {
        // The session is cleared whatever result the logout gives, so a failed membership logout
        // still signs the app out.
        SocialHive.ShowHiveDialogListener done = result -> {
            clear();
            if (listener != null) {
                listener.onAuthLogout(result);
            }
        };
        // Only account logins open the membership logout screen; every other type clears right
        // away and answers success synchronously.
        if (loginType == Auth.LoginType.ACCOUNT) {
            socialLogoutHiveListener = done;
            startInternal(internalIntent("SocialHiveLogout"));
        } else {
            done.onShowHiveDialog(new ResultAPI());
        }
    }

    private void clear() {
        account = null;
        loginType = null;
        emergencyMode = false;
        // Each setValue writes the property file when autosave is on, so clearing writes it six
        // times.
        for (String key : SESSION_KEYS) {
            Property.getInstance().setValue(key, null);
        }
    }

    public Auth.Account getAccount() {
        return account;
    }

    public void showTerms(final Auth.AuthShowTermsListener listener) {
        showTermsDialogListener = termsListener(listener);
        // The listener is stored before the activity starts, so it is in place when the dialog
        // closes.
        startInternal(termsIntent("TermsDialogV1"));
    }

    /** Tells the game when the terms dialog closes. */
    static DialogInterface.OnDismissListener termsListener(final Auth.AuthShowTermsListener listener) {
        return dialog -> {
            if (listener != null) {
                // Dismissing the terms dialog always reports success; there is no failure path.
                listener.onAuthShowTerms(new ResultAPI());
            }
        };
    }

    /** The terms page of the app in the game's language, under the action of HiveInternalActivity that shows it. */
    static Intent termsIntent(String action) {
        // The query values go in as they are: an app id A and a language L give the terms URL plus
        // "?appid=A&language=L".
        return internalIntent(action).putExtra("reviewUrl", UrlManager.getInstance().getUrl(UrlManager.UrlKeys.AUTH_TERMS) + "?appid="
                + ConfigurationImpl.getInstance().getAppId() + "&language=" + ConfigurationImpl.getInstance().getHiveLanguage());
    }

    public void checkMaintenance(boolean isState, final Auth.AuthMaintenanceListener listener) {
        request(UrlManager.UrlKeys.AUTH_MAINTENANCE, json(body(account), "is_state", isState), ResultAPI.Code.AuthServerResponseNotSuccessful, (result, response) -> {
            // A failed request gives a null response, so info stays null; a success without a
            // "maintenance" object also gives null.
            JSONObject maintenance = response == null ? null : response.optJSONObject("maintenance");
            Auth.AuthMaintenanceInfo info = null;
            if (maintenance != null) {
                info = Android.fromJSON(maintenance, Auth.AuthMaintenanceInfo.class);
                // The action is read separately as an int, -1 when absent, and mapped through
                // findValue; the extra buttons get the same treatment.
                info.action = Auth.AuthMaintenanceActionType.findValue(maintenance.optInt("action", -1));
                JSONArray buttons = maintenance.optJSONArray("exButtons");
                if (buttons != null) {
                    info.exButtons = new ArrayList<>();
                    for (int i = 0; i < buttons.length(); i++) {
                        Auth.AuthMaintenanceExtraButton button = Android.fromJSON(buttons.optJSONObject(i), Auth.AuthMaintenanceExtraButton.class);
                        button.action = Auth.AuthMaintenanceActionType.findValue(buttons.optJSONObject(i).optInt("action", -1));
                        info.exButtons.add(button);
                    }
                }
            }
            if (listener != null) {
                listener.onAuthMaintenance(result, info);
            }
        });
    }

    public void requestPermissionViewData(PermissionView.PermissionViewDataListener listener) {
        // A language that matchLanguage cannot place falls back to English permission data.
        Configuration.HIVELanguage current = ConfigurationImpl.matchLanguage(ConfigurationImpl.getInstance().getHiveLanguage());
        if (current == null) {
            current = Configuration.HIVELanguage.HIVELanguageEN;
        }
        // The listener is called synchronously on the caller's thread, unlike the server-backed
        // methods.
        listener.onPermissionViewData(ConfigurationImpl.getInstance().getPermissionViewData(current));
    }

    public void showAdultConfirm(Auth.AuthAdultConfirmListener listener) {
        // Stored for the adult confirm screen started next; this class never calls it itself.
        adultConfirmListener = listener;
        startInternal(internalIntent("AdultConfirmDialogV1"));
    }

    /** Forgets the account, its session and the device id. */
    public void reset() {
        clear();
        // Unlike logout, reset also drops the device id, so the next initialize sends no did.
        Property.getInstance().setValue("auth.did", null);
    }

    public void setFacebookPermission(List<String> permissions) {
        ConfigurationImpl.getInstance().setFacebookPermissions(permissions);
    }

    /** With an account held, logins answer it without the server; false when there is none. */
    public boolean setEmergencyMode() {
        // Emergency mode can only turn on while an account is held, and calling this with none
        // also turns a running emergency mode off.
        emergencyMode = account != null;
        return emergencyMode;
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
