package com.galvivo.impl.promotion;

import android.content.Context;

import com.galvivo.base.Resource;

/**
 * Texts of the promotion views.
 */
public class PromotionWords {

    /** The "don't show again today" label of the banner views. */
    public static String getTextForCustomSizeView(Context context) {
        return Resource.getString("hive_promotion_view_once_a_day");
    }
}
