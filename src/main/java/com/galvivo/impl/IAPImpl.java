package com.galvivo.impl;

import android.app.Activity;
import android.content.Intent;

/**
 * IAP 관련 기능 구현부
 */
public class IAPImpl {
    private static final IAPImpl iapImpl = new IAPImpl();

    private IAPImpl() {
    }

    public static IAPImpl getInstance() {
        return iapImpl;
    }

    public static int getSelectedMarket() {
        return 0;
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
