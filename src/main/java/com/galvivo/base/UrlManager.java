/*
 * Builds each endpoint address at call time by appending a fixed path to ConfigurationImpl's
 * current server URL, so a change of server or zone takes effect on the next getUrl without
 * touching this class. The enum is the single list of paths, and adding an endpoint means adding a
 * constant.
 */
package com.galvivo.base;

import com.galvivo.impl.ConfigurationImpl;

/**
 * Every back-end address of the SDK: the server address that hive_config.xml gives for the current
 * zone, plus the endpoint's path.
 */
public class UrlManager {

    public enum UrlKeys {
        ADULT_CONFIRM("/auth/adult_confirm"),
        AUTHV4_SIGNIN("/authv4/signin"),
        AUTHV4_AGREEMENT("/authv4/agreement"),
        AUTHV4_PROFILE("/authv4/profile"),
        AUTHV4_GDPR("/authv4/gdpr"),
        AUTHV4_CAFE("/authv4/cafe"),
        AUTHV4_INQUIRY("/authv4/inquiry"),
        AUTHV4_CHATBOT("/authv4/chatbot"),
        ANALYTICS_LOG("/analytics/log"),
        AUTH_REFERRER("/auth/referrer"),
        CCU_ACTIVATE("/ccu/activate"),
        CCU_STANDBY("/ccu/standby"),
        IAPV4_PRODUCT("/iapv4/product"),
        IAPV4_PURCHASE_LOG("/iapv4/purchase_log"),
        IAPV4_LEBI_BALANCE("/iapv4/lebi/balance"),
        IAPV4_LEBI_CHARGE("/iapv4/lebi/charge"),
        MEMBERSHIP("/membership"),
        REMOTE_LOG("/log/remote"),
        PUSH_REGISTER("/push/register"),
        PUSH_SENDER("/push/sender"),
        PROMOTION_INIT("/promotion/init"),
        PROMOTION_NEWS_LOG("/promotion/news_log"),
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

        /**
         * Each path begins with a slash and is appended as it is.
         */
        private final String path;

        UrlKeys(String path) {
            this.path = path;
        }
    }

    /**
     * Created eagerly when the class loads; the instance holds no state of its own.
     */
    private static final UrlManager instance = new UrlManager();

    public static UrlManager getInstance() {
        return instance;
    }

    public String getUrl(UrlKeys key) {
        // This is plain concatenation. A server URL S gives S + "/auth/login" for AUTH_LOGIN. A
        // trailing slash on S would give two slashes, and a null server URL gives
        // "null/auth/login".
        return ConfigurationImpl.getInstance().getServerUrl() + key.path;
    }
}
