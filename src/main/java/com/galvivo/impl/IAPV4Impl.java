package com.galvivo.impl;

import android.app.Activity;
import android.content.Intent;

import com.galvivo.IAPV4;
import com.galvivo.impl.iapv4.BaseMarketAPI;
import com.galvivo.impl.iapv4.IAPV4LogSender;
import com.galvivo.impl.iapv4.lebi.LebiStore;

/**
 * IAPV4 관련 기능 구현부
 */
public class IAPV4Impl {
    private static final IAPV4Impl iapv4Impl = new IAPV4Impl();

    private BaseMarketAPI marketAPI;

    private IAPV4Impl() {
    }

    public static IAPV4Impl getInstance() {
        return iapv4Impl;
    }

    /**
     * The connected market, created on first use. The Lebi market is the only one this SDK has.
     */
    public BaseMarketAPI getMarketAPI() {
        if (marketAPI == null) {
            marketAPI = new LebiStore();
        }
        return marketAPI;
    }

    public void marketConnect(IAPV4.IAPV4MarketInfoListener listener) {
        // Purchase logs kept from an earlier run are delivered once the market is connected.
        IAPV4LogSender.getInstance().doWork();
        getMarketAPI().marketConnect(listener);
    }

    public void getBalanceInfo(IAPV4.IAPV4BalanceInfoListener listener) {
        getMarketAPI().getBalanceInfo(listener);
    }

    public void onResume(Activity activity) {
        getMarketAPI().onResume(activity);
    }

    public void onPause(Activity activity) {
        getMarketAPI().onPause(activity);
    }

    /** BaseMarketAPI has no start hook: nothing to forward. */
    public void onStart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        getMarketAPI().onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        getMarketAPI().onActivityResult(activity, requestCode, resultCode, data);
    }

    public enum IAPV4Market {
        LEBI
    }
}
