/*
 * Runs the V1 Auth calls against the test backend: initialize, guest and member login, binding,
 * the login center, logout, login selection, maintenance, terms, adult confirmation, permission
 * data and emergency mode. Every listener appends its arguments as one Object[] to the shared
 * answers list, and next() waits for the oldest entry and removes it, so a test reads callbacks in
 * the order they arrived. Each test starts from a reset Auth that has been initialized with that
 * answer discarded, and ends with another reset, so no login carries into the next test.
 */
package com.galvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galvivo.base.Property;
import com.galvivo.impl.AnalyticsImpl;
import com.galvivo.base.Resource;
import com.galvivo.helper.PopupDialogTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.AuthEndpoints;

public class AuthTest extends SdkTestCase {

    /**
     * Queue of listener answers, one array per callback holding its arguments in order, e.g.
     * {result, loginType, account, linked} for a login, which tests cast by position.
     */
    private final List<Object[]> answers = new ArrayList<>();

    /**
     * Reset first, then wait for the single initialize answer before clearing it, so every test
     * begins with an initialized Auth and an empty queue.
     */
    @Before
    public void initialize() throws Exception {
        Auth.reset();
        Auth.initialize((result, init) -> answers.add(new Object[] {result, init}));
        await(() -> answers.size() == 1);
        answers.clear();
    }

    @After
    public void signOut() {
        Auth.reset();
    }

    /**
     * The queue is cleared before the call so the entry returned is this login's own answer and
     * not one left by an earlier call.
     */
    private Object[] login(Auth.LoginType type) throws Exception {
        answers.clear();
        Auth.login(type, (result, loginType, account, linked) -> answers.add(new Object[] {result, loginType, account, linked}));
        return next();
    }

    /**
     * Blocks until at least one answer is queued, then takes the oldest; answers are read first
     * in, first out.
     */
    private Object[] next() throws Exception {
        await(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    @Test
    public void initializeLetsTheQueuedAnalyticsLogsGoOut() throws Exception {
        // With transfer marked not ready, the log stays queued; the test then expects initialize
        // to empty the queue. A 0.05 s send cycle keeps the wait short, and the old cycle is put
        // back at the end.
        AnalyticsImpl.getInstance().setTransferReadyState(false);
        float cycle = Configuration.getAnalyticsSendCycleSeconds();
        Configuration.setAnalyticsSendCycleSeconds(0.05f);
        Analytics.sendAnalyticsLog(new JSONObject().put("stage", "1"));
        Auth.initialize((result, init) -> answers.add(new Object[] {result, init}));
        await(() -> Analytics.getRemainAnalyticsLogCount() == 0);
        // Logs an earlier test left queued may go out first, in a request of their own.
        assertTrue(backend.received("/analytics/log").stream().anyMatch(request -> request.text().contains("stage")));
        Configuration.setAnalyticsSendCycleSeconds(cycle);
    }

    @Test
    public void guestLoginKeepsItsVidAcrossLoginsAndRestartsUntilLogout() throws Exception {
        // A reset leaves neither an account nor a login type.
        assertNull(Auth.getAccount());
        assertNull(Auth.getLoginType());
        Object[] first = login(Auth.LoginType.GUEST);
        Auth.Account account = (Auth.Account) first[2];
        assertTrue(((ResultAPI) first[0]).isSuccess());
        assertEquals(Auth.LoginType.GUEST, first[1]);
        assertNotNull(account.vid);
        assertNotNull(account.accessToken);
        // The guest's did is the value kept under the "auth.did" property.
        assertEquals(account.did, Property.getInstance().getValue("auth.did"));
        // A second guest login on the same session returns the same vid.
        assertEquals(account.vid, ((Auth.Account) login(Auth.LoginType.GUEST)[2]).vid);
        assertEquals(Auth.LoginType.GUEST, Auth.getLoginType());

        // A restart finds the saved session still valid; AUTO logs in again with its type.
        Auth.initialize((result, init) -> answers.add(new Object[] {result, init}));
        // The second entry of the initialize answer is its AuthInitResult, read after the restart.
        Auth.AuthInitResult init = (Auth.AuthInitResult) next()[1];
        assertTrue(init.isAuthorized);
        assertEquals(Auth.LoginType.GUEST, init.loginType);
        assertEquals(account.did, init.did);
        assertEquals(account.vid, ((Auth.Account) login(Auth.LoginType.AUTO)[2]).vid);

        // After a successful logout, both the account and the login type are gone again.
        Auth.logout(result -> answers.add(new Object[] {result}));
        assertTrue(((ResultAPI) next()[0]).isSuccess());
        assertNull(Auth.getAccount());
        assertNull(Auth.getLoginType());
    }

    @Test
    public void memberBindsThenPicksOneOfItsAccountsInTheLoginCenter() throws Exception {
        String first = ((Auth.Account) login(Auth.LoginType.GUEST)[2]).vid;
        answers.clear();
        Auth.bindLogin("account", (result, type, account, linked) -> answers.add(new Object[] {result, type, account, linked}));
        internal("SocialHiveLogin");
        assertTrue(redirect("c2s://login?uid=alice&session_token=s1"));
        Object[] bound = next();
        assertEquals(Auth.LoginType.ACCOUNT, bound[1]);
        assertEquals(first, ((Auth.Account) bound[2]).vid);
        assertEquals("alice", ((Auth.Account) bound[2]).uid);
        // The fourth answer, the linked account, is null because alice had no other vid yet.
        assertNull(bound[3]);

        // An account logout also signs out of the member page.
        Auth.logout(result -> answers.add(new Object[] {result}));
        internal("SocialHiveLogout");
        redirect("c2s://logout");
        assertTrue(((ResultAPI) next()[0]).isSuccess());

        // Another device's guest bound to the same member reports the first account as linked.
        Auth.reset();
        Auth.initialize((result, init) -> answers.add(new Object[] {result, init}));
        // Discards the initialize answer so the next login reads its own entry.
        next();
        String second = ((Auth.Account) login(Auth.LoginType.GUEST)[2]).vid;
        Auth.bindLogin("account", (result, type, account, linked) -> answers.add(new Object[] {result, type, account, linked}));
        internal("SocialHiveLogin");
        redirect("c2s://login?uid=alice&session_token=s2");
        // The fourth answer now holds the first device's account, whose vid is the one bound
        // earlier.
        assertEquals(first, ((Auth.Account) next()[3]).vid);

        // With two accounts the login center picks; its own pages stay open.
        AuthEndpoints.accounts.get(second).put("accessToken", "expired");
        Auth.initialize((result, init) -> answers.add(new Object[] {result, init}));
        assertFalse(((Auth.AuthInitResult) next()[1]).isAuthorized);
        Auth.login(Auth.LoginType.ACCOUNT, (result, type, account, linked) -> answers.add(new Object[] {result, type, account, linked}));
        internal("SocialHiveLogin");
        redirect("c2s://login?uid=alice&session_token=s3");
        internal("AuthLoginCenterSelectDialog");
        // The newest /auth/login body carries the uid from the redirect, alice.
        JSONObject posted = backend.received("/auth/login").get(backend.received("/auth/login").size() - 1).json();
        assertEquals("alice", posted.getString("uid"));
        // A page of the login center itself is not taken as an answer (redirect is false), and the
        // dialog stays showing.
        assertFalse(redirect(backend.url() + "/auth/logincenter?page=2"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A press on the close text that a scroll takes back turns it white again and closes nothing.
        TextView close = ShadowDialog.getLatestDialog().findViewById(Resource.getViewId(host, "social_BackToGame"));
        // A down then cancel at (1,1), with 200 ms idled after, must leave the close text white
        // and the dialog open.
        long now = SystemClock.uptimeMillis();
        close.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        close.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Color.WHITE, close.getCurrentTextColor());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The logincenter redirect with a vid picks that account: the login answer carries the
        // second vid and the type becomes ACCOUNT.
        assertTrue(redirect("c2s://logincenter?vid=" + second));
        Object[] picked = next();
        assertEquals(second, ((Auth.Account) picked[2]).vid);
        assertEquals(Auth.LoginType.ACCOUNT, Auth.getLoginType());
    }

    @Test
    public void loginSelectionOffersTheTypesNotPreventedAndCancels() throws Exception {
        // With no map of prevented types the selection dialog offers a sub button reading "Guest";
        // cancelling the dialog answers AuthUserCanceled.
        Auth.login(Auth.LoginType.SELECT, (result, type, account, linked) -> answers.add(new Object[] {result, type, account}));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Guest", ((TextView) dialog.findViewById(Resource.getViewId(host, "hive_default_popup_dialog_sub_button"))).getText().toString());
        dialog.cancel();
        assertEquals(ResultAPI.Code.AuthUserCanceled, ((ResultAPI) next()[0]).code);

        // With "account" mapped to true there is no sub button, and tapping the main button logs
        // in as GUEST.
        Auth.showLoginSelection(Collections.singletonMap("account", true), null,
                (result, type, account, linked) -> answers.add(new Object[] {result, type, account}));
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        assertNull(dialog.findViewById(Resource.getViewId(host, "hive_default_popup_dialog_sub_button")));
        PopupDialogTest.tap(dialog.findViewById(Resource.getViewId(host, "hive_default_popup_dialog_main_button")));
        assertEquals(Auth.LoginType.GUEST, next()[1]);

        // A map whose values are the number 1 instead of booleans, for both types, is answered
        // AuthInvalidParam.
        Auth.showLoginSelection(java.util.Map.<String, Object>of("account", 1, "guest", 1), null,
                (result, type, account, linked) -> answers.add(new Object[] {result}));
        assertEquals(ResultAPI.Code.AuthInvalidParam, ((ResultAPI) next()[0]).code);
    }

    @Test
    public void maintenanceAnswerFillsEveryFieldAndNoneAnswersNull() throws Exception {
        // With no maintenance entry for the server, the check succeeds and its info is null.
        Auth.checkMaintenance(true, (result, info) -> answers.add(new Object[] {result, info}));
        Object[] none = next();
        assertTrue(((ResultAPI) none[0]).isSuccess());
        assertNull(none[1]);

        // The entry is keyed by GLOBAL-1, the server id the shipped config gives. Action 2 comes
        // back as EXIT, and action 1 in exButtons as OPEN_URL.
        AuthEndpoints.maintenance.put("GLOBAL-1", new JSONObject().put("title", "Down").put("message", "Upgrading").put("button", "Exit")
                .put("action", 2).put("url", "http://example.test/notice").put("remainingTime", 600).put("customerButton", "Help")
                .put("customerLink", "http://example.test/help")
                .put("exButtons", new JSONArray().put(new JSONObject().put("action", 1).put("url", "http://example.test/cafe").put("button", "Cafe"))));
        Auth.checkMaintenance(true, (result, info) -> answers.add(new Object[] {result, info}));
        Auth.AuthMaintenanceInfo info = (Auth.AuthMaintenanceInfo) next()[1];
        assertEquals("Down|Upgrading|Exit|EXIT|http://example.test/notice|600|Help|http://example.test/help", String.join("|", info.title, info.message,
                info.button, info.action.name(), info.url, String.valueOf(info.remainingTime), info.customerButton, info.customerLink));
        assertEquals(Auth.AuthMaintenanceActionType.OPEN_URL, info.exButtons.get(0).action);
        assertEquals("Cafe", info.exButtons.get(0).button);
        // The request from this second check (index 1) carries is_state true, taken from the first
        // argument.
        assertTrue(backend.received("/auth/maintenance").get(1).json().getBoolean("is_state"));
    }

    @Test
    public void termsDialogReportsItsDismissAndClosesItsHost() throws Exception {
        // The terms page loads the app's terms URL; dismissing its dialog answers success and
        // finishes the dialog's host activity.
        Auth.showTerms(result -> answers.add(new Object[] {result}));
        ActivityController<HiveInternalActivity> controller = internal("TermsDialogV1");
        assertTrue(webView(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getUrl().contains("/auth/terms?appid=com.galvivo.sdk.example"));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(((ResultAPI) next()[0]).isSuccess());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void adultConfirmSkipsOnNAndFollowsThePageRedirectOnY() throws Exception {
        // Before any login, the check answers success with the message "adult confirm skip" and
        // finishes its activity; the first request went out with a null market_id.
        Auth.showAdultConfirm(result -> answers.add(new Object[] {result}));
        ActivityController<HiveInternalActivity> skip = start("AdultConfirmDialogV1");
        ResultAPI skipped = (ResultAPI) next()[0];
        assertEquals("adult confirm skip", skipped.message);
        assertTrue(skipped.isSuccess());
        assertTrue(skip.get().isFinishing());
        assertTrue(backend.received("/auth/adult_confirm").get(0).json().isNull("market_id"));

        String vid = ((Auth.Account) login(Auth.LoginType.GUEST)[2]).vid;
        // A backend answer other than Y or N ("maybe") gives AuthServerResponseNotSuccessful.
        AuthEndpoints.adultAnswers.put(vid, "maybe");
        Auth.showAdultConfirm(result -> answers.add(new Object[] {result}));
        start("AdultConfirmDialogV1");
        assertEquals(ResultAPI.Code.AuthServerResponseNotSuccessful, ((ResultAPI) next()[0]).code);

        // With Y the page opens: the adult page itself loads in the view (redirect false), and the
        // adultAuthResult redirect gives the answer. Y is Success and N AuthUserCanceled, and
        // result_msg "page+Y" is decoded to the message "page Y".
        AuthEndpoints.adultAnswers.put(vid, "Y");
        for (String answer : new String[] {"Y", "N"}) {
            Auth.showAdultConfirm(result -> answers.add(new Object[] {result}));
            internal("AdultConfirmDialogV1");
            assertFalse(redirect(backend.url() + "/auth/adult_page"));
            assertTrue(redirect("c2s://adultAuthResult?result=" + answer + "&result_msg=page+" + answer));
            ResultAPI result = (ResultAPI) next()[0];
            assertEquals(answer.equals("Y") ? ResultAPI.Code.Success : ResultAPI.Code.AuthUserCanceled, result.code);
            assertEquals("page " + answer, result.message);
        }
    }

    @Test
    public void permissionTextsFacebookPermissionsAndEmergencyMode() throws Exception {
        // The answer is taken without waiting: the permission data is delivered before the call
        // returns, with the title "Permissions".
        Auth.requestPermissionViewData(data -> answers.add(new Object[] {data}));
        assertEquals("Permissions", ((PermissionView.PermissionViewData) answers.remove(0)[0]).title);
        Auth.setFacebookPermission(Collections.singletonList("email"));
        assertEquals(Collections.singletonList("email"), Configuration.getFacebookPermissions());

        // Emergency mode is refused with no account and accepted after a guest login. With
        // /auth/login then failing, a guest login still succeeds with the same vid.
        assertFalse(Auth.setEmergencyMode());
        String vid = ((Auth.Account) login(Auth.LoginType.GUEST)[2]).vid;
        assertTrue(Auth.setEmergencyMode());
        backend.fail("/auth/login", true);
        Object[] held = login(Auth.LoginType.GUEST);
        assertTrue(((ResultAPI) held[0]).isSuccess());
        assertEquals(vid, ((Auth.Account) held[2]).vid);

        // After a reset emergency mode is refused again, and with the backend still failing, the
        // login does not succeed.
        Auth.reset();
        assertNull(Auth.getAccount());
        assertFalse(Auth.setEmergencyMode());
        assertNotEquals(ResultAPI.Code.Success, ((ResultAPI) login(Auth.LoginType.GUEST)[0]).code);
    }
}
