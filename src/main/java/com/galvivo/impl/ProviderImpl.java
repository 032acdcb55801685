package com.galvivo.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galvivo.AuthV4;
import com.galvivo.ResultAPI;

import org.json.JSONObject;

/**
 * Base of the AuthV4 sign-in providers. Holds the signed-in user's state and receives the host
 * activity's lifecycle.
 */
public abstract class ProviderImpl {
    protected ProviderInfo providerInfo = new ProviderInfo();
    protected boolean isLogIn = false;
    protected String userToken;
    protected String userName;
    protected String userProfileImage;
    protected Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public interface ProviderLoginListener {
        void onProviderLoginListener(ResultAPI result);
    }

    public interface ProviderLogoutListener {
    }

    public interface ProviderGetProfileListener {
        void onProviderGetProfileListener(ResultAPI result);
    }

    public interface ProviderFriendsListener {
        void onProviderFriendsListener(ResultAPI result, Object friends);
    }

    public static class ProviderInfo {
        public AuthV4.ProviderType providerType;
        public String providerAppId;
        public String providerUserId;
    }

    protected ProviderImpl(AuthV4.ProviderType providerType) {
        providerInfo.providerType = providerType;
    }

    protected JSONObject getProviderFromHiveConfig() {
        return null;
    }

    protected void toMainThread(ResultAPI result, ProviderLoginListener listener) {
    }

    protected void toMainThread(ResultAPI result, ProviderLogoutListener listener) {
    }

    protected abstract void login(ProviderLoginListener listener);

    protected abstract void logout(ProviderLogoutListener listener);

    protected abstract void logout(ProviderLogoutListener listener, boolean flag);

    protected abstract void getProfile();

    protected void getProfile(ProviderGetProfileListener listener) {
    }

    public String getUserToken() {
        return userToken;
    }

    protected abstract void getFriends(ProviderFriendsListener listener);

    protected void onResult(int requestCode, int resultCode, Intent data) {
    }

    static void _lambda$getProfile$0(ProviderGetProfileListener listener, ResultAPI result) {
    }

    public static void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public static void onActivityStarted() {
    }

    public static void onActivityResumed(Activity activity) {
    }

    public static void onActivityStopped() {
    }

    public static void onActivityDestroyed() {
    }

    public static void onActivityNewIntent(Intent intent) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onActivitySaveInstanceState(Bundle outState) {
    }
}
