package com.galvivo.impl.promotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * One SNS button of the share dialog.
 */
public class PromotionUAShareButton extends View {

    public PromotionUAShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonSNSType(PromotionUAShareDialog.SnsType snsType) {
    }

    public PromotionUAShareDialog.SnsType getButtonSNSType() {
        return null;
    }
}
