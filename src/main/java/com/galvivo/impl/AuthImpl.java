package com.galvivo.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.galvivo.Auth;
import com.galvivo.PermissionView;
import com.galvivo.impl.auth.LoginCenterSelectDialog;

import java.util.List;
import java.util.Map;

/**
 * Auth 관련 기능 구현부
 */
public class AuthImpl {
    private static final AuthImpl authImpl = new AuthImpl();

    public Object socialLoginHiveListener;
    public Object socialLogoutHiveListener;
    public DialogInterface.OnDismissListener showTermsDialogListener;
    public LoginCenterSelectDialog.AuthLoginCenterSelectDialogListener loginCenterSelectDialogListener;
    public Auth.AuthAdultConfirmListener adultConfirmListener;

    private AuthImpl() {
    }

    public static AuthImpl getInstance() {
        return authImpl;
    }

    public void initialize(Auth.AuthInitializeListener listener, Object second) {
    }

    public Auth.LoginType getLoginType() {
        return null;
    }

    public void login(Auth.LoginType loginType, Auth.AuthLoginListener listener) {
    }

    public void showLoginSelection(Map<String, Object> preventedLoginTypes, Map<String, Object> authInitResult, Auth.AuthLoginListener listener) {
    }

    public void bindLogin(String authType, Auth.AuthLoginListener listener) {
    }

    public void logout(Auth.AuthLogoutListener listener) {
    }

    public Auth.Account getAccount() {
        return null;
    }

    public void showTerms(Auth.AuthShowTermsListener listener) {
    }

    public void checkMaintenance(boolean isState, Auth.AuthMaintenanceListener listener) {
    }

    public void requestPermissionViewData(PermissionView.PermissionViewDataListener listener) {
    }

    public void showAdultConfirm(Auth.AuthAdultConfirmListener listener) {
    }

    public void reset() {
    }

    public void setFacebookPermission(List<String> permissions) {
    }

    public boolean setEmergencyMode() {
        return false;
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
