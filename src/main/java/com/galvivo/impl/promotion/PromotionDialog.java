/*
 * Runs the campaigns of one init response, one after another, inside one host activity. show()
 * filters them into mQueue, makes the shared container the activity's content and starts the
 * first. Each view calls shouldViewClosed when it is done, which moves on to the next. When the
 * queue runs out, or onDestroy comes, the listener gets its one result. The day-off state lives in
 * Property under a key per webview type and pid, holding the date it was turned off.
 */
package com.galvivo.impl.promotion;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.galvivo.Promotion;
import com.galvivo.ResultAPI;
import com.galvivo.base.Property;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

/**
 * Shows the campaigns of an init response in HiveInternalActivity one after another, each in the
 * view its webview type asks for, then reports to the listener and finishes the activity.
 */
public class PromotionDialog implements PromotionView.PromotionViewRequirementListener {
    private final Activity mActivity;
    private final FrameLayout mContainer;
    private final Queue<PromotionNetwork.ResponseInit.WebviewInfo> mQueue = new LinkedList<>();
    private Promotion.PromotionViewListener mListener;
    private PromotionView mView;
    /**
     * Set once any campaign has been put on screen; it decides whether report() gives success or
     * PromotionNoContents.
     */
    private boolean mShown;

    public PromotionDialog(Context context) {
        // The context must be an Activity: the container becomes its content view and the last
        // close finishes it.
        mActivity = (Activity) context;
        mContainer = new FrameLayout(context);
    }

    /** Campaigns turned off for today are skipped unless showAlways. */
    public void show(PromotionNetwork.ResponseInit response, boolean showAlways, Promotion.PromotionViewListener listener) {
        mListener = listener;
        for (PromotionNetwork.ResponseInit.WebviewInfo info : response.webview) {
            // A campaign is skipped only when its stored date equals today's yyyyMMdd string, so
            // an entry written by memorizeOffAutoParams stops matching the next day and the
            // campaign shows again.
            if (showAlways || !today().equals(Property.getInstance().getValue(offAutoKey(info.type_webview, info.pid)))) {
                mQueue.add(info);
            }
        }
        mActivity.setContentView(mContainer);
        showNext();
    }

    private void showNext() {
        // Clears the previous campaign and undoes the GONE an image banner may have left on the
        // container.
        mContainer.removeAllViews();
        mContainer.setVisibility(View.VISIBLE);
        PromotionNetwork.ResponseInit.WebviewInfo info = mQueue.poll();
        // An empty queue means either every campaign was shown or none passed the filter; both
        // report and then end the activity.
        if (info == null) {
            mView = null;
            report();
            mActivity.finish();
            return;
        }
        Promotion.PromotionWebviewType type = Promotion.PromotionWebviewType.get(info.type_webview);
        if (type == Promotion.PromotionWebviewType.BANNER) {
            mView = new PromotionViewBanner(mActivity, info, info.url, this);
        } else if (type == Promotion.PromotionWebviewType.IMAGE_BANNER) {
            PromotionViewImageBanner imageBanner = new PromotionViewImageBanner(mActivity, info, info.url, this);
            // hidden until the banner's image is loaded
            mContainer.setVisibility(View.GONE);
            imageBanner.addViewSelf(mContainer);
            mView = imageBanner;
        } else if (type == Promotion.PromotionWebviewType.CUSTOM_BANNER) {
            mView = new PromotionCustomViewBanner(mActivity, info, info.url, this);
        } else if (type == Promotion.PromotionWebviewType.CUSTOM_FULL) {
            mView = new PromotionCustomViewFullscreen(mActivity, info, info.url, this);
        } else {
            // Any type not matched above, an unknown one included, gets the fullscreen view.
            mView = new PromotionViewFullscreen(mActivity, info, info.url, this);
        }
        mContainer.addView(mView);
        mShown = true;
        mView.show(0);
    }

    @Override
    public void shouldViewClosed(PromotionView view) {
        showNext();
    }

    /** Fits the shown view to a new screen size or orientation. */
    public void resize() {
        if (mView instanceof PromotionViewBanner) {
            ((PromotionViewBanner) mView).reCreateView();
        } else if (mView instanceof PromotionViewImageBanner) {
            ((PromotionViewImageBanner) mView).reCreateView();
        } else if (mView != null) {
            mView.resizeRootView();
        }
    }

    private void report() {
        if (mListener != null) {
            // Success if at least one campaign was shown, else code -1 with PromotionNoContents;
            // clearing the listener sends the result only once, even when onDestroy follows the
            // final finish.
            mListener.onPromotionView(mShown ? new ResultAPI() : new ResultAPI(-1, ResultAPI.Code.PromotionNoContents));
            mListener = null;
        }
    }

    public void onDestroy() {
        mQueue.clear();
        mView = null;
        mContainer.removeAllViews();
        // Reports when the sequence is cut short, for example when the activity is destroyed with
        // campaigns still queued.
        report();
    }

    /** Turns the campaign off until tomorrow. */
    public static void memorizeOffAutoParams(String typeWebview, String pid) {
        Property.getInstance().setValue(offAutoKey(typeWebview, pid), today());
    }

    private static String offAutoKey(String typeWebview, String pid) {
        return "promotion.off_auto." + typeWebview + "." + pid;
    }

    private static String today() {
        // Locale.US keeps the digits ASCII, so stored and compared dates match whatever the device
        // locale is.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
