/*
 * Shows promotion content. showPromotion fetches campaign data from the server, caches the banner
 * images, then starts HiveInternalActivity with the raw response. Other methods show a review
 * popup, a share dialog and two kinds of video player. Most results reach the caller through
 * report, which drops null listeners and posts to the main thread. playVideo and onActivityResult
 * share the pending video listener under request code 1628. The PromotionDialog references given
 * to the setters are what resizePromotionView acts on.
 */
package com.galvivo.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galvivo.Configuration;
import com.galvivo.HiveActivity;
import com.galvivo.HiveInternalActivity;
import com.galvivo.Promotion;
import com.galvivo.ResultAPI;
import com.galvivo.base.Android;
import com.galvivo.base.HttpClient;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.Resource;
import com.galvivo.helper.HivePopupDialog;
import com.galvivo.impl.promotion.PromotionBadgeManager;
import com.galvivo.impl.promotion.PromotionDialog;
import com.galvivo.impl.promotion.PromotionNetwork;
import com.galvivo.impl.promotion.PromotionPopupDialog;
import com.galvivo.impl.promotion.PromotionUAShareDialog;
import com.galvivo.impl.promotion.PromotionVideoActivity;
import com.galvivo.impl.promotion.PromotionWebVideoPlayerUiController;
import com.galvivo.impl.userengagement.UserEngagementEvent;
import com.gcp.androidyoutubeplayer.player.WebYouTubePlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Promotion 관련 기능 구현부
 */
public class PromotionImpl {
    private static final PromotionImpl promotionImpl = new PromotionImpl();
    /**
     * Passed to startActivityForResult in playVideo; onActivityResult ignores every other code, so
     * another component of the host using the same code would have its result read as a video
     * result.
     */
    private static final int REQUEST_CODE_VIDEO = 1628;

    /**
     * showPromotion stores the caller's listener here for every type except OFFERWALL; a second
     * call of the same kind replaces the first listener.
     */
    public Promotion.PromotionViewListener mPromotionDialogListener;
    /**
     * Filled only when showPromotion is called with the OFFERWALL type.
     */
    public Promotion.PromotionViewListener mPromotionDialogOfferwallListener;
    /**
     * Null until setPromotionDialog is called; resizePromotionView skips it while it is null.
     */
    private PromotionDialog mPromotionDialog;
    private PromotionDialog mPromotionOfferwallDialog;
    /**
     * Held from playVideo until onActivityResult reports and clears it; a second playVideo before
     * the result arrives overwrites it, so only the latest caller is told.
     */
    private Promotion.PromotionViewListener mVideoListener;

    private PromotionImpl() {
    }

    public static PromotionImpl getInstance() {
        return promotionImpl;
    }

    /**
     * Asks the server for the campaigns, caches the banner images, then has HiveInternalActivity
     * show them. Asking for news or notices memorizes the badge time of that target.
     */
    public void showPromotion(final Promotion.PromotionWebviewType type, final boolean isForced, final Promotion.PromotionViewListener listener) {
        PromotionNetwork.getInstance().initAPI(type.getValue(), new HttpClient.HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI result, final HttpClient.HttpClientResponse response) {
                // A failed HTTP result leaves responseInit null, so both a transport failure and a
                // parsed result_code other than 200 end in PromotionServerResponseError with code
                // -1.
                PromotionNetwork.ResponseInit responseInit = result.isSuccess() ? new PromotionNetwork.ResponseInit(response.content) : null;
                if (responseInit == null || responseInit.result_code != 200) {
                    LoggerImpl.wB(Promotion.TAG, "[showPromotion] init failed : " + result + " " + response.content);
                    report(listener, new ResultAPI(-1, ResultAPI.Code.PromotionServerResponseError));
                    return;
                }
                // Badge targets are matched to the webview type by enum name, and a type whose
                // name matches no target memorizes nothing.
                for (Promotion.PromotionBadgeTarget target : Promotion.PromotionBadgeTarget.values()) {
                    if (target.name().equals(type.name())) {
                        PromotionBadgeManager.memorizeContentsRequest(target, null);
                    }
                }
                // Runs on the thread of this HTTP callback and blocks it until every banner has
                // loaded, so the images are cached before the activity starts.
                cacheBannerImages(responseInit);
                // Storing the listener and starting the activity both happen on the main thread.
                Android.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean offerwall = type == Promotion.PromotionWebviewType.OFFERWALL;
                        if (offerwall) {
                            mPromotionDialogOfferwallListener = listener;
                        } else {
                            mPromotionDialogListener = listener;
                        }
                        // The intent carries the raw response text rather than the parsed object,
                        // so the receiving activity parses it again.
                        Activity activity = HiveActivity.getRecentActivity();
                        Intent intent = new Intent(activity, HiveInternalActivity.class);
                        intent.setAction(offerwall ? "PromotionOfferwall" : "PromotionDialog");
                        intent.putExtra("responseInit", response.content);
                        intent.putExtra("bShowAlways", isForced);
                        activity.startActivity(intent);
                    }
                });
            }
        });
    }

    // PromotionViewImageBanner shows its image from the cache only.
    private void cacheBannerImages(PromotionNetwork.ResponseInit responseInit) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(Configuration.getContext()));
        }
        // The loader is a shared singleton, so downloads are allowed again here in case an earlier
        // caller denied them.
        imageLoader.denyNetworkDownloads(false);
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
        // Only entries that have banner_detail are loaded, with disk caching on. The returned
        // bitmap is discarded; only the cache it fills matters.
        for (PromotionNetwork.ResponseInit.WebviewInfo info : responseInit.webview) {
            if (info.banner_detail != null) {
                imageLoader.loadImageSync(info.banner_detail.image_Url, options);
            }
        }
    }

    /** Rate opens the game's store page; every button closes the popup, which reports the close. */
    public void showReview(final Promotion.PromotionViewListener listener) {
        final Activity activity = HiveActivity.getRecentActivity();
        HivePopupDialog dialog = new PromotionPopupDialog.Builder(activity)
                .setDialogType(HivePopupDialog.HivePopupDialogParams.NativeDialogType.PROMOTION_REVIEW)
                .setTitle(Resource.getString("hive_promotion_review_title"))
                .setMessage(Resource.getString("hive_promotion_review_message"))
                .setSubButton(Resource.getString("hive_promotion_review_later"), v -> AnalyticsImpl.getInstance().sendReviewClick("later"))
                .setMainButton(Resource.getString("hive_promotion_review_rate"), v -> {
                    // The store page is built from this app's own package name.
                    AnalyticsImpl.getInstance().sendReviewClick("rate");
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                })
                .create();
        // Reporting on dismiss rather than inside each button gives the listener one success
        // however the popup closes.
        dialog.setOnDismissListener(d -> report(listener, new ResultAPI()));
        dialog.show();
    }

    public void showUAShare(String inviteMessage, String inviteLink, Promotion.PromotionShareListener listener) {
        // The dialog is shown when either the message or the link has text; with both null or
        // empty it stays unshown.
        PromotionUAShareDialog dialog = new PromotionUAShareDialog(HiveActivity.getRecentActivity(), inviteMessage, inviteLink, listener);
        // with nothing to share the dialog has already answered the listener
        if (!TextUtils.isEmpty(inviteMessage) || !TextUtils.isEmpty(inviteLink)) {
            dialog.show();
        }
    }

    /** PromotionVideoActivity's "result" comes back through onActivityResult. */
    public void playVideo(String videoId, String developerKey, Promotion.PromotionViewListener listener) {
        mVideoListener = listener;
        Activity activity = HiveActivity.getRecentActivity();
        Intent intent = new Intent(activity, PromotionVideoActivity.class);
        intent.putExtra("videoId", videoId);
        intent.putExtra("developerId", developerKey);
        activity.startActivityForResult(intent, REQUEST_CODE_VIDEO);
    }

    public void playWebVideo(String videoId, long delayToShowCloseButton, long delayToHideCloseButton, final Promotion.PromotionViewListener listener) {
        Activity activity = HiveActivity.getRecentActivity();
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(Resource.getLayoutId(activity, "promotion_web_video"));
        WebYouTubePlayer player = new WebYouTubePlayer();
        PromotionWebVideoPlayerUiController controller = new PromotionWebVideoPlayerUiController(
                dialog.getWindow().getDecorView(), player, dialog::dismiss);
        controller.setDelayToShowCloseButton(delayToShowCloseButton);
        controller.setDelayToHideCloseButton(delayToHideCloseButton);
        player.addListener(controller);
        // The listener gets success on dismiss whether the video finished or was closed early.
        dialog.setOnDismissListener(d -> report(listener, new ResultAPI()));
        dialog.show();
        // The close-button timer starts only after the dialog is shown, then the video loads from
        // 0 seconds.
        controller.setCloseButtonShowTimer();
        player.loadVideo(videoId, 0f);
    }

    public long getBadgeTime(Promotion.PromotionBadgeTarget target) {
        // The null second argument matches the one used by memorizeContentsRequest in
        // showPromotion, so this reads the time stored there.
        return PromotionBadgeManager.getTimeContentsRequested(target, null);
    }

    public void onResume(Activity activity) {
    }

    /**
     * Takes the SDK's promotion deep links, "{appId}://promotion?...", and keeps their parameters
     * for the next promotion requests.
     *
     * @return true when the URI was handled
     */
    public boolean processURI(String uri) {
        Uri parsed = Uri.parse(uri);
        if (!TextUtils.equals(parsed.getScheme(), ConfigurationImpl.getInstance().getAppId()) || !"promotion".equals(parsed.getHost())) {
            return false;
        }
        LoggerImpl.iB(Promotion.TAG, "[processURI] " + uri);
        // The whole parsed Uri is handed over, so every query parameter is kept, not only known
        // ones.
        UserEngagementEvent.setQueryParameters(parsed);
        return true;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_VIDEO) {
            return;
        }
        // A missing intent and a missing "result" extra both become UNDEFINED_RESULT, which falls
        // into the failure branch.
        int result = data == null ? PromotionVideoActivity.UNDEFINED_RESULT : data.getIntExtra("result", PromotionVideoActivity.UNDEFINED_RESULT);
        if (result == PromotionVideoActivity.VIDEO_PLAY_FINISHED) {
            report(mVideoListener, new ResultAPI());
        } else if (result == PromotionVideoActivity.VIDEO_PLAY_CANCELED) {
            report(mVideoListener, new ResultAPI(-1, ResultAPI.Code.PromotionVideoCanceled));
        } else {
            // The error message is read only when an intent came back; otherwise the failure
            // carries null.
            report(mVideoListener, new ResultAPI(-1, ResultAPI.Code.PromotionVideoFailed, data == null ? null : data.getStringExtra("errorMessage")));
        }
        // Cleared so that a later result with the same request code reports to null, which report
        // drops.
        mVideoListener = null;
    }

    /**
     * Resizes whichever of the two registered dialogs exists; with neither set it does nothing.
     */
    public void resizePromotionView() {
        if (mPromotionDialog != null) {
            mPromotionDialog.resize();
        }
        if (mPromotionOfferwallDialog != null) {
            mPromotionOfferwallDialog.resize();
        }
    }

    public void setPromotionDialog(PromotionDialog dialog) {
        mPromotionDialog = dialog;
    }

    public void setPromotionOfferwallDialog(PromotionDialog dialog) {
        mPromotionOfferwallDialog = dialog;
    }

    /**
     * A null listener drops the result silently; callbacks always run on the main thread.
     */
    private static void report(final Promotion.PromotionViewListener listener, final ResultAPI result) {
        if (listener != null) {
            Android.runOnMainThread(() -> listener.onPromotionView(result));
        }
    }
}
