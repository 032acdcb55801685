/*
 * Singleton adapter that starts the Adjust SDK from the provider's JSON entry and forwards
 * tracking calls to it. init reads the "@key" value and runs putProviderEvents before it checks
 * the key, so the event-name table is filled even when init returns false. After that, each event,
 * revenue and custom-id call checks the Boolean isEnable flag and, for events, the name's token in
 * providerEvent. A call whose event name has no token is dropped.
 */
package com.galvivo.impl.analytics;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.galvivo.Configuration;
import com.galvivo.impl.AnalyticsImpl;
import com.galvivo.impl.ConfigurationImpl;


/**
 * Analytics tracker adapter for Adjust: forwards configured events as their Adjust event tokens,
 * revenue, the install referrer and the custom user id.
 */
public class ProviderAdjust extends AnalyticsProviderAdapter {
    private String KEY;
    /**
     * Double-checked locking: volatile makes the instance fully built before another thread can
     * see it as non-null.
     */
    private static volatile ProviderAdjust providerAdjust = null;

    private ProviderAdjust() {
        super(AnalyticsProviderType.ADJUST);
    }

    public static ProviderAdjust getInstance() {
        if (providerAdjust == null) {
            synchronized (ProviderAdjust.class) {
                if (providerAdjust == null) {
                    providerAdjust = new ProviderAdjust();
                }
            }
        }
        return providerAdjust;
    }

    @Override
    public boolean init() {
        // optString with a null fallback gives null when "@key" is missing, and TextUtils.isEmpty
        // then rejects both null and "".
        KEY = providerJsonObject.optString("@key", null);
        putProviderEvents();
        if (TextUtils.isEmpty(KEY)) {
            Log.i("HIVE", "Adjust tracker.key empty ");
            return false;
        }
        // Only the REAL zone reports to Adjust's production environment; every other zone goes to
        // the sandbox.
        String environment = ConfigurationImpl.getInstance().getZone() == Configuration.ZoneType.REAL
                ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
        Adjust.onCreate(new AdjustConfig(Configuration.getContext(), KEY, environment));
        return true;
    }

    @Override
    public void sendEvent(String eventName) {
        String token = providerEvent.get(eventName);
        // isEnable is a Boolean, so null counts as disabled, the same as false.
        if (isEnable == null || !isEnable || token == null) {
            return;
        }
        Adjust.trackEvent(new AdjustEvent(token));
    }

    @Override
    public void sendRevenueEvent(String eventName, AnalyticsImpl.AnalyticsRevenue revenue) {
        String token = providerEvent.get(eventName);
        if (isEnable == null || !isEnable || token == null) {
            return;
        }
        AdjustEvent event = new AdjustEvent(token);
        // The revenue's refId becomes the Adjust order id.
        event.setRevenue(revenue.getPriceDouble(), revenue.currency);
        event.setOrderId(revenue.refId);
        Adjust.trackEvent(event);
    }

    @Override
    public void onReferrerReceive(Context context, Intent intent) {
        // getStringExtra gives null when the intent has no "referrer" extra, and that null is
        // passed on to Adjust.
        Adjust.setReferrer(intent.getStringExtra("referrer"), context);
    }

    @Override
    public void onResume() {
        Adjust.onResume();
    }

    @Override
    public void onPause() {
        Adjust.onPause();
    }

    @Override
    void trackUnder13() {
        // Turns Adjust off entirely, whatever isEnable says.
        Adjust.setEnabled(false);
    }

    @Override
    void setCustomId(String customId) {
        if (isEnable == null || !isEnable) {
            return;
        }
        // The id goes out as the session callback parameter "customer_user_id".
        Adjust.addSessionCallbackParameter("customer_user_id", customId);
    }
}
