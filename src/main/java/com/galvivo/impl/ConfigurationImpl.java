/*
 * Loads the SDK's settings from a raw XML resource into a JSON tree, then copies its common,
 * server and social sections into fields that getters and setters expose. getInstance creates the
 * shared object and reads the file the first time a context is available. Later calls through it
 * never read the file again, even if that read failed. readElement builds the tree that toMap,
 * list and getProviderFromHiveConfig walk, and most setters only replace a field in memory.
 * getPermissionViewData builds a permission notice in a chosen language from string resources and
 * the permissions the app requests.
 */
package com.galvivo.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.galvivo.Configuration;
import com.galvivo.Const;
import com.galvivo.PermissionView;
import com.td.hardlevelling.resources.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's settings. They come from the host's res/raw/hive_config.xml, read into JSON (attributes
 * as "@name", child elements by tag, repeated ones as arrays), and the setters change them at run
 * time.
 */
public class ConfigurationImpl {

    private static ConfigurationImpl instance;

    /**
     * Set before the first read, so getInstance reads a missing or broken file at most once.
     */
    private boolean parseAttempted = false;
    /**
     * Starts empty, so toMap and getProviderFromHiveConfig work before or without a read; a read
     * that parses replaces it whole.
     */
    private JSONObject config = new JSONObject();

    private String appId;
    private long appIndex;
    private Configuration.ZoneType zone = Configuration.ZoneType.REAL;
    /**
     * Keyed by the zone's value string; getServerUrl and setServerUrl both use the current zone.
     */
    private final Map<String, String> serverUrls = new HashMap<>();
    private String serverId = "";
    private String hiveLanguage;
    /**
     * Boxed, so setUseLog can store null and getUseLog hands it back.
     */
    private Boolean useLog = false;
    private boolean ageGateU13 = false;
    private Map<Configuration.HIVEPermissionType, Object> permissions = new HashMap<>();
    private String company;
    private int companyIndex;
    private String channel;
    private String market;
    private String hiveCountry;
    private String referenceSDKVersion = Const.HIVE_SDK_VERSION;
    /**
     * These defaults are also the fallback during a read: a missing attribute keeps the current
     * value, which is 8 unless a setter changed it.
     */
    private int httpConnectTimeout = 8;
    private int httpReadTimeout = 8;
    private int maxGameLogSize = 50;
    private JSONArray trackers = new JSONArray();
    private String qqAppId;
    private String vkAppId;
    private String wechatAppId;
    private String wechatAppSecret;
    private String wechatPaymentKey;
    private int systemUI;
    private boolean exitEventEnabled;
    private List<String> facebookPermissions = new ArrayList<>();
    private int analyticsSendLimit = 5;
    private int analyticsQueueLimit = 50;
    private float analyticsSendCycleSeconds = 5;
    private boolean hivePermissionViewOn = true;

    /**
     * Public, so other instances can be made, but only the one from getInstance is filled from the
     * file automatically.
     */
    public ConfigurationImpl() {
    }

    /** The shared settings, read from hive_config.xml once a context is there to read it with. */
    public static synchronized ConfigurationImpl getInstance() {
        // Creation and the first read both run under the class lock, so concurrent first calls
        // read the file once.
        if (instance == null) {
            instance = new ConfigurationImpl();
        }
        // Without a context, the read is put off to a later call rather than marked as tried.
        if (!instance.parseAttempted && Configuration.getContext() != null) {
            instance.parseAttempted = true;
            instance.parseXmlConfigurationFile();
        }
        return instance;
    }

    /** Reads hive_config.xml; false when there is no context or the file cannot be read. */
    public boolean parseXmlConfigurationFile() {
        Context context = Configuration.getContext();
        if (context == null) {
            return false;
        }
        // try-with-resources closes the stream; any parse error returns false and leaves config
        // and every field as they were, since config is assigned only after readElement returns.
        try (InputStream in = context.getResources().openRawResource(R.raw.hive_config)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Moves to the root's start tag, the position readElement needs to start from.
            parser.nextTag();
            config = readElement(parser);
        } catch (Exception e) {
            return false;
        }
        JSONObject common = config.optJSONObject("commonConfiguration");
        // A file without commonConfiguration still sets every common field, each to its default.
        if (common == null) {
            common = new JSONObject();
        }
        // These fallbacks overwrite values set earlier through setters, e.g. a setAppId made
        // before the read is lost if the file has no appId attribute.
        appId = common.optString("@appId", null);
        appIndex = common.optLong("@appIndex", 0);
        zone = Configuration.ZoneType.getEnum(common.optString("@zone", "real"));
        serverId = common.optString("@serverId", "");
        useLog = common.optBoolean("@useLog", false);
        ageGateU13 = common.optBoolean("@ageGateU13", false);
        company = common.optString("@company", null);
        companyIndex = common.optInt("@companyIndex", 0);
        channel = common.optString("@channel", null);
        market = common.optString("@market", null);
        hiveCountry = common.optString("@hiveCountry", Locale.getDefault().getCountry());
        referenceSDKVersion = common.optString("@referenceSDKVersion", Const.HIVE_SDK_VERSION);
        // These fall back to the field's current value, so a value set earlier survives when the
        // attribute is absent.
        httpConnectTimeout = common.optInt("@httpConnectTimeout", httpConnectTimeout);
        httpReadTimeout = common.optInt("@httpReadTimeout", httpReadTimeout);
        maxGameLogSize = common.optInt("@maxGameLogSize", maxGameLogSize);
        analyticsSendLimit = common.optInt("@analyticsSendLimit", analyticsSendLimit);
        analyticsQueueLimit = common.optInt("@analyticsQueueLimit", analyticsQueueLimit);
        analyticsSendCycleSeconds = (float) common.optDouble("@analyticsSendCycleSeconds", analyticsSendCycleSeconds);
        systemUI = common.optInt("@systemUI", 0);
        exitEventEnabled = common.optBoolean("@exitEventEnabled", false);
        // Goes through setHiveLanguage so an unknown code falls back the same way as a run-time
        // change.
        setHiveLanguage(common.optString("@hiveLanguage", Locale.getDefault().getLanguage()), false);

        // The first server per zone wins, and entries already in the map are kept, so a
        // setServerUrl made before the read survives; two servers with zone "real" keep the first
        // url, and a server without a zone goes under "".
        for (JSONObject server : list(config.optJSONObject("servers"), "server")) {
            if (!serverUrls.containsKey(server.optString("@zone"))) {
                serverUrls.put(server.optString("@zone"), server.optString("@url"));
            }
        }
        JSONObject social = config.optJSONObject("socialConfiguration");
        // Without socialConfiguration these fields keep their values, which are null unless set.
        if (social != null) {
            qqAppId = social.optString("@qqAppId", null);
            vkAppId = social.optString("@vkAppId", null);
            wechatAppId = social.optString("@wechatAppId", null);
            wechatAppSecret = social.optString("@wechatAppSecret", null);
            wechatPaymentKey = social.optString("@wechatPaymentKey", null);
            String facebook = social.optString("@facebookPermissions", "");
            // Split on commas without trimming, e.g. "email, user_friends" gives "email" and "
            // user_friends"; an empty attribute gives an empty list.
            facebookPermissions = facebook.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(facebook.split(",")));
        }
        return true;
    }

    /**
     * Expects the parser on a START_TAG and returns when it reaches that element's END_TAG,
     * recursing for each child; text, comments and other events are skipped, so element text is
     * not kept.
     */
    private static JSONObject readElement(XmlPullParser parser) throws Exception {
        JSONObject element = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.put("@" + parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // The recursive call consumes the child up to its END_TAG, so this loop resumes at the
            // next sibling.
            JSONObject child = readElement(parser);
            Object existing = element.opt(name);
            // A repeated tag becomes an array: the second server element wraps the first one and
            // itself in a JSONArray, and a third is appended to it.
            if (existing instanceof JSONArray) {
                ((JSONArray) existing).put(child);
            } else if (existing != null) {
                element.put(name, new JSONArray().put(existing).put(child));
            } else {
                element.put(name, child);
            }
        }
        return element;
    }

    /** The children of a parent under one tag name, one or many. */
    private static List<JSONObject> list(JSONObject parent, String tag) {
        // Hides whether readElement stored one child as an object or several as an array; a null
        // parent or an absent tag gives an empty list.
        List<JSONObject> result = new ArrayList<>();
        Object value = parent == null ? null : parent.opt(tag);
        if (value instanceof JSONObject) {
            result.add((JSONObject) value);
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                result.add(((JSONArray) value).optJSONObject(i));
            }
        }
        return result;
    }

    /** What hive_config.xml holds, as nested maps and lists. */
    public Map<String, Object> toMap() {
        return toMap(config);
    }

    /**
     * Keys keep the @ prefix of attributes; values are attribute strings, nested maps or lists.
     */
    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toValue(((JSONArray) value).opt(i)));
            }
            return list;
        }
        return value;
    }

    /** The provider's element of hive_config.xml by its name attribute, any case; empty when absent. */
    public JSONObject getProviderFromHiveConfig(String providerName) {
        // The first match wins; a null name matches nothing, since equalsIgnoreCase(null) is
        // false.
        for (JSONObject provider : list(config.optJSONObject("providers"), "provider")) {
            if (provider.optString("@name").equalsIgnoreCase(providerName)) {
                return provider;
            }
        }
        // A new empty object instead of null, so callers can read optional fields from it
        // directly.
        return new JSONObject();
    }

    /** The back-end address for the current zone. */
    public String getServerUrl() {
        // Null when no server was listed or set for the current zone; after setZone, the lookup
        // uses the new zone's entry.
        return serverUrls.get(zone.getValue());
    }

    /** Points the current zone at another back-end address, such as a server on this machine. */
    public void setServerUrl(String url) {
        // Replaces only the current zone's entry, and other zones keep theirs.
        serverUrls.put(zone.getValue(), url);
    }

    public PermissionView.PermissionViewData getPermissionViewData(Configuration.HIVELanguage language) {
        // Configuration.getContext must be non-null here, because it is dereferenced at once.
        Context base = Configuration.getContext();
        // A copy of the app's configuration with only the locale changed, so strings resolve in
        // the requested language without altering the app's own resources.
        android.content.res.Configuration localeConfig = new android.content.res.Configuration(base.getResources().getConfiguration());
        localeConfig.setLocale(Locale.forLanguageTag(language.getValue()));
        Context context = base.createConfigurationContext(localeConfig);

        PermissionView.PermissionViewData data = new PermissionView.PermissionViewData();
        data.title = context.getString(R.string.hive_permission_ui_title);
        data.okButton = context.getString(R.string.hive_permission_ui_ok);
        data.commons.add(new PermissionView.PermissionViewUnitData(context.getString(R.string.hive_permission_common_title), context.getString(R.string.hive_permission_common_desc)));

        List<String> requested = new ArrayList<>();
        try {
            // Reads the permissions the app requests; a missing package leaves the list empty, so
            // only the common entry is shown.
            String[] names = base.getPackageManager().getPackageInfo(base.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (names != null) {
                requested = Arrays.asList(names);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Each group is added at most once, in table order, because break stops after the first
        // requested name; e.g. an app requesting both location permissions gets one location
        // entry.
        for (Object[] group : PERMISSION_GROUPS) {
            for (int i = 2; i < group.length; i++) {
                if (requested.contains("android.permission." + group[i])) {
                    data.permissions.add(new PermissionView.PermissionViewUnitData(context.getString((Integer) group[0]), context.getString((Integer) group[1])));
                    break;
                }
            }
        }
        return data;
    }

    /** Each notice entry: its title and description, then the permissions it covers. */
    private static final Object[][] PERMISSION_GROUPS = {
            {R.string.hive_permission_location_title, R.string.hive_permission_location_desc, "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION"},
            {R.string.hive_permission_camera_title, R.string.hive_permission_camera_desc, "CAMERA"},
            {R.string.hive_permission_microphone_title, R.string.hive_permission_microphone_desc, "RECORD_AUDIO"},
            {R.string.hive_permission_contacts_title, R.string.hive_permission_contacts_desc, "READ_CONTACTS", "WRITE_CONTACTS", "GET_ACCOUNTS"},
            {R.string.hive_permission_phone_title, R.string.hive_permission_phone_desc, "READ_PHONE_STATE", "CALL_PHONE"},
            {R.string.hive_permission_sms_title, R.string.hive_permission_sms_desc, "SEND_SMS", "RECEIVE_SMS", "READ_SMS"},
            {R.string.hive_permission_calendar_title, R.string.hive_permission_calendar_desc, "READ_CALENDAR", "WRITE_CALENDAR"},
            {R.string.hive_permission_storage_title, R.string.hive_permission_storage_desc, "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE"},
            {R.string.hive_permission_sensors_title, R.string.hive_permission_sensors_desc, "BODY_SENSORS"},
    };

    /**
     * Applies a language code of Configuration.HIVELanguage, any case; any other code applies the
     * device's language when supported, else English. Returns the applied code.
     */
    public String setHiveLanguage(String language, boolean isGameLanguage) {
        // Tries the given code, then the device language, then English; the stored value is the
        // enum's own value, so input in another case is stored in the enum's case.
        Configuration.HIVELanguage applied = matchLanguage(language);
        if (applied == null) {
            applied = matchLanguage(Locale.getDefault().getLanguage());
        }
        hiveLanguage = (applied != null ? applied : Configuration.HIVELanguage.HIVELanguageEN).getValue();
        return hiveLanguage;
    }

    /** The HIVELanguage of a code, any case, or null. */
    static Configuration.HIVELanguage matchLanguage(String language) {
        // Scans in enum declaration order and returns the first value whose code equals the input,
        // ignoring case.
        for (Configuration.HIVELanguage hiveLang : Configuration.HIVELanguage.values()) {
            if (hiveLang.getValue().equalsIgnoreCase(language)) {
                return hiveLang;
            }
        }
        return null;
    }

    public String getHiveLanguage() { return hiveLanguage; }
    public String getReferenceSDKVersion() { return referenceSDKVersion; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public long getAppIndex() { return appIndex; }
    public Configuration.ZoneType getZone() { return zone; }
    public void setZone(Configuration.ZoneType zone) { this.zone = zone; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    /**
     * May be null after setUseLog(null).
     */
    public Boolean getUseLog() { return useLog; }
    public void setUseLog(Boolean useLog) { this.useLog = useLog; }
    public boolean getAgeGateU13() { return ageGateU13; }

    /** Turning the age gate on also tells the trackers. */
    public void setAgeGateU13(boolean ageGateU13) {
        this.ageGateU13 = ageGateU13;
        // Only turning it on reaches AnalyticsImpl; setting it to false changes the field alone.
        if (ageGateU13) {
            AnalyticsImpl.getInstance().setAgeGateU13();
        }
    }

    /**
     * Returns the live map, so changes made through it are seen here; setPermissions replaces it
     * by reference.
     */
    public Map<Configuration.HIVEPermissionType, Object> getPermissions() { return permissions; }
    public void setPermissions(Map<Configuration.HIVEPermissionType, Object> permissions) { this.permissions = permissions; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public int getCompanyIndex() { return companyIndex; }
    public void setCompanyIndex(int companyIndex) { this.companyIndex = companyIndex; }
    public String getChannel() { return channel; }
    public String getMarket() { return market; }
    public String getHiveCountry() { return hiveCountry; }
    public int getHttpConnectTimeout() { return httpConnectTimeout; }
    public void setHttpConnectTimeout(int timeout) { this.httpConnectTimeout = timeout; }
    public int getHttpReadTimeout() { return httpReadTimeout; }
    public void setHttpReadTimeout(int timeout) { this.httpReadTimeout = timeout; }
    public int getMaxGameLogSize() { return maxGameLogSize; }
    public void setMaxGameLogSize(int size) { this.maxGameLogSize = size; }
    /**
     * Not filled from the XML here: it holds what setTrackers gave, and is empty by default.
     */
    public JSONArray getTrackers() { return trackers; }
    public void setTrackers(JSONArray trackers) { this.trackers = trackers; }
    public String getQQAppId() { return qqAppId; }
    public String getVKAppId() { return vkAppId; }
    public void setVKAppId(String vkAppId) { this.vkAppId = vkAppId; }
    public String getWechatAppId() { return wechatAppId; }
    public String getWechatAppSecret() { return wechatAppSecret; }
    public String getWechatPaymentKey() { return wechatPaymentKey; }
    public int getSystemUI() { return systemUI; }
    public void setSystemUI(int systemUI) { this.systemUI = systemUI; }
    public boolean getExitEventEnabled() { return exitEventEnabled; }
    /**
     * Returns the live list, so a caller's edits change the stored permissions.
     */
    public List<String> getFacebookPermissions() { return facebookPermissions; }
    public void setFacebookPermissions(List<String> permissions) { this.facebookPermissions = permissions; }
    public int getAnalyticsSendLimit() { return analyticsSendLimit; }
    public void setAnalyticsSendLimit(int limit) { this.analyticsSendLimit = limit; }
    public int getAnalyticsQueueLimit() { return analyticsQueueLimit; }
    public void setAnalyticsQueueLimit(int limit) { this.analyticsQueueLimit = limit; }
    public float getAnalyticsSendCycleSeconds() { return analyticsSendCycleSeconds; }
    public void setAnalyticsSendCycleSeconds(float seconds) { this.analyticsSendCycleSeconds = seconds; }
    public void setHivePermissionViewOn(boolean isOn) { this.hivePermissionViewOn = isOn; }
}
