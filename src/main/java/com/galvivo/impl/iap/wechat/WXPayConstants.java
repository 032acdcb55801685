package com.galvivo.impl.iap.wechat;

/**
 * WeChat Pay constants.
 */
public class WXPayConstants {

    /** How a request is signed. */
    public enum SignType {
        HMACSHA256
    }
}
