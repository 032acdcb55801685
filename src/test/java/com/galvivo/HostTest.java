/*
 * Drives the example game through its lifecycle: sign-in, market connect, push registration, the
 * CCU sender thread, promotion links taken on resume and on new intents, and remote log lines. It
 * then opens every HiveInternalActivity action with its listener replaced by a recording proxy,
 * checking the orientation, keep-screen-on and a single listener call for each. Last come the
 * AuthV4 dialog calls, with their pages fetched by the test from the intents' url and postData.
 * CCU activity is read from live thread names and remote logging from the remote log request
 * bodies.
 */
package com.galvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvivo.base.HiveContext;
import com.galvivo.base.HttpClient;
import com.galvivo.base.Resource;
import com.galvivo.example.ExampleHostActivity;
import com.galvivo.helper.PopupDialogTest;
import com.galvivo.impl.AnalyticsImpl;
import com.galvivo.impl.AuthImpl;
import com.galvivo.impl.AuthV4Impl;
import com.galvivo.impl.IAPV4Impl;
import com.galvivo.impl.PromotionImpl;
import com.galvivo.impl.Provider.ProviderHiveImpl;
import com.galvivo.impl.SocialHiveImpl;
import com.galvivo.impl.analytics.AnalyticsCCUSender;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.AuthEndpoints;
import backend.HostEndpoints;
import backend.PushEndpoints;

/** The host side: a game's lifecycle through HiveActivity, and the SDK's dialogs in HiveInternalActivity. */
public class HostTest extends SdkTestCase {

    /**
     * The CCU sender is taken to be running while any live thread has the sender's class name as
     * its name.
     */
    private static boolean ccuRunning() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals(AnalyticsCCUSender.class.getName()));
    }

    /**
     * JSONObject.quote wraps the line in quotes and escapes it, so it matches only a complete JSON
     * string equal to the line.
     */
    private boolean remoteLogged(String line) {
        return backend.received(HostEndpoints.REMOTE_LOG).stream().anyMatch(request -> request.text().contains(JSONObject.quote(line)));
    }

    @Test
    public void hostLifecycleReachesEachComponent() throws Exception {
        // No CCU report left running by an earlier test, and none sent here: a sent one would carry this
        // player's report cycle into a later test (the CCU sender keeps it for the same vid).
        AnalyticsImpl.getInstance().deactivateConcurrentUserLog();
        // Waits until the CCU thread has ended before the test starts counting.
        await(() -> !ccuRunning());
        backend.fail("/ccu/activate/ccu", true);
        backend.fail("/ccu/standby/ccu", true);
        // The player signs in: the login screen answers through the host's onActivityResult.
        AuthV4.PlayerInfo player = signInPlayer("dave");
        IAPV4.marketConnect((result, market) -> { });
        await(() -> IAPV4Impl.getInstance().getMarketAPI().isInitialized());
        // Gives the push backend a sender id for this app so registration can go out.
        PushEndpoints.SENDER_IDS.put(Configuration.getAppId(), Arrays.asList("200000000002"));

        // Back from the sign-in with a promotion link: start turns the CCU report and push on, resume takes the link.
        String promotion = Configuration.getAppId() + "://promotion?campaign=7";
        // The link is set as the host's intent data; pause, stop and restart take the game through
        // onStart.
        host.setIntent(new Intent().setData(Uri.parse(promotion)));
        hostController.pause().stop().restart();
        // The register request carries the player id as a string in vid.
        assertTrue(ccuRunning());
        await(() -> !backend.received(PushEndpoints.REGISTER).isEmpty());
        assertEquals(String.valueOf(player.playerId), backend.received(PushEndpoints.REGISTER).get(0).json().getString("vid"));
        hostController.resume();
        // Resume took the link, so the intent's data is cleared.
        assertNull(host.getIntent().getData());
        await(() -> remoteLogged("onResume " + ExampleHostActivity.class.getName()));

        // onNewIntent: a link or "action" PromotionImpl refuses stays, one it takes is cleared.
        Intent refused = new Intent().setData(Uri.parse("other://promotion"));
        Intent action = new Intent().putExtra("action", promotion);
        Intent refusedAction = new Intent().putExtra("action", "other://promotion");
        // refused keeps its data, the taken action extra is removed, and the refused action stays;
        // the remote log records the refused intent's URI.
        for (Intent intent : new Intent[] {refused, action, refusedAction}) {
            hostController.newIntent(intent);
        }
        assertNotNull(refused.getData());
        assertNull(action.getStringExtra("action"));
        assertEquals("other://promotion", refusedAction.getStringExtra("action"));
        await(() -> remoteLogged("onNewIntent " + refused.toUri(0)));

        // The CCU report stops with the last started activity: here the SDK's dialog host.
        ActivityController<HiveInternalActivity> internal = Robolectric.buildActivity(HiveInternalActivity.class).setup();
        hostController.pause().stop();
        assertTrue(ccuRunning());
        internal.pause().stop().destroy();
        await(() -> !ccuRunning());

        // A game recreated (rotated) under the dialog host is still one started game when the dialog host goes.
        hostController.restart().resume();
        internal = Robolectric.buildActivity(HiveInternalActivity.class).setup();
        // Recreating the game while the dialog host is started still counts one started game.
        // After the dialog host goes and 300 ms pass the thread still runs, and only stopping the
        // game ends it.
        hostController.recreate();
        internal.pause().stop().destroy();
        Thread.sleep(300);
        assertTrue(ccuRunning());
        hostController.pause().stop();
        await(() -> !ccuRunning());
        // Destroying the game leaves the market API uninitialized.
        hostController.destroy();
        assertFalse(IAPV4Impl.getInstance().getMarketAPI().isInitialized());

        // A game created after the language is set takes its resources in that language.
        Configuration.setGameLanguage("ko");
        try {
            ExampleHostActivity game = Robolectric.buildActivity(ExampleHostActivity.class).create().get();
            assertSame(game, HiveContext.getResourceContext());
            assertEquals("ko", game.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            Configuration.setGameLanguage("en");
            signOutPlayer();
        }
    }

    @Test
    public void eachInternalActionShowsItsDialogAndTellsItsListener() throws Exception {
        // Both adult confirms ask the player: V1 for the guest account, V4 for the player.
        Object[] guest = {null};
        // The guest login runs inside the initialize listener, so it starts only after initialize
        // has answered.
        Auth.initialize((result, init) -> Auth.login(Auth.LoginType.GUEST, (r, type, account, linked) -> guest[0] = account));
        await(() -> guest[0] != null);
        AuthEndpoints.adultAnswers.put(((Auth.Account) guest[0]).vid, "Y");
        AuthV4.PlayerInfo player = new AuthV4.PlayerInfo();
        player.playerId = 77;
        AuthEndpoints.adultAnswers.put("77", "Y");
        // One notice campaign for pid 1 whose URL is the backend page; it is passed as the
        // responseInit extra.
        String page = backend.url() + "/promotion/page?pid=1";
        String campaigns = new JSONObject().put("webview", new JSONArray().put(new JSONObject()
                .put("type_webview", "notice").put("pid", "1").put("url", page))).toString();

        // Instances whose public listener fields are swapped for proxies below.
        AuthV4Impl v4 = AuthV4Impl.getInstance();
        AuthImpl v1 = AuthImpl.getInstance();
        PromotionImpl promotion = PromotionImpl.getInstance();
        // The seven AuthV4 actions are opened through their AuthV4 calls (authV4DialogsOpenThroughTheirCalls).
        Object[][] actions = {{"AuthV4WebViewDialogHiveLogin", ProviderHiveImpl.getInstance(), "loginListener"},
                {"ShowHiveDialog", SocialHiveImpl.getInstance(), "showHiveDialogListener"},
                {"SocialHiveLogin", v1, "socialLoginHiveListener"}, {"SocialHiveLogout", v1, "socialLogoutHiveListener"},
                {"PromotionDialog", promotion, "mPromotionDialogListener"},
                {"PromotionOfferwall", promotion, "mPromotionDialogOfferwallListener"},
                {"TermsDialogV1", v1, "showTermsDialogListener"},
                {"AuthLoginCenterSelectDialog", v1, "loginCenterSelectDialogListener"},
                {"AdultConfirmDialogV1", v1, "adultConfirmListener"}, {"AdultConfirmDialogV4", v4, "adultConfirmListener"},
                {"NoSuchAction", null, null}};
        // Pairs of the orientation requested on the game and the one the dialog host must request.
        // Landscape, sensor landscape and reverse landscape (0, 6, 8) give sensor landscape (6);
        // the portrait ones (1, 7, 9) give sensor portrait (7). The index wraps with i % 6 over
        // the eleven actions.
        int[][] orientations = {{0, 6}, {6, 6}, {8, 6}, {1, 7}, {7, 7}, {9, 7}};
        // The game keeps the screen on, and each dialog host must carry the same flag.
        host.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            for (int i = 0; i < actions.length; i++) {
                String name = (String) actions[i][0];
                List<String> told = new ArrayList<>();
                if (actions[i][1] != null) {
                    // The listener field is replaced by a dynamic proxy of its declared type that
                    // records each called method's name and returns null.
                    Class<?> type = actions[i][1].getClass().getField((String) actions[i][2]).getType();
                    actions[i][1].getClass().getField((String) actions[i][2]).set(actions[i][1],
                            Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
                                told.add(method.getName());
                                return null;
                            }));
                }
                host.setRequestedOrientation(orientations[i % 6][0]);
                // One intent carries every extra any action reads, so the same intent serves all
                // actions.
                Intent intent = new Intent(host, HiveInternalActivity.class).setAction(name)
                        .putExtra("url", page).putExtra("recentSelectAccountUrl", page).putExtra("postData", "{}")
                        .putExtra("responseInit", campaigns).putExtra("bShowAlways", true).putExtra("playerInfo", player);
                // The dialog showing before launch tells whether the action opened a new one.
                Dialog before = ShadowDialog.getLatestDialog();
                ActivityController<HiveInternalActivity> internal = Robolectric.buildActivity(HiveInternalActivity.class, intent).setup();
                ViewGroup content = internal.get().findViewById(android.R.id.content);
                // An unknown action opens no dialog and adds no content view.
                if (actions[i][1] == null) {
                    assertSame(before, ShadowDialog.getLatestDialog());
                    assertEquals(0, content.getChildCount());
                } else {
                    // A known action shows either a content view or a new dialog that is showing.
                    await(() -> content.getChildCount() > 0 || ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
                }
                assertEquals(name, orientations[i % 6][1], internal.get().getRequestedOrientation());
                assertTrue((internal.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

                // onDestroy closes the dialogs it knows; the others close themselves.
                internal.pause().stop().destroy();
                // Dialogs still showing after destroy are dismissed so the next action starts
                // clean.
                Dialog shown = ShadowDialog.getLatestDialog();
                if (shown != before && shown.isShowing()) {
                    shown.dismiss();
                }
                // Each action's listener must be told exactly once.
                if (actions[i][1] != null) {
                    await(() -> !told.isEmpty());
                    assertEquals(name, 1, told.size());
                }
                // The game comes back to the front.
                hostController.pause().resume();
            }
        } finally {
            Auth.reset();
        }
    }

    @Test
    public void authV4DialogsOpenThroughTheirCalls() throws Exception {
        List<Object[]> answers = new ArrayList<>();
        // Signed out, the server lists no agreements: the game gets the error and no dialog opens.
        signOutPlayer();
        AuthV4.showAgreement((result, agreed) -> answers.add(new Object[] {result, agreed}));
        await(() -> !answers.isEmpty());
        assertEquals(ResultAPI.Code.AuthV4InvalidResponseData, ((ResultAPI) answers.remove(0)[0]).code);
        assertNull(shadowOf(host).peekNextStartedActivity());

        AuthV4.PlayerInfo player = signInPlayer("erin");
        // Expected text tail, e.g. " of com.galvivo.sdk.example (en) for player 42".
        String of = " of " + Configuration.getAppId() + " (en) for player " + player.playerId;
        // The agreements the server lists for the app, the language and the player: Agree, then Disagree.
        for (String button : new String[] {"main", "sub"}) {
            AuthV4.showAgreement((result, agreed) -> answers.add(new Object[] {result, agreed}));
            internal("AuthV4AgreementDialog");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) dialog.findViewById(Resource.getViewId(host, "hive_default_popup_dialog_message"))).getText().toString()
                    .contains("Privacy policy" + of));
            PopupDialogTest.tap(dialog.findViewById(Resource.getViewId(host, "hive_default_popup_dialog_" + button + "_button")));
            await(() -> !answers.isEmpty());
            assertTrue(((ResultAPI) answers.get(0)[0]).isSuccess());
            assertEquals(button.equals("main"), answers.remove(0)[1]);
        }

        // The web pages are posted the player; the page's redirect is the answer, a load error an error with no reason.
        AuthV4.checkGDPRAgreement((result, reason) -> answers.add(new Object[] {result, reason}));
        Intent page = internal("AuthV4WebViewDialogCheckGDPRAgreement").get().getIntent();
        String html = new HttpClient(page.getStringExtra("url")).requestHttp(page.getStringExtra("postData"), null).content;
        assertTrue(html.contains("Data use of player " + player.playerId) && html.contains("c2s://disagree"));
        assertTrue(redirect("c2s://disagree"));
        await(() -> !answers.isEmpty());
        assertEquals("disagree", answers.remove(0)[1]);
        AuthV4.showProfile((result, reason) -> answers.add(new Object[] {result, reason}));
        page = internal("AuthV4WebViewDialogShowProfile").get().getIntent();
        assertTrue(new HttpClient(page.getStringExtra("url")).requestHttp(page.getStringExtra("postData"), null).content
                .contains("Profile of player " + player.playerId));
        WebView webView = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Error -2 while loading the profile page answers errorCode -5 with a null reason.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", page.getStringExtra("url"));
        await(() -> !answers.isEmpty());
        assertEquals(-5, ((ResultAPI) answers.get(0)[0]).errorCode);
        assertNull(answers.remove(0)[1]);

        // The support pages open in the social dialog, posted the app, the player and the chatbot's additional info.
        SocialHive.ShowHiveDialogListener closed = result -> answers.add(new Object[] {result});
        // Each support call with its action, the word its page starts with and the expected
        // additional info; with none given, the text reads ": " followed directly by " <a".
        Runnable[] calls = {() -> AuthV4.showCafe(closed), () -> AuthV4.showInquiry(closed), () -> AuthV4.showChatbotInquiry("order 5", closed)};
        String[][] pages = {{"AuthV4ShowCafe", "cafe", ""}, {"AuthV4Inquiry", "inquiry", ""}, {"AuthV4ChatBotInquiry", "chatbot", "order 5"}};
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            page = internal(pages[i][0]).get().getIntent();
            String posted = new JSONObject().put("appid", Configuration.getAppId()).put("vid", String.valueOf(player.playerId))
                    .put("additionalInfo", page.getStringExtra("additionalInfo")).toString();
            assertTrue(new HttpClient(page.getStringExtra("url")).requestHttp(posted, null).content
                    .contains(pages[i][1] + " of " + Configuration.getAppId() + " for player " + player.playerId + ": " + pages[i][2] + " <a"));
            assertTrue(redirect("c2s://close"));
            await(() -> !answers.isEmpty());
            assertTrue(((ResultAPI) answers.remove(0)[0]).isSuccess());
        }

        // The V4 terms page loads the app's terms URL; dismissing its dialog answers success
        // before the player signs out.
        AuthV4.showTerms(result -> answers.add(new Object[] {result}));
        internal("TermsDialogV4");
        assertTrue(webView(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getUrl().contains("/auth/terms?appid=" + Configuration.getAppId()));
        ShadowDialog.getLatestDialog().dismiss();
        await(() -> !answers.isEmpty());
        assertTrue(((ResultAPI) answers.remove(0)[0]).isSuccess());
        signOutPlayer();
    }
}
