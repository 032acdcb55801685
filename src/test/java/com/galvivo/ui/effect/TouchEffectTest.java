/*
 * Tests the two touch effects by sending made-up MotionEvents to a laid-out view and recording
 * each click-listener call in clicks. laidOut gives the view 100x100 bounds, so (10,10) falls
 * inside and (500,500) outside. touch advances the main looper 200 ms after each event, so
 * animations and posted work have run before the next assertion.
 */
package com.galvivo.ui.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvivo.SdkTestCase;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class TouchEffectTest extends SdkTestCase {

    private final List<View> clicks = new ArrayList<>();

    private View laidOut(View view) {
        FrameLayout root = new FrameLayout(host);
        root.addView(view, new FrameLayout.LayoutParams(100, 100));
        host.setContentView(root);
        // Running the main looper lets layout happen; without real bounds, the inside and outside
        // checks would have nothing to test against.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The arguments are downTime, eventTime, action, x, y and metaState; both times are the
        // current uptime.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void colorEffectDarkensOnPressAndClicksOnlyWhenReleasedInside() {
        TextView text = (TextView) laidOut(new TextView(host));
        ColorAnimation.setTouchEffect(text, clicks::add);

        touch(text, MotionEvent.ACTION_DOWN, 10, 10);
        // While pressed, the text colour is black at alpha 117.
        assertEquals(Color.argb(117, 0, 0, 0), text.getCurrentTextColor());
        touch(text, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(List.of(text), clicks);
        // After release, the text colour int is 0, the value also checked after a cancel.
        assertEquals(0, text.getCurrentTextColor());

        touch(text, MotionEvent.ACTION_DOWN, 10, 10);
        // (500,500) lies outside the 100x100 bounds, so the release makes no click and the count
        // stays 1.
        touch(text, MotionEvent.ACTION_UP, 500, 500);
        assertEquals(1, clicks.size());

        // A scrolling parent takes the gesture: the colour goes back and nothing is clicked.
        touch(text, MotionEvent.ACTION_DOWN, 10, 10);
        touch(text, MotionEvent.ACTION_CANCEL, 10, 10);
        assertEquals(0, text.getCurrentTextColor());
        assertEquals(1, clicks.size());
    }

    @Test
    public void visibleEffectShowsOnPressAndHidesOnRelease() {
        View view = laidOut(new View(host));
        VisibleAnimation.setVisibleEffect(view, clicks::add);

        long now = SystemClock.uptimeMillis();
        // Sent without running the looper, so the press animation can still be seen on the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertNotNull(view.getAnimation());
        // Moving outside before release means the release makes no click.
        touch(view, MotionEvent.ACTION_MOVE, 500, 500);
        touch(view, MotionEvent.ACTION_UP, 500, 500);
        assertEquals(0, clicks.size());
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(List.of(view), clicks);

        // A cancelled press fades the view out again.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // After a press and 200 ms, the view is fully opaque.
        assertEquals(1f, view.getAlpha(), 0f);
        touch(view, MotionEvent.ACTION_CANCEL, 10, 10);
        assertEquals(0f, view.getAlpha(), 0f);
        assertEquals(1, clicks.size());
    }
}
