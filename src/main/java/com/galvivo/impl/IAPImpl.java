package com.galvivo.impl;

import android.app.Activity;
import android.content.Intent;

/**
 * IAP 관련 기능 구현부. IAP v3 keeps no market in this SDK (purchases go through IAPV4), so
 * its lifecycle hooks have nothing to do and no market is selected.
 */
public class IAPImpl {
    private static final IAPImpl iapImpl = new IAPImpl();

    private IAPImpl() {
    }

    public static IAPImpl getInstance() {
        return iapImpl;
    }

    /** 0: no market selected. */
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
