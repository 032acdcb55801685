/*
 * Builds a fullscreen promotion web page with a bottom navigation bar. onCreateView inflates the
 * layout into this view, turns raw info into POST data when present, hands the URL to the
 * inherited showWebView and then wires the bar's buttons. onCreateWebView supplies the layout's
 * own WebView and loading indicators. Back, forward, refresh and close act on that WebView, and a
 * history listener stored in the inherited mWebviewHistoryListener field enables or disables them
 * from its back/forward list. The root size comes from the display size, chosen by whether the
 * layout-fullscreen system UI flag is set.
 */
package com.galvivo.impl.promotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.galvivo.Configuration;
import com.galvivo.Promotion;
import com.galvivo.base.Android;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.Resource;
import com.galvivo.impl.userengagement.UserEngagementEvent;
import com.galvivo.ui.effect.ColorAnimation;

import org.json.JSONObject;

public class PromotionCustomViewFullscreen extends PromotionView {

    /**
     * Assigned in onCreateWebView; the button actions and the history listener read it only when
     * they run, so it stays null until that method has set it.
     */
    private WebView myWebview;
    ImageView btnPrev;
    ImageView btnNext ;
    ImageView btnRefresh;
    ImageView btnClose;

    public PromotionCustomViewFullscreen(Context context, String url, @NonNull PromotionViewRequirementListener requirementListener) {
        super(context, url, requirementListener);
    }

    public PromotionCustomViewFullscreen(Context context, PromotionNetwork.ResponseInit.WebviewInfo webviewInfo, String url, @NonNull PromotionViewRequirementListener requirementListener) {
        super(context, webviewInfo, url, requirementListener);
    }

    @Override
    protected void onCreateView(String url, JSONObject rawinfo) {
        // View.inflate with this as root attaches the layout to this view and returns that root,
        // so mRoot is this view and the later findViewById calls resolve against the inflated
        // layout.
        mRoot = (PromotionView) PromotionCustomViewFullscreen.this.inflate(mContext, Resource.getLayoutId(mContext, "promotion_customview_v2_full"), PromotionCustomViewFullscreen.this);

        String postData = null;
        // A non-null rawinfo turns the load into a POST whose body is the generated request object
        // with the query parameters appended; a null rawinfo leaves postData null.
        if (rawinfo != null) { // post request
            postData = UserEngagementEvent.appendQueryParameters(PromotionNetwork.getInstance().generateRequestObject(rawinfo)).toString();
        }
        showWebView(FillType.FULLSCREEN, url, postData);
        // Runs after inflation because it looks up the bar views by id inside the layout inflated
        // above.
        initButtons(mRequirementListener);
    }

    @Override
    Point getRootViewSize() {
        // These are the declared layout params, not a measured size, so a match_parent root yields
        // -1 rather than a pixel count.
        FrameLayout root = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_root"));
        FrameLayout.LayoutParams rootLayoutParams = (FrameLayout.LayoutParams) root.getLayoutParams();
        return new Point(rootLayoutParams.width, rootLayoutParams.height);
    }

    @Override
    public Point getNewRootViewSize(Point visibleRectSize) {
        // The configured context need not be an Activity; then activity stays null, the status bar
        // height counts as 0 and the multi-window branch is not taken.
        Context activityContext = Configuration.getContext();
        Activity activity = null;
        if (activityContext instanceof Activity) {
            activity = (Activity) activityContext;
        }

        Point newRootViewSize;
        // Without the flag, content sits below the status bar, so its height is taken off the
        // display size; for example a 1080x2220 display with a 63 px status bar gives 1080x2157.
        if ((getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0) {
            // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN is not set.
            newRootViewSize = Android.getDisplaySize(Configuration.getContext());

            int statusBarH = activity != null ? Android.getStatusBarHeight(activity) : 0;
            newRootViewSize.y -= statusBarH;
        } else {
            // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN is being set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && activity != null
                    && activity.isInMultiWindowMode()) {
                // isInMultiWindowMode exists only from API 24 (N), hence the version check; inside
                // a multi-window split the plain display size is used instead of the real one.
                newRootViewSize = Android.getDisplaySize(Configuration.getContext());
            } else {
                newRootViewSize = Android.getRealDisplaySize(Configuration.getContext());
            }
        }

        LoggerImpl.iB(Promotion.TAG, "Android.getDisplaySize ("+newRootViewSize.x+", "+newRootViewSize.y+")");

        return newRootViewSize;
    }

    @Override
    protected WebView onCreateWebView(WebView webView) {
        // The passed-in WebView is ignored; the one declared in the layout is returned and kept in
        // myWebview.
        myWebview = findViewById(Resource.getViewId(Configuration.getContext(),"promotion_customview_v2_webview"));

        // These inherited indicator fields are filled here so they point at views in this layout.
        promotion_view_spinner = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_spinner"));
        promotion_customview_loading_progress = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_loadingbar"));

        return myWebview;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initButtons(@NonNull PromotionViewRequirementListener requirementListener) {

        LinearLayout bottomRoot = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_bottom"));
        btnPrev = findViewById(Resource.getViewId(Configuration.getContext(),"promotion_customview_v2_btn_prev"));
        btnNext = findViewById(Resource.getViewId(Configuration.getContext(),"promotion_customview_v2_btn_next"));
        btnRefresh = findViewById(Resource.getViewId(Configuration.getContext(),"promotion_customview_v2_btn_refresh"));
        btnClose = findViewById(Resource.getViewId(Configuration.getContext(),"promotion_customview_v2_btn_close"));

        //appearance settings
        if(mWebviewInfo != null && mWebviewInfo.appearance != null) {

            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
            // appearance colors must be valid color strings.
            bottomRoot.setBackgroundColor(Color.parseColor(mWebviewInfo.appearance.navbar_color)); // navbar_color
            int frameColor = Color.parseColor(mWebviewInfo.appearance.frame_color);                // frame_color

            btnPrev.setColorFilter(frameColor);
            btnNext.setColorFilter(frameColor);
            btnRefresh.setColorFilter(frameColor);
            btnClose.setColorFilter(frameColor);

            ColorAnimation.setTouchEffect(btnPrev, null, Integer.valueOf(frameColor), null, null, view -> {
                // The offset goes straight to goBackOrForward, whose sign picks the direction; an
                // offset of 0 means there is no history step, so nothing happens.
                if(PromotionCustomViewFullscreen.this.getBackUrlIndex() != 0)
                    myWebview.goBackOrForward(PromotionCustomViewFullscreen.this.getBackUrlIndex());
            });
            ColorAnimation.setTouchEffect(btnNext, null, Integer.valueOf(frameColor), null, null, view -> {
                if(PromotionCustomViewFullscreen.this.getForwardUrlIndex() != 0)
                    myWebview.goBackOrForward(PromotionCustomViewFullscreen.this.getForwardUrlIndex());
            });
            ColorAnimation.setTouchEffect(btnRefresh, null, Integer.valueOf(frameColor), null, null, view -> myWebview.reload());
            // The history listener is dropped before the requirement listener is asked to close
            // mRoot.
            ColorAnimation.setTouchEffect(btnClose, null, Integer.valueOf(frameColor), null, null, view -> {
                if(mWebviewHistoryListener != null) {
                    mWebviewHistoryListener = null;
                }
                requirementListener.shouldViewClosed(mRoot);
            });
        }

        // Icons are set whether or not appearance data exists.
        btnPrev.setImageResource(Resource.getDrawableId(Configuration.getContext(),"promotion_customview_btn_prev_vector"));
        btnNext.setImageResource(Resource.getDrawableId(Configuration.getContext(),"promotion_customview_btn_next_vector"));
        btnRefresh.setImageResource(Resource.getDrawableId(Configuration.getContext(),"promotion_customview_btn_refresh_vector"));
        btnClose.setImageResource(Resource.getDrawableId(Configuration.getContext(),"promotion_customview_btn_close_vector"));
        mWebviewHistoryListener = new PromotionWebviewHistoryListener() {
            @Override
            public void checkHistoryAndUpdateButtons() {
                // A snapshot of the WebView's history; an empty or null list leaves back and
                // forward disabled but keeps refresh enabled.
                WebBackForwardList mWebBackForwardList = myWebview.copyBackForwardList();

                if (mWebBackForwardList == null || mWebBackForwardList.getSize() == 0){
                    updateButtons(btnPrev, false);
                    updateButtons(btnNext, false);
                    updateButtons(btnRefresh, true);
                }
                else {
                    boolean is_error = false;

                    // When the current entry's URL contains the error page name, all three
                    // buttons, refresh included, are disabled and the remaining checks are
                    // skipped.
                    WebHistoryItem item = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex());
                    if(item != null && item.getUrl().contains("hive_error_embed.html"))
                        is_error = true;

                    if(is_error == true) {
                        updateButtons(btnPrev, false);
                        updateButtons(btnNext, false);
                        updateButtons(btnRefresh, false);
                        return;
                    }

                    // An offset of 0 means no page in that direction, so the button is disabled;
                    // any other value enables it.
                    if (PromotionCustomViewFullscreen.this.getBackUrlIndex() == 0) {
                        updateButtons(btnPrev, false);
                    }
                    else {
                        updateButtons(btnPrev, true);
                    }

                    if (PromotionCustomViewFullscreen.this.getForwardUrlIndex() == 0) {
                        updateButtons(btnNext, false);
                    }
                    else {
                        updateButtons(btnNext, true);
                    }
                    updateButtons(btnRefresh, true);
                }
            }
        };
    }

    /**
     * Enabled buttons take frame_color and disabled ones take navbar_button_inactive_color. Without
     * appearance data only the enabled state changes.
     */
    private void updateButtons(ImageView v, boolean isEnable) {
        v.setEnabled(isEnable);
        if (mWebviewInfo == null || mWebviewInfo.appearance == null)
            return;
        if (isEnable)
            v.setColorFilter(Color.parseColor(mWebviewInfo.appearance.frame_color));
        else
            v.setColorFilter(Color.parseColor(mWebviewInfo.appearance.navbar_button_inactive_color));
    }

    @Override
    void applyNewRootViewSize(Point newSize) {
        // Nothing to apply for this view.
    }
}
