package com.galvivo.impl;

import android.app.Activity;
import android.content.Intent;

import com.galvivo.impl.promotion.PromotionDialog;

/**
 * Promotion 관련 기능 구현부
 */
public class PromotionImpl {
    private static final PromotionImpl promotionImpl = new PromotionImpl();

    public Object mPromotionDialogListener;
    public Object mPromotionDialogOfferwallListener;

    private PromotionImpl() {
    }

    public static PromotionImpl getInstance() {
        return promotionImpl;
    }

    public void onResume(Activity activity) {
    }

    /**
     * @return true when the URI was handled
     */
    public boolean processURI(String uri) {
        return false;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void resizePromotionView() {
    }

    public void setPromotionDialog(PromotionDialog dialog) {
    }

    public void setPromotionOfferwallDialog(PromotionDialog dialog) {
    }
}
