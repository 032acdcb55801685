package com.galvivo.impl.authv4;

import android.app.Dialog;
import android.content.Context;

/**
 * Web view dialog for AuthV4 pages (profile, GDPR agreement, Hive membership login).
 */
public class AuthV4WebViewDialog extends Dialog {

    public enum CloseButtonType {
        TYPE_CIRCLE
    }

    public interface AuthV4WebViewDialogListener {
        void onWebViewFinish(String reason);

        void onReceivedError(int errorCode, String description, String failingURL);
    }

    public AuthV4WebViewDialog(Context context, String url, String postData, String scheme, String host,
                               CloseButtonType closeButtonType, AuthV4WebViewDialogListener listener) {
        super(context);
    }

    public void onDestroy() {
    }
}
