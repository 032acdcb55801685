package com.galvivo.impl.analytics;

import android.content.Context;
import android.content.Intent;

import com.galvivo.impl.AnalyticsImpl;

/**
 * Analytics tracker adapter for Adjust.
 */
public class ProviderAdjust extends AnalyticsProviderAdapter {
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
        return false;
    }

    @Override
    public void sendEvent(String eventName) {
    }

    @Override
    public void sendRevenueEvent(String eventName, AnalyticsImpl.AnalyticsRevenue revenue) {
    }

    @Override
    public void onReferrerReceive(Context context, Intent intent) {
    }
}
