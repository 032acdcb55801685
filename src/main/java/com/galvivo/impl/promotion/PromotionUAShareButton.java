/*
 * A text button that remembers the SNS type it stands for.
 */
package com.galvivo.impl.promotion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One SNS button of the share dialog, labelled with its SNS.
 */
public class PromotionUAShareButton extends TextView {
    private PromotionUAShareDialog.SnsType snsType;

    public PromotionUAShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonSNSType(PromotionUAShareDialog.SnsType snsType) {
        this.snsType = snsType;
        // snsType must not be null; the label is the constant's name exactly as declared in the
        // enum.
        setText(snsType.name());
    }

    public PromotionUAShareDialog.SnsType getButtonSNSType() {
        return snsType;
    }
}
