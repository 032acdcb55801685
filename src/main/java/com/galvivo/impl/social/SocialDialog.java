package com.galvivo.impl.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvivo.HiveInternalActivity;
import com.galvivo.ResultAPI;
import com.galvivo.SocialHive;
import com.galvivo.base.JSONObjectCI;
import com.galvivo.base.Property;
import com.galvivo.base.Resource;
import com.galvivo.base.UrlManager;
import com.galvivo.base.WebViewCI;
import com.galvivo.impl.ConfigurationImpl;
import com.galvivo.ui.effect.ColorAnimation;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;

/**
 * Web view dialog for the Hive social pages, posted the app id, the player's vid and any
 * additionalInfo. The page ends it with a c2s:// address: c2s://login?uid=..&session_token=.. keeps
 * the membership session, c2s://logout drops it, any other closes. shouldShow shows the top bar
 * with its back-to-game button. The listener is told on dismiss, and a HiveInternalActivity host
 * is finished.
 */
public class SocialDialog extends Dialog {
    /**
     * Success unless a factory replaces it; loginHive sets a cancel that only a c2s login with
     * both uid and token turns back into success.
     */
    private ResultAPI result = new ResultAPI();
    private final WebViewCI webView;

    public SocialDialog(final Context context, String url, String additionalInfo, boolean shouldShow, final SocialHive.ShowHiveDialogListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        setContentView(Resource.getLayoutId(context, "social_dialog"));
        findViewById(Resource.getViewId(context, "social_DialogTopBar")).setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        final View spinner = findViewById(Resource.getViewId(context, "social_HiveSpinner"));
        // The back-to-game label and its arrow both just dismiss, so the listener gets the current
        // result, which is a cancel for loginHive.
        ColorAnimation.setTouchEffect(findViewById(Resource.getViewId(context, "social_BackToGame")), v -> dismiss());
        ColorAnimation.setTouchEffect(findViewById(Resource.getViewId(context, "social_BackToGameArrow")), v -> dismiss());

        webView = findViewById(Resource.getViewId(context, "social_HiveWebview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True for every c2s address, which the web view then does not load; false lets it
                // load any other address itself.
                return onPageUrl(Uri.parse(url));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                spinner.setVisibility(View.GONE);
            }
        });
        // The POST body holds the app id, the vid key and additionalInfo, sent as UTF-8 JSON text.
        JSONObjectCI body = new JSONObjectCI();
        try {
            body.put("appid", ConfigurationImpl.getInstance().getAppId());
            body.put(new JSONObjectCI.KEY[] {JSONObjectCI.KEY.VID});
            body.put("additionalInfo", additionalInfo);
        } catch (JSONException ignored) {
        }
        webView.postUrlCI(url, body.toString().getBytes(StandardCharsets.UTF_8));

        // Runs on every dismiss, whether it comes from the back buttons, a c2s address or
        // onDestroy, and reports the result as it stands then.
        setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onShowHiveDialog(result);
            }
            // Only a HiveInternalActivity host is finished; a dialog shown over another activity
            // leaves that activity open.
            if (context instanceof HiveInternalActivity) {
                ((Activity) context).finish();
            }
        });
    }

    public SocialDialog(Context context, String url, boolean shouldShow, SocialHive.ShowHiveDialogListener listener) {
        this(context, url, null, shouldShow, listener);
    }

    /** The membership login page; it reports a cancel unless the page signs in. */
    public static SocialDialog loginHive(Context context, SocialHive.ShowHiveDialogListener listener) {
        SocialDialog dialog = new SocialDialog(context, UrlManager.getInstance().getUrl(UrlManager.UrlKeys.HIVE_LOGIN), true, listener);
        // Set after construction, so a dismiss before the page signs in reports user canceled.
        dialog.result = new ResultAPI(-6, ResultAPI.Code.AuthUserCanceled, "user canceled");
        return dialog;
    }

    public static SocialDialog logoutHive(Context context, SocialHive.ShowHiveDialogListener listener) {
        return new SocialDialog(context, UrlManager.getInstance().getUrl(UrlManager.UrlKeys.HIVE_LOGOUT), true, listener);
    }

    private boolean onPageUrl(Uri uri) {
        // Addresses that are not c2s are not handled here.
        if (!"c2s".equals(uri.getScheme())) {
            return false;
        }
        Property property = Property.getInstance();
        String uid = uri.getQueryParameter("uid");
        String sessionToken = uri.getQueryParameter("session_token");
        if ("login".equals(uri.getHost()) && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(sessionToken)) {
            property.setValue("social.uid", uid);
            property.setValue("social.session_token", sessionToken);
            result = new ResultAPI();
        } else if ("logout".equals(uri.getHost())) {
            // Logout clears the stored session and leaves the result unchanged, which is success
            // for logoutHive.
            property.setValue("social.uid", null);
            property.setValue("social.session_token", null);
        }
        // Any c2s host, known or not, closes the dialog.
        dismiss();
        return true;
    }

    public void onDestroy() {
        // Dismissing first lets the listener report before the web view is destroyed.
        dismiss();
        webView.destroy();
    }
}
