package com.galvivo.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvivo.impl.push.BaseRemotePush;
import com.galvivo.impl.push.fcm.FCM;

/**
 * Push 관련 기능 구현부
 */
public class PushImpl {
    private static final PushImpl pushImpl = new PushImpl();

    private BaseRemotePush remotePush;
    private String initializedVid;

    private PushImpl() {
    }

    public static PushImpl getInstance() {
        return pushImpl;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        remotePush = new FCM(activity.getApplicationContext(), RemotePushType.FCM);
        initializedVid = null;
    }

    public void onResume(Activity activity) {
    }

    /**
     * Runs after AuthV4Impl.onStart: the first start after a sign-in (the host comes back from the
     * sign-in's activity) registers push once for the signed-in vid.
     */
    public void onStart(Activity activity) {
        AuthV4Impl.AccountV4 account = AuthV4Impl.getAccountV4();
        if (remotePush == null || TextUtils.isEmpty(account.vid) || account.vid.equals(initializedVid)) {
            return;
        }
        initializedVid = account.vid;
        // The host's own sender ids: <provider name="FCM" senderIds="id,id"/> in hive_config.xml.
        String senderIds = ConfigurationImpl.getInstance().getProviderFromHiveConfig("FCM").optString("@senderIds");
        remotePush.initialize(TextUtils.isEmpty(senderIds) ? null : senderIds.split(","), account);
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public enum RemotePushType {
        FCM
    }
}
