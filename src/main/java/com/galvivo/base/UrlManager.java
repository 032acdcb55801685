package com.galvivo.base;

import com.galvivo.impl.ConfigurationImpl;

/**
 * Every back-end address of the SDK: the server address that hive_config.xml gives for the current
 * zone, plus the endpoint's path.
 */
public class UrlManager {

    public enum UrlKeys {
        ADULT_CONFIRM("/auth/adult_confirm"),
        CCU_ACTIVATE("/ccu/activate"),
        CCU_STANDBY("/ccu/standby"),
        MEMBERSHIP("/membership"),
        AUTH_INITIALIZE("/auth/initialize"),
        AUTH_LOGIN("/auth/login"),
        AUTH_BIND("/auth/bind"),
        AUTH_MAINTENANCE("/auth/maintenance"),
        AUTH_TERMS("/auth/terms"),
        AUTH_LOGIN_CENTER("/auth/logincenter"),
        HIVE_LOGIN("/auth/hive/login"),
        HIVE_LOGOUT("/auth/hive/logout"),
        SOCIAL_PROFILES("/social/profiles"),
        SOCIAL_PROFILE_SET("/social/profile/set"),
        SOCIAL_FRIENDS("/social/friends"),
        SOCIAL_MESSAGE("/social/message"),
        SOCIAL_INVITATION("/social/invitation"),
        SOCIAL_BADGE("/social/badge"),
        SOCIAL_DIALOG("/social/dialog");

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
