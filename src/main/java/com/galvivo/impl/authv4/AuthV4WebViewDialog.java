/*
 * Builds a full-screen web view, with an optional close button, and loads the page by GET, or by
 * POST when postData is given. Each navigation passes through catchUrl, which ends the dialog when
 * the URL matches the expected scheme and host. A load error dismisses the dialog too, but it
 * reports only onReceivedError. Every other close reports the reason through onWebViewFinish, and
 * a HiveInternalActivity host is then finished. onDestroy dismisses the dialog before it destroys
 * the web view.
 */
package com.galvivo.impl.authv4;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvivo.AuthV4;
import com.galvivo.HiveInternalActivity;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.Property;
import com.galvivo.base.WebViewCI;
import com.galvivo.ui.effect.ColorAnimation;

import java.nio.charset.StandardCharsets;

/**
 * Web view dialog for AuthV4 pages (profile, GDPR agreement, Hive membership login). The page
 * ends by redirecting to scheme://host?... (scheme "c2s" when none is given, any host when none
 * is given): its "hive_*" query values are stored as "authv4.hive_*" properties and the listener
 * gets the host as the reason. Closing the dialog reports "close".
 */
public class AuthV4WebViewDialog extends Dialog {

    public enum CloseButtonType {
        TYPE_CIRCLE
    }

    public interface AuthV4WebViewDialogListener {
        void onWebViewFinish(String reason);

        void onReceivedError(int errorCode, String description, String failingURL);
    }

    private final WebViewCI webView;
    private final String scheme;
    private final String host;
    /**
     * Stays "close" unless catchUrl replaces it. The close button, back or onDestroy therefore
     * report "close".
     */
    private String reason = "close";
    /**
     * Set before dismiss on a load error, so the dismiss listener skips onWebViewFinish and the
     * listener hears only onReceivedError.
     */
    private boolean isReceivedError = false;

    public AuthV4WebViewDialog(final Context context, String url, String postData, String scheme, String host,
                               CloseButtonType closeButtonType, final AuthV4WebViewDialogListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        this.scheme = TextUtils.isEmpty(scheme) ? "c2s" : scheme;
        this.host = host;

        FrameLayout layout = new FrameLayout(context);
        webView = new WebViewCI(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true stops the web view from loading a matched redirect; every other URL returns
                // false and loads normally.
                return catchUrl(url);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LoggerImpl.wB(AuthV4.TAG, "[AuthV4WebViewDialog] onReceivedError " + errorCode + " " + failingUrl);
                // Must come before dismiss(), which runs the dismiss listener that reads this
                // flag.
                isReceivedError = true;
                if (listener != null) {
                    listener.onReceivedError(errorCode, description, failingUrl);
                }
                dismiss();
            }
        });
        layout.addView(webView);
        // Any non-null type gives the same close icon at the top end corner; null shows no button.
        if (closeButtonType != null) {
            ImageView closeButton = new ImageView(context);
            closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            // Closing here leaves reason as "close".
            ColorAnimation.setTouchEffect(closeButton, v -> dismiss());
            layout.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        setContentView(layout);

        setOnDismissListener(dialog -> {
            if (!isReceivedError && listener != null) {
                listener.onWebViewFinish(reason);
            }
            // Runs after the listener, so the host is finished only once the result has been
            // reported.
            if (context instanceof HiveInternalActivity) {
                ((Activity) context).finish();
            }
        });

        // Null or empty postData loads by GET; otherwise the data is POSTed as UTF-8 bytes through
        // postUrlCI.
        if (TextUtils.isEmpty(postData)) {
            webView.loadUrl(url);
        } else {
            webView.postUrlCI(url, postData.getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean catchUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!TextUtils.equals(scheme, uri.getScheme()) || (!TextUtils.isEmpty(host) && !TextUtils.equals(host, uri.getHost()))) {
            return false;
        }
        for (String name : uri.getQueryParameterNames()) {
            if (name.startsWith("hive_")) {
                Property.getInstance().setValue("authv4." + name, uri.getQueryParameter(name));
            }
        }
        // Set before dismiss() so the dismiss listener reports the redirect's host instead of
        // "close".
        reason = uri.getHost();
        dismiss();
        return true;
    }

    /**
     * Dismisses first so the listener still gets its result before the web view is destroyed.
     */
    public void onDestroy() {
        if (isShowing()) {
            dismiss();
        }
        webView.destroy();
    }
}
