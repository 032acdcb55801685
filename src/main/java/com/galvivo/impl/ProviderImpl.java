/*
 * Abstract base for sign-in providers. Each constructor registers the instance in a static list,
 * and the static onActivityResult passes every activity result to each registered provider's
 * onResult. Subclasses implement login, logout, profile and friends, and use the toMainThread
 * helpers to deliver results on the main looper while skipping null listeners. The other static
 * lifecycle hooks do nothing.
 */
package com.galvivo.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galvivo.AuthV4;
import com.galvivo.ResultAPI;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the AuthV4 sign-in providers. Holds the signed-in user's state and receives the host
 * activity's lifecycle.
 */
public abstract class ProviderImpl {
    /** Every provider built so far; activity results go to each of them. */
    private static final List<ProviderImpl> providers = new CopyOnWriteArrayList<>();

    /**
     * The constructor sets providerType; the app id and user id fields are left for subclasses to
     * fill.
     */
    protected ProviderInfo providerInfo = new ProviderInfo();
    protected boolean isLogIn = false;
    protected String userToken;
    protected String userName;
    protected String userProfileImage;
    /**
     * Bound to the main looper at construction, so posted callbacks run on the main thread
     * whichever thread built the provider.
     */
    protected Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public interface ProviderLoginListener {
        void onProviderLoginListener(ResultAPI result);
    }

    public interface ProviderLogoutListener {
        void onProviderLogoutListener(ResultAPI result);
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
        // Adds this instance before the subclass constructor body runs. The copy-on-write list
        // lets onActivityResult iterate while another provider is being added.
        providers.add(this);
    }

    /** This provider's element of hive_config.xml, keyed by the provider type's name. */
    protected JSONObject getProviderFromHiveConfig() {
        return ConfigurationImpl.getInstance().getProviderFromHiveConfig(providerInfo.providerType.name());
    }

    protected void toMainThread(final ResultAPI result, final ProviderLoginListener listener) {
        if (listener != null) {
            mainThreadHandler.post(() -> listener.onProviderLoginListener(result));
        }
    }

    protected void toMainThread(final ResultAPI result, final ProviderLogoutListener listener) {
        if (listener != null) {
            mainThreadHandler.post(() -> listener.onProviderLogoutListener(result));
        }
    }

    protected abstract void login(ProviderLoginListener listener);

    protected abstract void logout(ProviderLogoutListener listener);

    protected abstract void logout(ProviderLogoutListener listener, boolean flag);

    protected abstract void getProfile();

    /** Delivers the profile the provider has filled in (userName, userProfileImage) on the main thread. */
    protected void getProfile(ProviderGetProfileListener listener) {
        // The result is built here with no arguments, whatever state the provider is in.
        mainThreadHandler.post(new ProviderImplGetProfileRunnable(listener, new ResultAPI()));
    }

    public String getUserToken() {
        return userToken;
    }

    protected abstract void getFriends(ProviderFriendsListener listener);

    protected void onResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Calls the listener directly rather than posting it, so it runs on the caller's thread; a
     * null listener is skipped.
     */
    static void callGetProfileListener(ProviderGetProfileListener listener, ResultAPI result) {
        if (listener != null) {
            listener.onProviderGetProfileListener(result);
        }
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

    /**
     * Every provider receives every result, so each onResult must check requestCode itself; the
     * default onResult ignores everything.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ProviderImpl provider : providers) {
            provider.onResult(requestCode, resultCode, data);
        }
    }

    public static void onActivitySaveInstanceState(Bundle outState) {
    }
}
