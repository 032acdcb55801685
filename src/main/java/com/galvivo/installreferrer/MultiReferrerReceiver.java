/*
 * Receives the Play Store install-referrer broadcast, hands the intent to AnalyticsImpl, and
 * forwards the referrer string to ReferrerService.
 */
package com.galvivo.installreferrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galvivo.Configuration;
import com.galvivo.impl.AnalyticsImpl;

/**
 * Google play store referrer data를 처리 위한 Receiver
 */
@Deprecated
public class MultiReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Hive", "MultiReferrerReceiver.onReceive() called");

        String action = intent.getAction();
        String referrer = intent.getStringExtra("referrer");

        // Any other broadcast action is ignored before any state is touched.
        if (!TextUtils.equals("com.android.vending.INSTALL_REFERRER", action)) {
            return;
        }

        if (Configuration.getContext() == null) {
            Configuration.setContext(context);
        }

        AnalyticsImpl.getInstance().onReferrerReceive(context, intent);

        // An absent or empty referrer is replaced with "google", so the service always receives a
        // non-empty value from here.
        if (TextUtils.isEmpty(referrer))
            referrer = "google";

        Log.i("Hive", "MultiReferrerReceiver.onReceive() referrer data : " + referrer);

        Intent referrerIntent = new Intent(context, ReferrerService.class);
        referrerIntent.putExtra("referrer", referrer);
        // From Android O, a background app must use startForegroundService, which requires
        // ReferrerService to call startForeground; it does so in its onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(referrerIntent);
        } else {
            context.startService(referrerIntent);
        }
    }
}
