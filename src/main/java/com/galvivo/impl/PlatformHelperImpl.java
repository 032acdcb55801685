/*
 * Singleton that accepts the host activity's result and permission callbacks for PlatformHelper;
 * both hooks ignore what they receive.
 */
package com.galvivo.impl;

import android.app.Activity;
import android.content.Intent;

/**
 * PlatformHelper 관련 기능 구현부
 */
public class PlatformHelperImpl {
    private static final PlatformHelperImpl platformHelperImpl = new PlatformHelperImpl();

    private PlatformHelperImpl() {
    }

    public static PlatformHelperImpl getInstance() {
        return platformHelperImpl;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
