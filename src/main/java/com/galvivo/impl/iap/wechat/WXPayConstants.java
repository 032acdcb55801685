package com.galvivo.impl.iap.wechat;

/**
 * WeChat Pay constants.
 */
public class WXPayConstants {

    public enum SignType {
        HMACSHA256
    }
}
