package com.galvivo.impl.iap.wechat;

import java.util.Map;

/**
 * WeChat Pay request helpers.
 */
public class WXPayUtil {

    public static String generateNonceStr() {
        return null;
    }

    public static long getCurrentTimestamp() {
        return 0;
    }

    public static String generateSignature(Map<String, String> data, String key, WXPayConstants.SignType signType) throws Exception {
        return null;
    }
}
