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

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Analytics tracker adapter for Adjust: forwards configured events as their Adjust event tokens,
 * revenue, the install referrer and the custom user id.
 */
public class ProviderAdjust extends AnalyticsProviderAdapter {
    private String KEY;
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
        KEY = providerJsonObject.optString("@key", null);
        putProviderEvents(providerJsonObject, providerEvent);
        if (TextUtils.isEmpty(KEY)) {
            Log.i("HIVE", "Adjust tracker.key empty ");
            return false;
        }
        String environment = ConfigurationImpl.getInstance().getZone() == Configuration.ZoneType.REAL
                ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
        Adjust.onCreate(new AdjustConfig(Configuration.getContext(), KEY, environment));
        return true;
    }

    @Override
    public void sendEvent(String eventName) {
        String token = providerEvent.get(eventName);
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
        event.setRevenue(revenue.getPriceDouble(), revenue.currency);
        event.setOrderId(revenue.refId);
        Adjust.trackEvent(event);
    }

    @Override
    public void onReferrerReceive(Context context, Intent intent) {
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
        Adjust.setEnabled(false);
    }

    @Override
    void setCustomId(String customId) {
        if (isEnable == null || !isEnable) {
            return;
        }
        Adjust.addSessionCallbackParameter("customer_user_id", customId);
    }

    /**
     * Reads a provider's events element of hive_config.xml (one event or many) into the map of SDK
     * event names to the tracker's names, skipping entries without both.
     */
    static void putProviderEvents(JSONObject provider, Map<String, String> events) {
        JSONObject eventsSet = provider.optJSONObject("events");
        Object event = eventsSet == null ? null : eventsSet.opt("event");
        JSONArray list = event instanceof JSONArray ? (JSONArray) event : new JSONArray().put(event);
        for (int index = 0; index < list.length(); index++) {
            JSONObject eventJson = list.optJSONObject(index);
            String name = eventJson == null ? "" : eventJson.optString("@name");
            String value = eventJson == null ? "" : eventJson.optString("@value");
            if (name.length() > 0 && value.length() > 0) {
                events.put(name, value);
            }
        }
    }
}
