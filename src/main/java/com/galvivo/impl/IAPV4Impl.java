package com.galvivo.impl;

import android.app.Activity;
import android.content.Intent;

import com.galvivo.IAPV4;

/**
 * IAPV4 관련 기능 구현부
 */
public class IAPV4Impl {
    private static final IAPV4Impl iapv4Impl = new IAPV4Impl();

    private IAPV4Impl() {
    }

    public static IAPV4Impl getInstance() {
        return iapv4Impl;
    }

    public void getBalanceInfo(IAPV4.IAPV4BalanceInfoListener listener) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public enum IAPV4Market {
        LEBI
    }
}
