/*
 * Drives the in-app purchase API end to end against a scripted backend: connecting the market,
 * loading products, buying with a stored balance, restoring and finishing receipts, and the
 * purchase-log sender's retry queue. Every listener appends its arguments to one shared list, and
 * next() takes them out in arrival order, so each test must consume answers in the order its calls
 * produce them. Server-side state such as the balance lives in static fields of IapEndpoints,
 * which the tests set before a flow and read after it.
 */
package com.galvivo.impl.iapv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.galvivo.IAPV4;
import com.galvivo.ResultAPI;
import com.galvivo.SdkTestCase;
import com.galvivo.base.Resource;
import com.galvivo.base.UrlManager;
import com.galvivo.helper.PopupDialogTest;
import com.galvivo.impl.AnalyticsImpl;
import com.galvivo.impl.IAPV4Impl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import backend.IapEndpoints;

// The WeChat OpenSDK's classes carry no stack map frames, which the JVM (not Android) requires:
// Robolectric's instrumentation writes them.
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class IAPV4Test extends SdkTestCase {
    /**
     * Path of the purchase-log endpoint, used both to make it fail and to read what it received.
     */
    private static final String LOG = "/iapv4/purchase_log";
    /** The arguments of each listener call, in order. */
    private final List<Object[]> answers = new ArrayList<>();

    /**
     * Waits until some listener has answered, then removes and returns the oldest answer; any
     * later answer already queued stays for the next call.
     */
    private Object[] next() throws InterruptedException {
        await(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    /**
     * The connect answer is checked before products are requested; the product answer is left
     * queued, so the caller reads it with next().
     */
    private void connectAndLoadProducts() throws InterruptedException {
        IAPV4.marketConnect((result, info) -> answers.add(new Object[]{result, info}));
        Object[] connected = next();
        assertTrue(((ResultAPI) connected[0]).isSuccess());
        assertEquals(IAPV4Impl.IAPV4Market.LEBI, connected[1]);
        IAPV4.getProductInfo((result, list, balance) -> answers.add(new Object[]{result, list, balance}));
    }

    /**
     * Every purchase uses the order number order-1, which the purchase-log check later finds in
     * the request body.
     */
    private void purchase(String marketPid) {
        IAPV4.purchase(marketPid, "order-1", (result, receipt) -> answers.add(new Object[]{result, receipt}));
    }

    /** Waits for a new dialog and taps one of its buttons. */
    private String tapDialog(Dialog previous, String button) throws InterruptedException {
        // Comparing with the previously latest dialog keeps a dialog that was already tapped from
        // being matched again; pass null when no dialog has been shown yet. The message is read
        // before the tap, since tapping may close the dialog.
        await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(Resource.getViewId(host, "hive_default_popup_dialog_message"))).getText().toString();
        PopupDialogTest.tap(dialog.findViewById(Resource.getViewId(host, button)));
        return message;
    }

    @Test
    public void productInfoAnswersTheServersProductsWithTheBalance() throws Exception {
        IapEndpoints.balance = 120;
        connectAndLoadProducts();
        Object[] products = next();
        assertTrue(((ResultAPI) products[0]).isSuccess());
        // The product request answers two consumable products and the balance set above.
        assertEquals(2, ((List<?>) products[1]).size());
        assertEquals(120, products[2]);
        assertEquals(300, IAPV4.getProductInfo("lebi.gem.300").price);
        assertEquals("consumable", backend.received("/iapv4/product").get(0).json().getString("type"));

        // Subscriptions come from a second request; afterwards lookups by id find products from
        // both loads, and an unknown id gives null.
        IAPV4.getSubscriptionProductInfo((result, list, balance) -> answers.add(new Object[]{result, list, balance}));
        assertEquals(1, ((List<?>) next()[1]).size());
        assertEquals("Monthly pass", IAPV4.getProductInfo("lebi.pass.month").title);
        assertEquals("60 gems", IAPV4.getProductInfo("lebi.gem.60").title);
        assertNull(IAPV4.getProductInfo("none"));

        // The host's destroy reaches the market.
        hostController.pause().stop().destroy();
        assertFalse(IAPV4Impl.getInstance().getMarketAPI().isInitialized());
    }

    @Test
    public void serverErrorAnswersItsResultAndNoProducts() throws Exception {
        // With the product endpoint failing, the listener still gets a balance, and it is 0.
        backend.fail("/iapv4/product", true);
        connectAndLoadProducts();
        Object[] products = next();
        assertEquals(ResultAPI.Code.IAPV4ServerResponseError, ((ResultAPI) products[0]).code);
        assertNull(products[1]);
        assertEquals(0, products[2]);
    }

    @Test
    public void shortBalanceAsksToChargeAndEndsCancelledOrFailedWithoutWeChat() throws Exception {
        // gem.60 costs 60 (the next test sees 100 fall to 40), so a balance of 20 is 40 short,
        // which the charge dialog's message ends with and the charge request carries as its
        // amount.
        IapEndpoints.balance = 20;
        connectAndLoadProducts();
        next();
        purchase("lebi.gem.60");
        // The sub button declines the charge, and the purchase ends as cancelled.
        assertTrue(tapDialog(null, "hive_default_popup_dialog_sub_button").endsWith("40"));
        assertEquals(ResultAPI.Code.IAPV4CancelPayment, ((ResultAPI) next()[0]).code);

        purchase("lebi.gem.60");
        tapDialog(ShadowDialog.getLatestDialog(), "hive_default_popup_dialog_main_button");
        // No WeChat app here: the pay fails, the error dialog shows, and its button ends the purchase.
        tapDialog(ShadowDialog.getLatestDialog(), "hive_default_popup_dialog_main_button");
        Object[] failed = next();
        assertEquals(ResultAPI.Code.IAPV4FailPayment, ((ResultAPI) failed[0]).code);
        assertNull(failed[1]);
        assertEquals(40, backend.received("/iapv4/lebi/charge").get(0).json().getInt("amount"));
        // The purchase failed, so nothing reached the purchase log.
        assertTrue(backend.received(LOG).isEmpty());
    }

    @Test
    public void enoughBalanceBuysAndTheReceiptWaitsForTransactionFinish() throws Exception {
        IapEndpoints.balance = 100;
        connectAndLoadProducts();
        next();
        purchase("none");
        // An id absent from the loaded products is answered with ProductNotExist.
        assertEquals(ResultAPI.Code.IAPV4ProductNotExist, ((ResultAPI) next()[0]).code);

        purchase("lebi.gem.60");
        Object[] bought = next();
        assertTrue(((ResultAPI) bought[0]).isSuccess());
        assertEquals("lebi.gem.60", ((JSONObject) bought[1]).getString("market_pid"));
        // The purchase log reaches the server, which takes the price off the balance.
        await(() -> IapEndpoints.balance == 40);
        assertEquals("order-1", backend.received(LOG).get(0).json().getString("order_no"));

        IAPV4.restore((result, receipts) -> answers.add(new Object[]{result, receipts}));
        // Until finished, the receipt stays restorable; finishing it once succeeds, a second
        // finish finds no transaction, and restore then answers an empty list.
        assertEquals(List.of(bought[1]), next()[1]);
        IAPV4.transactionFinish("lebi.gem.60", (result, pid) -> answers.add(new Object[]{result}));
        assertTrue(((ResultAPI) next()[0]).isSuccess());
        IAPV4.transactionFinish("lebi.gem.60", (result, pid) -> answers.add(new Object[]{result}));
        assertEquals(ResultAPI.Code.IAPV4TransactionNotExist, ((ResultAPI) next()[0]).code);
        IAPV4.restore((result, receipts) -> answers.add(new Object[]{result, receipts}));
        assertEquals(List.of(), next()[1]);
    }

    @Test
    public void transactionMultiFinishAnswersNotSupportedPerId() throws Exception {
        // One result comes back per id, the second being NotSupportedMarket; a null id list still
        // gets one result, with null ids.
        IAPV4.transactionMultiFinish(Arrays.asList("a", "b"), (results, pids) -> answers.add(new Object[]{results, pids}));
        List<?> results = (List<?>) next()[0];
        assertEquals(2, results.size());
        assertEquals(ResultAPI.Code.IAPV4NotSupportedMarket, ((ResultAPI) results.get(1)).code);
        IAPV4.transactionMultiFinish(null, (results2, pids) -> answers.add(new Object[]{results2, pids}));
        Object[] none = next();
        assertEquals(1, ((List<?>) none[0]).size());
        assertNull(none[1]);
    }

    /**
     * Reads a private field declared on the object's own class; getDeclaredField does not search
     * superclasses.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * True while the sender's worker has no task in progress, read from its private isIdle flag;
     * reflection errors become test failures.
     */
    private static boolean idle(IAPV4LogSender sender) {
        try {
            return (boolean) field(field(sender, "worker"), "isIdle");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void logsOfferedWhileTheServerIsDownAreKeptAcrossARestartAndDelivered() throws Exception {
        IAPV4LogSender sender = IAPV4LogSender.getInstance();
        // Reset is done only once the worker is idle, so no task from setup is still being
        // handled.
        await(() -> idle(sender));
        sender.reset();
        backend.fail(LOG, true);
        String url = UrlManager.getInstance().getUrl(UrlManager.UrlKeys.IAPV4_PURCHASE_LOG);
        // With the log endpoint failing, both offers are accepted and, once the worker settles,
        // both remain queued.
        assertTrue(sender.offer(url, "{\"price\":10}", new AnalyticsImpl.AnalyticsRevenue()));
        assertTrue(sender.offer(url, "{\"price\":20}", new AnalyticsImpl.AnalyticsRevenue()));
        await(() -> idle(sender));
        assertEquals(2, ((LinkedList<?>) field(sender, "taskQueue")).size());

        // A new process: a new sender reads hiveiapv4log.dat; connecting the market delivers.
        Field instance = IAPV4LogSender.class.getDeclaredField("instance");
        // Clearing the static singleton makes the next getInstance build a fresh sender, as a new
        // process would.
        instance.setAccessible(true);
        instance.set(null, null);
        backend.fail(LOG, false);
        IAPV4.marketConnect((result, info) -> answers.add(new Object[]{result}));
        // Delivery order is not checked, so the bodies are compared as a set.
        await(() -> backend.received(LOG).size() == 2);
        Set<String> bodies = new HashSet<>();
        for (backend.BackendStandIn.Request request : backend.received(LOG)) {
            bodies.add(request.text());
        }
        assertEquals(Set.of("{\"price\":10}", "{\"price\":20}"), bodies);
        // The log endpoint takes each price off the balance: 10 plus 20 gives -30 here.
        assertEquals(-30, IapEndpoints.balance);
    }
}
