/*
 * Adds nothing to FrameLayout: both constructors pass straight to it, and the second is the one
 * layout inflation uses.
 */
package com.galvivo.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout that holds a share button. */
public class ShadowLayout extends FrameLayout {

    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
