package com.galvivo.impl;

import android.app.Activity;
import android.content.DialogInterface;

import com.galvivo.Auth;
import com.galvivo.AuthV4;
import com.galvivo.SocialHive;
import com.galvivo.impl.authv4.AuthV4WebViewDialog;

/**
 * AuthV4 관련 기능 구현부
 */
public class AuthV4Impl {
    private static final AuthV4Impl authV4Impl = new AuthV4Impl();
    private static final AccountV4 accountV4 = new AccountV4();

    public Object authV4AgreementDialogListener;
    public AuthV4WebViewDialog.AuthV4WebViewDialogListener showProfileListener;
    public AuthV4WebViewDialog.AuthV4WebViewDialogListener checkGDPRAgreementListener;
    public SocialHive.ShowHiveDialogListener showCafeListener;
    public SocialHive.ShowHiveDialogListener showInquiryListener;
    public SocialHive.ShowHiveDialogListener showChatbotInquiryListener;
    public DialogInterface.OnDismissListener showTermsDialogListener;
    public Auth.AuthAdultConfirmListener adultConfirmListener;

    private AuthV4Impl() {
    }

    public static AuthV4Impl getInstance() {
        return authV4Impl;
    }

    // Never null: callers read vid directly, and it stays empty while signed out.
    public static AccountV4 getAccountV4() {
        return accountV4;
    }

    public AuthV4.PlayerInfo getPlayerInfo() {
        return null;
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public static class AccountV4 {
        public String vid;
        public String did;
    }
}
