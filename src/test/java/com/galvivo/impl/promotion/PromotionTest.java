/*
 * Exercises the promotion API under Robolectric: each webview type opening its own view in an
 * internal activity, remembering a dismissed campaign, deep links and badge times, the review and
 * share dialogs, and video playback. Requests go to a scripted backend whose received bodies the
 * tests inspect. Activities the SDK asks for are not launched by themselves here: the tests pick
 * the started intent off the host and build the activity from it, and the main looper is driven by
 * hand, so timed behaviour is checked by advancing its clock.
 */
package com.galvivo.impl.promotion;

import static com.galvivo.helper.PopupDialogTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvivo.HiveInternalActivity;
import com.galvivo.Promotion;
import com.galvivo.Promotion.PromotionWebviewType;
import com.galvivo.ResultAPI;
import com.galvivo.SdkTestCase;
import com.galvivo.base.Resource;

import com.galvivo.impl.userengagement.UserEngagementEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PromotionTest extends SdkTestCase {
    /**
     * Results of the current promotion request; open clears it so index 0 belongs to the latest
     * request.
     */
    private final List<ResultAPI> results = new ArrayList<>();

    /**
     * Resolves an SDK view id by resource name through the host.
     */
    private int id(String name) {
        return Resource.getViewId(host, name);
    }

    /**
     * Runs the main looper forward by the given time, doing the tasks that fall due; 0 runs only
     * what is due now.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Asks for a promotion and starts the activity it asks for, null when it asks for none. */
    private HiveInternalActivity open(PromotionWebviewType type, boolean forced) throws Exception {
        // Cleared first so a result left from an earlier request is not taken for this one's.
        results.clear();
        Promotion.showPromotion(type, forced, results::add);
        // A one-element array lets the lambda store the intent, since captured locals must be
        // effectively final.
        Intent[] started = new Intent[1];
        // Either the SDK starts an activity or it answers at once with a result (for example on a
        // server error), so either ends the wait.
        await(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null || !results.isEmpty());
        HiveInternalActivity activity = started[0] == null ? null : Robolectric.buildActivity(HiveInternalActivity.class, started[0]).setup().get();
        // Runs tasks the new activity posted during setup.
        idle(0);
        return activity;
    }

    @Test
    public void eachWebviewTypeOpensItsViewAndReportsItsClose() throws Exception {
        // Fullscreen types share one close button id, banner types another; each case pairs a type
        // with its close control and the view class expected inside the container.
        String full = "iv_promotion_view_full_close_button", banner = "iv_promotion_view_custom_lower_right_outline";
        Object[][] cases = {{PromotionWebviewType.BANNER, banner, PromotionViewBanner.class},
                {PromotionWebviewType.NOTICE, full, PromotionViewFullscreen.class},
                {PromotionWebviewType.OFFERWALL, full, PromotionViewFullscreen.class},
                {PromotionWebviewType.IMAGE_BANNER, banner, PromotionViewImageBanner.class},
                {PromotionWebviewType.CUSTOM_BANNER, "promotion_customview_v2_btn_close", PromotionCustomViewBanner.class},
                {PromotionWebviewType.CUSTOM_FULL, "promotion_customview_v2_btn_close", PromotionCustomViewFullscreen.class}};
        for (Object[] c : cases) {
            HiveInternalActivity activity = open((PromotionWebviewType) c[0], false);
            // The content root holds one container whose first child is the promotion view.
            ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(c[2], container.getChildAt(0).getClass());
            // an image banner appears once its image is loaded from the cache
            await(() -> container.getVisibility() == View.VISIBLE);
            // No result may be reported while the view is still open.
            assertTrue(results.isEmpty());
            tap(activity.findViewById(id((String) c[1])));
            // Type and results go into the message so a failing case can be identified.
            assertTrue(c[0] + " " + results, results.get(0).isSuccess());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void customViewsWithoutAppearanceStillFollowTheirPages() throws Exception {
        // The init answer is reduced to one webview entry with only type, pid and url, echoing the
        // requested type, so the custom views get no appearance settings.
        backend.on("/promotion/init", request -> new JSONObject().put("result_code", 200).put("webview", new JSONArray()
                .put(new JSONObject().put("type_webview", request.json().getString("type")).put("pid", "1").put("url", backend.url() + "/promotion/page"))));
        for (PromotionWebviewType type : new PromotionWebviewType[] {PromotionWebviewType.CUSTOM_BANNER, PromotionWebviewType.CUSTOM_FULL}) {
            HiveInternalActivity activity = open(type, false);
            WebView page = webView(activity.findViewById(android.R.id.content));
            // Finishing the first page by hand leaves no history: back is disabled while refresh
            // stays enabled.
            shadowOf(page).getWebViewClient().onPageFinished(page, backend.url() + "/promotion/page");
            assertFalse(activity.findViewById(id("promotion_customview_v2_btn_prev")).isEnabled());
            assertTrue(activity.findViewById(id("promotion_customview_v2_btn_refresh")).isEnabled());
        }
    }

    @Test
    public void dontShowTodayIsRememberedForThatCampaign() throws Exception {
        // The checked lower-left control closes the banner with success and marks that campaign as
        // not to be shown today.
        tap(open(PromotionWebviewType.BANNER, false).findViewById(id("iv_promotion_view_custom_lower_left_outline_checked")));
        assertTrue(results.get(0).isSuccess());

        // The same banner asked again without forcing still builds an activity, which finishes at
        // once and reports PromotionNoContents.
        HiveInternalActivity activity = open(PromotionWebviewType.BANNER, false);
        await(() -> !results.isEmpty());
        assertEquals(ResultAPI.Code.PromotionNoContents, results.get(0).code);
        assertTrue(activity.isFinishing());
        // other campaigns and forced requests still show
        assertTrue(open(PromotionWebviewType.NOTICE, false).findViewById(id("iv_promotion_view_full_close_button")) != null);
        assertTrue(open(PromotionWebviewType.BANNER, true).findViewById(id("iv_promotion_view_custom_lower_right_outline")) != null);
    }

    @Test
    public void imageBannerClickIsLoggedAndItsLinkTaken() throws Exception {
        // The image banner sends one news_log when shown; a touch-up inside it counts as a click
        // and sends a second log marked log_click.
        HiveInternalActivity activity = open(PromotionWebviewType.IMAGE_BANNER, false);
        View image = activity.findViewById(id("promotion_view_custom_imageview"));
        await(() -> image.isShown() && backend.received("/promotion/news_log").size() == 1);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        await(() -> backend.received("/promotion/news_log").size() == 2);
        assertTrue(backend.received("/promotion/news_log").get(1).text().contains("log_click"));
        // the banner link is a promotion deep link: its ids go with the next request
        await(() -> UserEngagementEvent.appendQueryParameters(new JSONObject()).has("cid"));
        open(PromotionWebviewType.NEWS, false);
        assertTrue(backend.received("/promotion/init").get(1).text().contains("\"cid\":\"1\""));
    }

    @Test
    public void deepLinkIsTakenClearedAndSentWithTheNextRequest() throws Exception {
        // A link with the app's own scheme is read on resume and cleared from the host intent, and
        // its query goes with the next init request; an https link is left in the intent.
        host.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("com.galvivo.sdk.example://promotion?campaign=spring")));
        hostController.pause().resume();
        assertNull(host.getIntent().getData());
        open(PromotionWebviewType.NOTICE, false);
        assertTrue(backend.received("/promotion/init").get(0).text().contains("\"campaign\":\"spring\""));

        host.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/promotion?campaign=x")));
        hostController.pause().resume();
        assertEquals("https://game.example/promotion?campaign=x", host.getIntent().getDataString());
    }

    @Test
    public void badgeTimeIsMemorizedWhenNewsAreRequested() throws Exception {
        // No NEWS badge time before any request; after a NEWS request it is the current time in
        // seconds, within five, while NOTICE's stays 0.
        assertEquals(0, Promotion.getBadgeTime(Promotion.PromotionBadgeTarget.NEWS));
        open(PromotionWebviewType.NEWS, false);
        long seconds = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(seconds - Promotion.getBadgeTime(Promotion.PromotionBadgeTarget.NEWS)) < 5);
        assertEquals(0, Promotion.getBadgeTime(Promotion.PromotionBadgeTarget.NOTICE));
    }

    @Test
    public void failedInitIsReported() throws Exception {
        // When init fails no activity is started, so open returns null and the error arrives as
        // the only result.
        backend.fail("/promotion/init", true);
        assertNull(open(PromotionWebviewType.BANNER, false));
        assertEquals(ResultAPI.Code.PromotionServerResponseError, results.get(0).code);
    }

    @Test
    public void reviewRateOpensTheStoreAndReportsTheClose() {
        // The main button of the review dialog opens the store page for the host's package and
        // reports success.
        Promotion.showReview(results::add);
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Enjoying the game?", ((TextView) dialog.findViewById(id("hive_default_popup_dialog_title"))).getText().toString());
        tap(dialog.findViewById(id("hive_default_popup_dialog_main_button")));
        assertEquals("market://details?id=" + host.getPackageName(), shadowOf(host).getNextStartedActivity().getDataString());
        assertTrue(results.get(0).isSuccess());
    }

    @Test
    public void shareListsInstalledAppsAndHandsTheLinkOn() {
        // Registering a launcher activity for the package is what makes it count as installed,
        // adding a third share button after SMS and URL.
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), whatsapp);
        List<ResultAPI> shares = new ArrayList<>();
        Promotion.showUAShare("Join me", "https://game.example/invite?u=1", shares::add);
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup row = dialog.findViewById(id("promotion_ua_share_bottom_body_row1"));
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            labels.add(((TextView) row.getChildAt(i).findViewById(id("promotion_ua_share_button"))).getText().toString());
        }
        assertEquals(List.of("SMS", "URL", "WHATSAPP"), labels);

        tap(row.getChildAt(2).findViewById(id("promotion_ua_share_button")));
        // The share is started for result with the send intent carried in EXTRA_INTENT, and that
        // intent targets the chosen package.
        Intent send = shadowOf(host).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        // The text is the message, a newline, and the link with st=22 added to its query.
        assertEquals("Join me\nhttps://game.example/invite?u=1&st=22", send.getStringExtra(Intent.EXTRA_TEXT));
        dialog.dismiss();
        // Success is reported once the share dialog is dismissed and the looper runs.
        idle(0);
        assertTrue(shares.get(0).isSuccess());

        // An empty message with no link fails at once, without the looper being run.
        Promotion.showUAShare("", null, shares::add);
        assertEquals(ResultAPI.Code.PromotionShareFailed, shares.get(1).code);

        // A message without a link is shared alone.
        Promotion.showUAShare("Join me", null, shares::add);
        idle(0);
        row = ShadowDialog.getLatestDialog().findViewById(id("promotion_ua_share_bottom_body_row1"));
        tap(row.getChildAt(2).findViewById(id("promotion_ua_share_button")));
        send = shadowOf(host).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me", send.getStringExtra(Intent.EXTRA_TEXT).trim());
    }

    private PromotionVideoActivity startVideo(String videoId) {
        // The activity is only peeked, so the for-result entry stays for returnResult to take.
        Promotion.playVideo(videoId, "developer-key", results::add);
        return Robolectric.buildActivity(PromotionVideoActivity.class,
                shadowOf(host).peekNextStartedActivityForResult().intent).setup().get();
    }

    private void returnResult(Activity video) {
        // Hands the video activity's result code and data back to the host for its start request,
        // then runs the looper so the listener is called.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(started.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        idle(0);
    }

    @Test
    public void videoPlaysInTheYouTubePlayerAndReturnsItsResult() {
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // With the YouTube package installed, the video activity finishes between 29 and 31
        // seconds of looper time.
        shadowOf(host.getPackageManager()).installPackage(youtube);
        PromotionVideoActivity video = startVideo("dQw4w9WgXcQ");
        idle(29000);
        assertFalse(video.isFinishing());
        idle(2000);
        assertTrue(video.isFinishing());
        returnResult(video);
        assertTrue(results.get(0).isSuccess());

        // An empty video id ends as PromotionVideoFailed with the message invalid_parameter.
        returnResult(startVideo(""));
        assertEquals(ResultAPI.Code.PromotionVideoFailed, results.get(1).code);
        assertEquals("invalid_parameter", results.get(1).message);
    }

    @Test
    public void withoutTheYouTubeAppTheVideoFallsBackToAVideoView() throws Exception {
        // Without that package the activity uses its own video view, vv_youtube.
        PromotionVideoActivity video = startVideo("dQw4w9WgXcQ");
        idle(0);
        assertTrue(video.findViewById(id("vv_youtube")) != null);
        // No stream can be fetched here: the player finishes, unable to play.
        await(video::isFinishing);
        returnResult(video);
        assertEquals(ResultAPI.Code.PromotionVideoFailed, results.get(0).code);
    }

    @Test
    public void webVideoCloseButtonShowsAfterItsDelayAndCloses() {
        // With 1000 and 3000 passed, the close button is hidden at first, shown after 1100 ms and
        // hidden again 3100 ms later; a touch on the controls shows it again, and tapping it
        // closes the dialog with success.
        Promotion.playWebVideo("dQw4w9WgXcQ", 1000, 3000, results::add);
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View close = dialog.findViewById(id("iv_close_button"));
        assertEquals(View.GONE, close.getVisibility());
        idle(1100);
        assertEquals(View.VISIBLE, close.getVisibility());
        idle(3100);
        assertEquals(View.GONE, close.getVisibility());
        long now = SystemClock.uptimeMillis();
        dialog.findViewById(id("youtube_control_layout")).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, close.getVisibility());
        tap(close);
        assertFalse(dialog.isShowing());
        assertTrue(results.get(0).isSuccess());
    }
}
