package com.galvivo.impl;

import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.galvivo.Configuration;
import com.galvivo.base.LoggerImpl;

import java.util.Map;

/**
 * Facebook 소셜 기능 구현부: readies the Facebook SDK with the app id and client token of
 * hive_config.xml's socialConfiguration, so the share dialog can use it.
 */
public class SocialFacebookImpl {
    private static SocialFacebookImpl socialFacebookImpl;

    private SocialFacebookImpl() {
        Map<?, ?> social = (Map<?, ?>) ConfigurationImpl.getInstance().toMap().get("socialConfiguration");
        String appId = social == null ? null : (String) social.get("@facebookAppId");
        if (TextUtils.isEmpty(appId) || FacebookSdk.isInitialized()) {
            return;
        }
        try {
            FacebookSdk.setApplicationId(appId);
            FacebookSdk.setClientToken((String) social.get("@facebookClientToken"));
            FacebookSdk.sdkInitialize(Configuration.getContext().getApplicationContext());
        } catch (Exception e) {
            LoggerImpl.wB(null, "[SocialFacebook] initialize failed : " + e);
        }
    }

    public static synchronized SocialFacebookImpl getInstance() {
        if (socialFacebookImpl == null) {
            socialFacebookImpl = new SocialFacebookImpl();
        }
        return socialFacebookImpl;
    }
}
