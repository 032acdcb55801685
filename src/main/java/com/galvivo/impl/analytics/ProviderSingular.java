package com.galvivo.impl.analytics;

import android.content.Context;
import android.content.Intent;

import com.galvivo.impl.AnalyticsImpl;

/**
 * Analytics tracker adapter for Singular.
 */
public class ProviderSingular extends AnalyticsProviderAdapter {
    private static volatile ProviderSingular providerSingular = null;

    private ProviderSingular() {
        super(AnalyticsProviderType.SINGULAR);
    }

    public static ProviderSingular getInstance() {
        if (providerSingular == null) {
            synchronized (ProviderSingular.class) {
                if (providerSingular == null) {
                    providerSingular = new ProviderSingular();
                }
            }
        }
        return providerSingular;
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
