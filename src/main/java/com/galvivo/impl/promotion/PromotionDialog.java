package com.galvivo.impl.promotion;

import android.content.Context;

/**
 * Shows the promotion views of an init response.
 */
public class PromotionDialog {

    public PromotionDialog(Context context) {
    }

    public void show(PromotionNetwork.ResponseInit response, boolean showAlways, Object listener) {
    }

    public void onDestroy() {
    }

    public static void memorizeOffAutoParams(String typeWebview, String pid) {
    }
}
