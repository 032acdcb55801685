/*
 * Helpers for building WeChat Pay requests: a random nonce, a timestamp in seconds, and an
 * HMAC-SHA256 signature over the sorted, non-empty fields with the key appended.
 */
package com.galvivo.impl.iap.wechat;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * WeChat Pay request helpers.
 */
public class WXPayUtil {
    private static final String NONCE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One shared SecureRandom serves every nonce.
     */
    private static final SecureRandom random = new SecureRandom();

    /** 32 random letters and digits. */
    public static String generateNonceStr() {
        StringBuilder nonce = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            // Each of the 32 characters is drawn uniformly from the 62 letters and digits.
            nonce.append(NONCE_CHARS.charAt(random.nextInt(NONCE_CHARS.length())));
        }
        return nonce.toString();
    }

    /** Seconds since the epoch. */
    public static long getCurrentTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * "k1=v1&k2=v2&...&key=KEY" over the keys in ascending order (empty values and "sign" left
     * out), signed with the key, as upper-case hex.
     */
    public static String generateSignature(Map<String, String> data, String key, WXPayConstants.SignType signType) throws Exception {
        StringBuilder text = new StringBuilder();
        // TreeMap orders the keys by String natural order, so upper case sorts before lower case,
        // and a null key would throw. Example: {b="2", a="1", sign="x", c=""} with key K gives
        // "a=1&b=2&key=K".
        for (Map.Entry<String, String> entry : new TreeMap<>(data).entrySet()) {
            if (!"sign".equals(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty()) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        text.append("key=").append(key);

        Mac mac = Mac.getInstance("HmacSHA256");
        // The same key is both the HMAC secret and the text's trailing "key=" field.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sign = new StringBuilder();
        for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
            // %02X prints each byte as two upper-case hex digits, so the 32-byte digest becomes 64
            // characters.
            sign.append(String.format("%02X", b));
        }
        return sign.toString();
    }
}
