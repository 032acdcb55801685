/*
 * Common base for third-party attribution trackers, with static methods that pass SDK calls to
 * every registered tracker. Constructing an adapter loads its section of the app configuration and
 * puts the instance into a shared map keyed by tracker type. getInstance returns a tracker's
 * singleton only when that tracker's library class can be loaded, so building a tracker through
 * getInstance also registers it. The broadcast methods walk that map, so only trackers created so
 * far receive events, revenue, lifecycle calls, the age flag and custom ids. Each adapter carries
 * an enable flag that its subclass checks before sending.
 */
package com.galvivo.impl.analytics;

import android.content.Context;
import android.content.Intent;

import com.galvivo.impl.AnalyticsImpl;
import com.galvivo.impl.ConfigurationImpl;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AnalyticsProviderAdapter {

    /**
     * Filled only by the constructor and never emptied; as a HashMap it iterates in no fixed
     * order.
     */
    private static Map<AnalyticsProviderType, AnalyticsProviderAdapter> providerMap = new HashMap<AnalyticsProviderType, AnalyticsProviderAdapter>();

    /**
     * Maps an SDK event name to the tracker's own event name; it starts empty.
     */
    protected Map<String, String> providerEvent;
    /**
     * This provider's configuration section, read once when the adapter is constructed.
     */
    protected JSONObject providerJsonObject;
    /**
     * Starts true; setEnableProvider changes it, and subclasses skip sending when it is null or
     * false.
     */
    protected Boolean isEnable;
    private final AnalyticsProviderType providerType;

    protected JSONObject getProviderFromHiveConfig() {
        // Looked up by the type's display value, such as "AppsFlyer".
        return ConfigurationImpl.getInstance().getProviderFromHiveConfig(providerType.getValue());
    }

    public AnalyticsProviderAdapter(AnalyticsProviderType providerType) {
        this.providerType = providerType;
        providerJsonObject = getProviderFromHiveConfig();
        providerEvent = new HashMap<String, String>();
        isEnable = true;
        // Registration happens here, so a tracker is reachable by the broadcasts even if its init
        // later returns false.
        providerMap.put(this.providerType, this);
    }

    /**
     * Only reports whether the class can be loaded.
     */
    protected static boolean findClassForName(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public abstract boolean init();

    /**
     * Send custom event
     *
     * @param eventName event name
     */
    public abstract void sendEvent(final String eventName);

    /**
     * Send revenue
     *
     * @param eventName event name
     * @param revenue   revenue.
     */
    public abstract void sendRevenueEvent(final String eventName, final AnalyticsImpl.AnalyticsRevenue revenue);

    public abstract void onReferrerReceive(Context context, Intent intent);

    public void onResume() {
    }

    public void onPause() {
    }

    public enum AnalyticsProviderType {
        SINGULAR("Singular"),
        ADJUST("Adjust"),
        APPSFLYER("AppsFlyer"),
        ;

        private String value;

        AnalyticsProviderType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Returns null when the tracker's library class is absent; otherwise returns the subclass
     * singleton, creating it on first use.
     */
    public static AnalyticsProviderAdapter getInstance(AnalyticsProviderType providerType) {
        switch (providerType) {
            case SINGULAR:
                if (findClassForName("com.singular.sdk.Singular")) {
                    return ProviderSingular.getInstance();
                }
                break;

            case ADJUST:
                if (findClassForName("com.adjust.sdk.Adjust")) {
                    return ProviderAdjust.getInstance();
                }
                break;
            case APPSFLYER:
                if (findClassForName("com.appsflyer.AppsFlyerLib")) {
                    return ProviderAppsFlyer.getInstance();
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Tried in declaration order, SINGULAR, ADJUST, APPSFLYER; the result of init is ignored.
     */
    public static void initializeProviders() {
        for (AnalyticsProviderType providerType : AnalyticsProviderType.values()) {
            AnalyticsProviderAdapter provider = getInstance(providerType);
            if (provider != null) {
                provider.init();
            }
        }
    }

    public static void setEnableProvider(String type, Boolean enable) {
        // The name is matched after upper-casing, so "appsflyer" finds APPSFLYER; an unknown name
        // makes valueOf throw IllegalArgumentException, and an unregistered type is ignored.
        AnalyticsProviderAdapter provider = providerMap.get(AnalyticsProviderType.valueOf(type.toUpperCase(Locale.US)));
        if (provider != null) {
            provider.isEnable = enable;
        }
    }

    public static void sendEvents(final String eventName) {
        for (AnalyticsProviderType key : providerMap.keySet()) {
            providerMap.get(key).sendEvent(eventName);
        }
    }

    public static void onReferrerReceives(Context context, Intent intent) {
        // Unlike the other broadcasts, this goes through getInstance and can therefore create and
        // register trackers not yet built.
        for (AnalyticsProviderType providerType : AnalyticsProviderType.values()) {
            AnalyticsProviderAdapter provider = getInstance(providerType);
            if (provider != null) {
                provider.onReferrerReceive(context, intent);
            }
        }
    }

    public static void sendRevenueEvents(final String eventName, final AnalyticsImpl.AnalyticsRevenue revenue) {
        for (AnalyticsProviderType key : providerMap.keySet()) {
            providerMap.get(key).sendRevenueEvent(eventName, revenue);
        }
    }

    public static void onResumed() {
        for (AnalyticsProviderType key : providerMap.keySet()) {
            providerMap.get(key).onResume();
        }
    }

    public static void onPaused() {
        for (AnalyticsProviderType key : providerMap.keySet()) {
            providerMap.get(key).onPause();
        }
    }

    public static void setAgeGateUnder13() {
        for (AnalyticsProviderType key : providerMap.keySet()) {
            providerMap.get(key).trackUnder13();
        }
    }

    public static void setCustomUserID(String customId) {
        for (AnalyticsProviderType key : providerMap.keySet()) {
            providerMap.get(key).setCustomId(customId);
        }
    }

    /**
     * A no-op unless a subclass overrides it.
     */
    void trackUnder13() {
    }

    void setCustomId(String customId) {
    }

    /**
     * Reads the provider's events element of hive_config.xml (one event or many) into providerEvent,
     * SDK event name to the tracker's name, skipping entries without both.
     */
    protected void putProviderEvents() {
        // A single event object is wrapped into a one-element array. A missing section yields an
        // array holding null, whose entry is skipped because both strings come out empty.
        JSONObject eventsSet = providerJsonObject.optJSONObject("events");
        Object event = eventsSet == null ? null : eventsSet.opt("event");
        JSONArray list = event instanceof JSONArray ? (JSONArray) event : new JSONArray().put(event);
        for (int index = 0; index < list.length(); index++) {
            JSONObject eventJson = list.optJSONObject(index);
            String name = eventJson == null ? "" : eventJson.optString("@name");
            String value = eventJson == null ? "" : eventJson.optString("@value");
            if (name.length() > 0 && value.length() > 0) {
                providerEvent.put(name, value);
            }
        }
    }
}
