package com.galvivo.impl.iapv4.lebi;

import android.app.Activity;

/**
 * Receives the WeChat Pay result for the order set before the request.
 */
public class WXPayEntryActivity extends Activity {

    public static void setOrderId(String orderId) {
    }
}
