package com.galvivo.impl.iapv4.lebi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvivo.base.LoggerImpl;

/**
 * The Activity WeChat opens with a pay result: it hands the result to LebiOnWXPay and closes.
 */
public class WXPayEntryActivity extends Activity {
    private static String orderId;

    /** The order whose result comes next. */
    public static void setOrderId(String orderId) {
        WXPayEntryActivity.orderId = orderId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerImpl.iB("WeChat", "WXPayEntryActivity orderId : " + orderId);
        LebiOnWXPay.onActivityCreated(this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LebiOnWXPay.onActivityNewIntent(intent);
        finish();
    }
}
