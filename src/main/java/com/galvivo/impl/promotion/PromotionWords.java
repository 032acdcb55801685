package com.galvivo.impl.promotion;

import android.content.Context;

/**
 * Texts of the promotion views.
 */
public class PromotionWords {

    public static String getTextForCustomSizeView(Context context) {
        return null;
    }
}
