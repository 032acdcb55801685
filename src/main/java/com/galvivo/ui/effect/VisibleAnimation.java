/*
 * Gives a view a press effect by fading its alpha between two values with view animations, wired
 * to touch events the same way as ColorAnimation. A press, or moving inside the area, fades to
 * toAlpha; a release, a cancel or moving outside fades back. A release inside the area also calls
 * the click listener after the duration. isChanged keeps each direction from restarting while the
 * view is already in that state. Because an AlphaAnimation only changes how the view is drawn,
 * each start also sets the view's real alpha so it stays at the right level after the animation
 * ends.
 */
package com.galvivo.ui.effect;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class VisibleAnimation {
    private AlphaAnimation visibleAnimation;
    private AlphaAnimation invisibleAnimation;

    private boolean isChanged = false;

    private View view;
    private float fromAlpha;
    private float toAlpha;

    /**
     * The constructor leaves the view's alpha untouched; it first changes when a visible animation
     * starts.
     */
    public VisibleAnimation(View view, float fromAlpha, float toAlpha, long duraion) {
        this.view = view;
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;

        visibleAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        visibleAnimation.setDuration(duraion);

        invisibleAnimation = new AlphaAnimation(toAlpha, fromAlpha);
        invisibleAnimation.setDuration(duraion);
    }

    public void startVisibleAnimation() {
        if(isChanged == false) {
            isChanged = true;
            // The listener is replaced on each start. Setting the real alpha to toAlpha keeps the
            // view at that level once the animation stops applying, since no fillAfter is set.
            visibleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setAlpha(toAlpha);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // clearAnimation stops a fade still running in the other direction before this one
            // starts.
            view.clearAnimation();
            view.startAnimation(visibleAnimation);
        }
    }

    public void startInvisibleAnimation() {
        if (isChanged == true) {
            isChanged = false;
            invisibleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The real alpha stays at toAlpha while fading out and drops to fromAlpha only
                    // at the end, so the view does not jump before the fade finishes.
                    view.setAlpha(toAlpha);

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setAlpha(fromAlpha);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            view.clearAnimation();
            view.startAnimation(invisibleAnimation);
        }
    }

    public static void setVisibleEffect(View view, View.OnClickListener clickListener) {
        setVisibleEffect(view, null, null, null, null, clickListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void setVisibleEffect(View view, Float fromAlpha, Float toAlpha, Long duration, Rect clickableRect, View.OnClickListener clickListener) {
        if(view == null) {
            return;
        }
        // The defaults fade from fully transparent to fully opaque, so with the short overload the
        // view shows only while pressed.
        if(fromAlpha == null) {
            fromAlpha = 0.0f;
        }

        if(toAlpha == null) {
            toAlpha = 1.0f;
        }

        if(duration == null) {
            duration = 150L;
        }

        // The touch handling mirrors ColorAnimation.setTouchEffect, including hit testing in
        // parent coordinates and the click delayed by the duration.
        long finalDuration = duration;
        VisibleAnimation visibleAnimation = new VisibleAnimation(view, fromAlpha, toAlpha, duration);
        view.setOnTouchListener((v, event) -> {
            Rect touchRect;
            if(clickableRect == null) {
                touchRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            } else {
                touchRect = clickableRect;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    visibleAnimation.startVisibleAnimation();
                    return true;
                case MotionEvent.ACTION_UP:
                    visibleAnimation.startInvisibleAnimation();
                    // Hit-test example: a view with top 40 and height 60 covers 40..100, so a
                    // local y of 70 maps to 110, which is outside, and no click is posted.
                    if(touchRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        if(clickListener != null) {
                            // for visual effect 'VisibleAnimation'
                            new Handler(Looper.getMainLooper()).postDelayed(() -> clickListener.onClick(v), finalDuration);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if(touchRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        visibleAnimation.startVisibleAnimation();
                    } else {
                        visibleAnimation.startInvisibleAnimation();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    visibleAnimation.startInvisibleAnimation();
                    return true;
            }
            // Any other action returns false and is left to the view's own touch handling.
            return false;
        });
    }
}
