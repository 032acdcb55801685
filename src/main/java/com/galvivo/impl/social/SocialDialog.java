package com.galvivo.impl.social;

import android.app.Dialog;
import android.content.Context;

import com.galvivo.SocialHive;

/**
 * Web view dialog for the Hive social pages.
 */
public class SocialDialog extends Dialog {

    public SocialDialog(Context context, String url, String additionalInfo, boolean shouldShow, SocialHive.ShowHiveDialogListener listener) {
        super(context);
    }

    public SocialDialog(Context context, String url, boolean shouldShow, SocialHive.ShowHiveDialogListener listener) {
        super(context);
    }

    public static SocialDialog loginHive(Context context, Object listener) {
        return null;
    }

    public static SocialDialog logoutHive(Context context, Object listener) {
        return null;
    }

    public void onDestroy() {
    }
}
