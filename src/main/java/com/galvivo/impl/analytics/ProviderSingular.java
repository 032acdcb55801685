/*
 * Singleton adapter that starts the Singular SDK from the provider's "@key" and "@secret" and
 * forwards events, revenue and the custom user id. As with the other trackers, init fills the
 * event table before the key check. Each later call needs isEnable to be true and, for events, a
 * mapped Singular name. Under-13 handling limits data sharing and does not check isEnable.
 */
package com.galvivo.impl.analytics;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galvivo.Configuration;
import com.galvivo.impl.AnalyticsImpl;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

/**
 * Analytics tracker adapter for Singular: forwards configured events under their Singular names,
 * revenue and the custom user id.
 */
public class ProviderSingular extends AnalyticsProviderAdapter {
    private String KEY;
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
        // A missing "@key" gives null, and TextUtils.isEmpty then stops init before Singular is
        // touched.
        KEY = providerJsonObject.optString("@key", null);
        putProviderEvents();
        if (TextUtils.isEmpty(KEY)) {
            Log.i("HIVE", "Singular tracker.key empty ");
            return false;
        }
        // optString without a fallback gives "" when "@secret" is missing, so Singular starts with
        // an empty secret.
        Singular.init(Configuration.getContext(), new SingularConfig(KEY, providerJsonObject.optString("@secret")));
        return true;
    }

    @Override
    public void sendEvent(String eventName) {
        String singularEvent = providerEvent.get(eventName);
        // A null isEnable counts as disabled, and event names with no Singular mapping are dropped
        // silently.
        if (isEnable == null || !isEnable || singularEvent == null) {
            return;
        }
        Singular.event(singularEvent);
    }

    @Override
    public void sendRevenueEvent(String eventName, AnalyticsImpl.AnalyticsRevenue revenue) {
        String singularEvent = providerEvent.get(eventName);
        if (isEnable == null || !isEnable || singularEvent == null) {
            return;
        }
        // Only currency and amount reach Singular; the revenue's refId and pid are not sent.
        Singular.customRevenue(singularEvent, revenue.currency, revenue.getPriceDouble());
    }

    /** Singular reads the install referrer itself. */
    @Override
    public void onReferrerReceive(Context context, Intent intent) {
    }

    @Override
    void trackUnder13() {
        // Limits data sharing rather than stopping tracking, and runs even while the tracker is
        // disabled.
        Singular.limitDataSharing(true);
    }

    @Override
    void setCustomId(String customId) {
        if (isEnable == null || !isEnable) {
            return;
        }
        // Only sent while enabled; an id set while disabled is not stored for later.
        Singular.setCustomUserId(customId);
    }
}
