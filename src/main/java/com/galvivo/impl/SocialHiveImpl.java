package com.galvivo.impl;

import android.app.Activity;
import android.content.Intent;

import com.galvivo.SocialHive;

/**
 * SocialHive 관련 기능 구현부
 */
public class SocialHiveImpl {
    private static final SocialHiveImpl socialHiveImpl = new SocialHiveImpl();

    public SocialHive.ShowHiveDialogListener showHiveDialogListener;

    private SocialHiveImpl() {
    }

    public static SocialHiveImpl getInstance() {
        return socialHiveImpl;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
