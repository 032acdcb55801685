package com.galvivo.base;

import android.app.Activity;
import android.content.Intent;

/** The SDK's remote logger, told of each resumed activity and each new intent. */
public class HiveRemoteLoggerV2 {

    private static final HiveRemoteLoggerV2 instance = new HiveRemoteLoggerV2();

    public static HiveRemoteLoggerV2 getInstance() {
        return instance;
    }

    public void onResume(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }
}
