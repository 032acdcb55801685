/*
 * Animates a view's color between two values and ties that animation to touch feedback.
 * setTouchEffect builds one ColorAnimation per view and installs a touch listener. A press, or
 * moving back inside the area, runs the forward animation; a release, a cancel or moving outside
 * runs the reverse. A release inside the area also calls the click listener after the animation
 * duration. The isChanged flag lets each direction start only once per state change, since
 * ACTION_MOVE arrives many times, and update decides by view type where the animated color is
 * applied.
 */
package com.galvivo.ui.effect;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

public class ColorAnimation {
    /**
     * Both animators feed the same update path. The reverse always starts from toColor, whatever
     * color the forward run had reached.
     */
    private ValueAnimator changeAnimation;
    private ValueAnimator reverseAnimation;

    /**
     * True from the start of a forward animation until a reverse is started; repeated calls in the
     * same direction are ignored.
     */
    private boolean isChanged = false;

    public ColorAnimation(View view, int fromColor, int toColor, long duraion) {
        changeAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        changeAnimation.setDuration(duraion);
        changeAnimation.addUpdateListener(animation -> {
            update(view, animation);
        });

        reverseAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), toColor, fromColor);
        reverseAnimation.setDuration(duraion);
        reverseAnimation.addUpdateListener(animation -> {
            update(view, animation);
        });
    }

    public void startChangeAnimation() {
        if(isChanged == false) {
            isChanged = true;
            changeAnimation.start();
        }
    }

    public void startReverseAnimation() {
        if (isChanged == true) {
            isChanged = false;
            reverseAnimation.start();
        }
    }

    private void update(View view, ValueAnimator animation) {
        // Branch order matters: ImageViews get a color filter, TextViews without a background get
        // a text color, and TextViews with a background get the color drawn over that background
        // with SRC_ATOP. Every other view gets a plain background color.
        if(view instanceof ImageView) {
            ((ImageView) view).setColorFilter((Integer) animation.getAnimatedValue());
        } else if(view instanceof TextView && view.getBackground() == null) {
            ((TextView) view).setTextColor((Integer) animation.getAnimatedValue());
        } else if(view instanceof TextView && view.getBackground() != null) {
            // BlendModeColorFilter exists only from API 29 (Q); older devices use the PorterDuff
            // overload instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                view.getBackground().setColorFilter(new BlendModeColorFilter((Integer) animation.getAnimatedValue(), BlendMode.SRC_ATOP));
            } else {
                view.getBackground().setColorFilter((Integer) animation.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            view.setBackgroundColor((Integer) animation.getAnimatedValue());
        }
    }

    public static void setTouchEffect(View view, View.OnClickListener clickListener) {
        setTouchEffect(view, null, null, null, null, clickListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void setTouchEffect(View view, Integer color, Integer fromColorDiff, Long duration, Rect clickableRect, View.OnClickListener clickListener) {
        if(view == null) {
            return;
        }
        if(color == null) {
            // The default tint is black with alpha 117 of 255, about 46% opacity.
            color = Color.argb(117, 0, 0, 0);
        }

        if(fromColorDiff == null) {
            fromColorDiff = 0;
        }

        if(duration == null) {
            duration = 150L;
        }

        // fromColorDiff is used directly as the start color, and its default 0 is fully
        // transparent. With a non-zero start, the end color is the per-channel midpoint of color
        // and fromColor; for example, opaque black and opaque white give a mid grey.
        int fromColor = fromColorDiff;
        int toColor = (fromColor == 0) ? color : ColorUtils.blendARGB(color, fromColor, 0.5f);
        ColorAnimation colorAnimation = new ColorAnimation(view, fromColor, toColor, duration);

        long finalDuration = duration;
        view.setOnTouchListener((v, event) -> {
            Rect touchRect;
            if(clickableRect == null) {
                // The default area is the view's bounds in its parent's coordinates, so a supplied
                // clickableRect must use those same coordinates.
                touchRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            } else {
                touchRect = clickableRect;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    colorAnimation.startChangeAnimation();
                    return true;
                case MotionEvent.ACTION_UP:
                    colorAnimation.startReverseAnimation();
                    // getX and getY are relative to the view, so adding getLeft and getTop moves
                    // them into parent coordinates. For example, a view at left 100 with width 200
                    // has the range 100..300, and a local x of 250 maps to 350, which is outside,
                    // so no click follows.
                    if(touchRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        // The click is delayed by the animation duration so the reverse animation
                        // finishes first. Because this listener returns true and consumes the
                        // events, the view's own click handling never runs.
                        if(clickListener != null) {
                            // for visual effect 'ColorAnimation'
                            new Handler(Looper.getMainLooper()).postDelayed(() -> clickListener.onClick(v), finalDuration);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if(touchRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        colorAnimation.startChangeAnimation();
                    } else {
                        colorAnimation.startReverseAnimation();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    colorAnimation.startReverseAnimation();
                    return true;
            }
            // Any other action, such as an extra pointer, returns false and is left to the view's
            // own touch handling.
            return false;
        });
    }
}
