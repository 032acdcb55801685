package com.galvivo.base;

import com.galvivo.impl.ConfigurationImpl;

/**
 * Every back-end address of the SDK: the server address that hive_config.xml gives for the current
 * zone, plus the endpoint's path.
 */
public class UrlManager {

    public enum UrlKeys {
        ADULT_CONFIRM("/auth/adult_confirm"),
        ANALYTICS_LOG("/analytics/log"),
        AUTH_REFERRER("/auth/referrer"),
        CCU_ACTIVATE("/ccu/activate"),
        CCU_STANDBY("/ccu/standby"),
        MEMBERSHIP("/membership");

        private final String path;

        UrlKeys(String path) {
            this.path = path;
        }
    }

    private static final UrlManager instance = new UrlManager();

    public static UrlManager getInstance() {
        return instance;
    }

    public String getUrl(UrlKeys key) {
        return ConfigurationImpl.getInstance().getServerUrl() + key.path;
    }
}
