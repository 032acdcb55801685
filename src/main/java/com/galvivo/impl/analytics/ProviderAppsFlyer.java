/*
 * Connects the shared analytics interface to the AppsFlyer library as a lazily created singleton.
 * init reads the developer key and the event-name mapping from this provider's configuration, then
 * starts the library with a conversion listener. It gives up if the key is missing, and it must
 * run before events are useful because it fills providerEvent. Custom events are sent under their
 * mapped names, and revenue is always sent as af_purchase with its details in the value map. The
 * customer user id is set or cleared through setCustomId, and install referral intents are handed
 * to the library's receiver.
 */
package com.galvivo.impl.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.SingleInstallBroadcastReceiver;
import com.galvivo.Configuration;
import com.galvivo.impl.AnalyticsImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProviderAppsFlyer extends AnalyticsProviderAdapter {

    private String KEY;
    private static final String KEY_events = "events";
    private static final String KEY_event = "event";
    private static final String KEY_name = "@name";
    private static final String KEY_value = "@value";
    private static final String KEY_key = "@key";
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile ProviderAppsFlyer providerAppsFlyer = null;

    public ProviderAppsFlyer(AnalyticsProviderType providerType) {
        super(providerType);
    }

    public static ProviderAppsFlyer getInstance() {
        if (providerAppsFlyer == null) {
            synchronized (ProviderAppsFlyer.class) {
                if (providerAppsFlyer == null) {
                    providerAppsFlyer = new ProviderAppsFlyer(AnalyticsProviderAdapter.AnalyticsProviderType.APPSFLYER);
                }
            }
        }
        return providerAppsFlyer;
    }

    @Override
    public boolean init() {
        // Runs first because it loads KEY, which the next check needs.
        setProviderEventData();
        if (TextUtils.isEmpty(KEY)) {
            Log.i("HIVE", "AppsFlyer tracker.key empty ");
            return false;
        }

        Context context = Configuration.getContext();
        AppsFlyerConversionListener conversionDataListener =
                new AppsFlyerConversionListener() {
                    @Override
                    public void onConversionDataSuccess(Map<String, Object> conversionData) {
                        for (String attrName : conversionData.keySet()) {
                        }
                    }

                    @Override
                    public void onConversionDataFail(String errorMessage) {
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> attributionData) {
                        for (String attrName : attributionData.keySet()) {
                        }
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                    }
                };
        AppsFlyerLib.getInstance().init(KEY, conversionDataListener, context.getApplicationContext());
        // The configured context must be an Activity, or this cast throws ClassCastException.
        AppsFlyerLib.getInstance().startTracking(((Activity) context).getApplication());
        AppsFlyerLib.getInstance().trackEvent(context, null, null);
        return true;
    }

    @Override
    public void sendEvent(String eventName) {
        // A null flag is treated as disabled.
        if (isEnable == null || !isEnable) {
            return;
        }
        if (providerEvent == null) {
            return;
        }
        String afEvent = providerEvent.get(eventName);
        // SDK event names with no configured mapping are dropped silently.
        if (afEvent == null) {
            return;
        }
        Context context = Configuration.getContext();
        // Custom events carry an empty value map.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(context, afEvent, eventValue);
    }

    @Override
    public void onReferrerReceive(Context context, Intent intent) {
        // Passes the referral intent to a new receiver instance on each call.
        new SingleInstallBroadcastReceiver().onReceive(context, intent);
    }

    @Override
    public void sendRevenueEvent(String eventName, AnalyticsImpl.AnalyticsRevenue revenue) {
        if (isEnable == null || !isEnable) {
            return;
        }
        Context context = Configuration.getContext();

        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Maps revenue fields onto the library's purchase keys; the eventName argument does not
        // pick the event name.
        eventValue.put("af_revenue", revenue.getPriceDouble());
        eventValue.put("af_currency", revenue.currency);
        eventValue.put("af_quantity", revenue.itemCount);
        eventValue.put("af_content", revenue.description);
        eventValue.put("af_receipt_id", revenue.refId);
        eventValue.put("custsom_product_id", revenue.pid);
        eventValue.put("af_content_type", revenue.title);
        AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
    }

    @Override
    public void setCustomId(String customId) {
        if (isEnable == null || !isEnable) {
            return;
        }
        // A null or empty id clears the customer user id.
        if (!TextUtils.isEmpty(customId)) {
            AppsFlyerLib.getInstance().setCustomerUserId(customId);
        } else {
            AppsFlyerLib.getInstance().setCustomerUserId(null);
        }
    }

    private void setProviderEventData() {
        // Null when the attribute is absent, which makes init stop early.
        KEY = providerJsonObject.optString(KEY_key, null);

        JSONObject events_set = providerJsonObject.optJSONObject(KEY_events);
        if (events_set == null) {
            return;
        }
        // The events element holds either an array or a single object; a single object is wrapped
        // so the loop handles both.
        JSONArray events = events_set.optJSONArray(KEY_event);
        if (events == null) {
            if (events_set.has(KEY_event)) {
                JSONObject event = events_set.optJSONObject(KEY_event);
                events = new JSONArray();
                events.put(event);
            } else {
                return;
            }
        }
        for (int index = 0; index < events.length(); index++) {
            JSONObject eventJson = events.optJSONObject(index);

            String eventName = eventJson.optString(KEY_name, null);
            String categoryName = eventJson.optString(KEY_value, null);
            // Entries missing either the name or the value, or with either empty, are skipped.
            if (eventName == null || categoryName == null || eventName.length() == 0 || categoryName.length() == 0) {
                //이벤트 혹은 값이 없는 경우는 패스.
                continue;
            }
            providerEvent.put(eventName, categoryName);
        }
    }
}
