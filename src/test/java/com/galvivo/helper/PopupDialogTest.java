/*
 * Drives the SDK's popup dialogs on the host activity from SdkTestCase: each test builds or
 * constructs a dialog, shows it, flushes the main looper, then finds its views by resource name
 * and taps them. Every listener appends a label to the shared calls list, so one equality check
 * proves both which callbacks ran and in what order. A tap sends a down/up pair and then advances
 * looper time, so delayed click handling has run before the asserts.
 */
package com.galvivo.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvivo.SdkTestCase;
import com.galvivo.base.Resource;
import com.galvivo.impl.iap.lebi.LebiStoreChargeDialog;
import com.galvivo.impl.iapv4.lebi.LebiStorePurchaseErrorDialog;
import com.galvivo.impl.promotion.PromotionPopupDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PopupDialogTest extends SdkTestCase {

    /**
     * Labels appended by the dialogs' listeners in the order they fire; the first test clears it
     * before reusing it for a second dialog.
     */
    private final List<String> calls = new ArrayList<>();

    /** A finger down and up inside the view, then the effect's delay. */
    public static void tap(View view) {
        // Both events share this down time; the up event comes 10 ms later, and both sit at (1, 1)
        // in the view's own coordinates.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // idleFor runs tasks due within the next 200 ms of looper time, which a plain idle() would
        // leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private View view(HivePopupDialog dialog, String name) {
        // findViewById returns null when the dialog's layout has no view of that name, which the
        // one-button test checks.
        return dialog.findViewById(Resource.getViewId(host, name));
    }

    @Test
    public void twoButtonDialogCallsTheButtonsListenerThenDismisses() {
        // The inner chain is cast back to HiveDefaultPopupDialog.Builder so setDismissListener and
        // create() run on that type; with no title set the title view is expected hidden, and the
        // HTML message is expected as plain "bold text".
        HiveDefaultPopupDialog dialog = ((HiveDefaultPopupDialog.Builder) new HiveDefaultPopupDialog.Builder(host)
                .setHtmlMessage("<b>bold</b> text")
                .setSubButton("No", v -> calls.add("sub"))
                .setMainButton("Yes", v -> calls.add("main")))
                .setDismissListener(d -> calls.add("dismiss"))
                .create();
        dialog.show();
        // Flushes the work show() queues, so views have their final text and visibility before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, view(dialog, "hive_default_popup_dialog_title").getVisibility());
        assertEquals("bold text", ((TextView) view(dialog, "hive_default_popup_dialog_message")).getText().toString());
        assertEquals("No", ((TextView) view(dialog, "hive_default_popup_dialog_sub_button")).getText().toString());
        // No close listener: the close button is hidden.
        assertEquals(View.GONE, view(dialog, "hive_default_popup_dialog_close").getVisibility());

        tap(view(dialog, "hive_default_popup_dialog_main_button"));
        // The button's own listener must run before the dismiss listener.
        assertEquals(List.of("main", "dismiss"), calls);
        assertFalse(dialog.isShowing());

        // With a close listener the close button shows; a tap calls it, then dismisses.
        calls.clear();
        // Null button listeners here; only the close listener and dismissal are under test.
        dialog = ((HiveDefaultPopupDialog.Builder) new HiveDefaultPopupDialog.Builder(host)
                .setSubButton("No", null).setMainButton("Yes", null).setCloseButtonListener(v -> calls.add("close")))
                .setDismissListener(d -> calls.add("dismiss"))
                .create();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(dialog, "hive_default_popup_dialog_close").getVisibility());
        tap(view(dialog, "hive_default_popup_dialog_close"));
        assertEquals(List.of("close", "dismiss"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void oneButtonDialogHasNoSubButtonAndReportsCancel() {
        // No setSubButton call, so the sub button is expected absent from the layout, not merely
        // hidden.
        HivePopupDialog dialog = new HiveDefaultPopupDialog.Builder(host)
                .setCancelListener(d -> calls.add("cancel"))
                .setTitle("Title")
                .setMainButton("OK", null)
                .create();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view(dialog, "hive_default_popup_dialog_sub_button"));
        assertEquals("Title", ((TextView) view(dialog, "hive_default_popup_dialog_title")).getText().toString());
        dialog.cancel();
        // Dialog.cancel delivers the cancel listener through a posted message, so the looper must
        // run before the list is read; no dismiss listener is set, so only "cancel" is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel"), calls);
    }

    @Test
    public void promotionPopupDialogCallsItsSubButton() {
        PromotionPopupDialog dialog = (PromotionPopupDialog) new PromotionPopupDialog.Builder(host)
                .setMessage("Rate us")
                .setSubButton("Later", v -> calls.add("later"))
                .setMainButton("Rate", v -> calls.add("rate"))
                .create();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the sub button's label is expected, and the tap must also close the dialog.
        tap(view(dialog, "hive_default_popup_dialog_sub_button"));
        assertEquals(List.of("later"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lebiChargeDialogReportsChargeOnlyAfterTheMainButton() {
        LebiStoreChargeDialog.LebiChargeListener listener = new LebiStoreChargeDialog.LebiChargeListener() {
            public void onCharge() { calls.add("charge"); }
            public void onCancel() { calls.add("cancel"); }
        };
        // The popup is fetched through ShadowDialog rather than from this object and cast to
        // HivePopupDialog for the shared view lookup; its message is expected to end with the
        // amount passed, 30.
        new LebiStoreChargeDialog(host, 30, listener).show();
        shadowOf(Looper.getMainLooper()).idle();
        HivePopupDialog charge = (HivePopupDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) view(charge, "hive_default_popup_dialog_message")).getText().toString().endsWith("30"));
        // Nothing is asserted yet; the final check proves this tap reported only "charge".
        tap(view(charge, "hive_default_popup_dialog_main_button"));

        new LebiStoreChargeDialog(host, 30, listener).show();
        shadowOf(Looper.getMainLooper()).idle();
        tap(view((HivePopupDialog) ShadowDialog.getLatestDialog(), "hive_default_popup_dialog_sub_button"));
        // One check covers both dialogs: the main button gives "charge", a second dialog's sub
        // button gives "cancel", in that order.
        assertEquals(List.of("charge", "cancel"), calls);
    }

    @Test
    public void lebiPurchaseErrorDialogReportsItsButton() {
        new LebiStorePurchaseErrorDialog(host, () -> calls.add("ok")).show();
        shadowOf(Looper.getMainLooper()).idle();
        // The callback passed to the constructor must run when the main button is tapped.
        tap(view((HivePopupDialog) ShadowDialog.getLatestDialog(), "hive_default_popup_dialog_main_button"));
        assertEquals(List.of("ok"), calls);
    }
}
