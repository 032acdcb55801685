package com.galvivo.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Push 관련 기능 구현부
 */
public class PushImpl {
    private static final PushImpl pushImpl = new PushImpl();

    private PushImpl() {
    }

    public static PushImpl getInstance() {
        return pushImpl;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onResume(Activity activity) {
    }

    public void onStart(Activity activity) {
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
