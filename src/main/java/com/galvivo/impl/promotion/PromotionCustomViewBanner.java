/*
 * Shows a full-screen promotion banner: a WebView with a bottom bar of back, forward, refresh and
 * close buttons. onCreateView inflates the banner layout into this view, loads the URL with
 * optional extra query parameters, then wires the buttons. onCreateWebView gives the base class
 * the layout's WebView and loading views. A history listener enables or disables the buttons from
 * the WebView's back-forward list, and getNewRootViewSize makes the banner follow the display
 * size. Colors come from the server's webview appearance data when it is present.
 */
package com.galvivo.impl.promotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvivo.Configuration;
import com.galvivo.Promotion;
import com.galvivo.base.Android;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.Resource;
import com.galvivo.impl.userengagement.UserEngagementEvent;
import com.galvivo.ui.effect.ColorAnimation;

import org.json.JSONObject;

public class PromotionCustomViewBanner extends PromotionView {
    private WebView myWebview;
    ImageView btnPrev, btnNext, btnRefresh, btnClose;

    public PromotionCustomViewBanner(Context context, String viewUrl, PromotionViewRequirementListener requirementListener) {
        super(context, viewUrl, requirementListener);
    }

    public PromotionCustomViewBanner(Context context, PromotionNetwork.ResponseInit.WebviewInfo webviewInfo, String viewUrl, PromotionViewRequirementListener requirementListener) {
        super(context, webviewInfo, viewUrl, requirementListener);
    }

    @Override
    protected void onCreateView(String url, JSONObject param) {
        // inflate with this as the root attaches the layout and returns this view, so mRoot refers
        // to the banner itself.
        mRoot = (PromotionView) inflate(mContext, Resource.getLayoutId(mContext, "promotion_customview_v2_banner"), this);

        String query = null;
        // query stays null when there is no param, so the URL is loaded without extra
        // parameters.
        if (param != null) {

            // If there are query parameters to be inserted in the URL, they are merged here.
            query = UserEngagementEvent.appendQueryParameters(PromotionNetwork.getInstance().generateRequestObject(param)).toString();
        }
        showWebView(FillType.FULLSCREEN, url, query);

        // Buttons are wired after showWebView, so mWebviewHistoryListener is assigned only from
        // this point on.
        initButtons(mRequirementListener);

    }

    @Override
    Point getRootViewSize() {
        // Returns the root frame's layout params as they are, so MATCH_PARENT or WRAP_CONTENT come
        // back as their negative constants rather than measured pixels.
        FrameLayout base_layout = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_root"));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) base_layout.getLayoutParams();
        return new Point(params.width, params.height);
    }

    // Banner는 full screen(화면 landscape, portrait에 따라 WebView 크기가 변동)
    @Override
    public Point getNewRootViewSize(Point previousValue) {

        Point displaySize;
        boolean isFullScreen;
        Activity activity = null;

        Context context = Configuration.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        // Without the full-screen layout flag, the status bar height is subtracted from the
        // display size, and only when the configuration context is an Activity. Example: a
        // 1080x1920 display with a 63 px status bar gives 1080x1857. With the flag, the real
        // display size is used, except for an Activity in multi-window mode on API N or later.
        isFullScreen = (getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;

        if(!isFullScreen) {
            displaySize = Android.getDisplaySize(Configuration.getContext());
            displaySize.y -= activity != null ? Android.getStatusBarHeight(activity) : 0;
        } else {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N || activity == null || !activity.isInMultiWindowMode()) {
                displaySize = Android.getRealDisplaySize(Configuration.getContext());
            } else {
                displaySize = Android.getDisplaySize(Configuration.getContext());
            }
        }
        LoggerImpl.iB(Promotion.TAG, "Android.getDisplaySize (" + displaySize.x + ", " + displaySize.y + ")");

        return displaySize;
    }

    @Override
    protected WebView onCreateWebView(WebView currentWebView) {
        // These lookups succeed only after onCreateView has inflated the banner layout; the
        // spinner and loading bar are fields of the base class.
        myWebview = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_webview"));
        promotion_view_spinner = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_spinner"));
        promotion_customview_loading_progress = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_loadingbar"));

        return myWebview;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initButtons(PromotionViewRequirementListener requirementListener) {
        LinearLayout bottom_layout = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_bottom"));
        LinearLayout btn_layout = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_bg"));
        btnPrev = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_btn_prev"));
        btnNext = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_btn_next"));
        btnRefresh = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_btn_refresh"));
        btnClose = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_btn_close"));
        if (mWebviewInfo != null) {
            // Colors, tinting and all four tap handlers are installed only when appearance data
            // exists. Without it the buttons still get icons and enabled states, but no click
            // actions are set here.
            if (mWebviewInfo.appearance != null) {
                ((GradientDrawable) btn_layout.getBackground().getCurrent()).setColor(Color.parseColor(mWebviewInfo.appearance.frame_color));
                bottom_layout.setBackgroundColor(Color.parseColor(mWebviewInfo.appearance.navbar_color));
                int btnColorFilter = Color.parseColor(mWebviewInfo.appearance.frame_color);
                btnPrev.setColorFilter(btnColorFilter);
                btnNext.setColorFilter(btnColorFilter);
                btnRefresh.setColorFilter(btnColorFilter);
                btnClose.setColorFilter(btnColorFilter);

                ColorAnimation.setTouchEffect(btnPrev,null, Integer.valueOf(btnColorFilter),null,null, view -> {
                    // The index is used as the step count for goBackOrForward; 0 means there is
                    // nowhere to go, so the tap does nothing.
                    if(getBackUrlIndex() != 0){
                        myWebview.goBackOrForward(getBackUrlIndex());
                    }
                });
                ColorAnimation.setTouchEffect(btnNext,null, Integer.valueOf(btnColorFilter),null,null, view -> {
                    if(getForwardUrlIndex() != 0) {
                        myWebview.goBackOrForward(getForwardUrlIndex());
                    }
                });
                ColorAnimation.setTouchEffect(btnRefresh,null, Integer.valueOf(btnColorFilter),null,null, view -> {
                    myWebview.reload();
                });
                // The history listener is dropped before the requirement listener is asked to
                // close this view, so no further button updates go through it.
                ColorAnimation.setTouchEffect(btnClose,null, Integer.valueOf(btnColorFilter),null,null, view -> {
                    if(mWebviewHistoryListener != null) {
                        mWebviewHistoryListener = null;
                    }
                    requirementListener.shouldViewClosed(mRoot);
                });
            }
        }
        // Icons are set whether or not appearance data exists.
        btnPrev.setImageResource(Resource.getDrawableId(Configuration.getContext(), "promotion_customview_btn_prev_vector"));
        btnNext.setImageResource(Resource.getDrawableId(Configuration.getContext(), "promotion_customview_btn_next_vector"));
        btnRefresh.setImageResource(Resource.getDrawableId(Configuration.getContext(), "promotion_customview_btn_refresh_vector"));
        btnClose.setImageResource(Resource.getDrawableId(Configuration.getContext(), "promotion_customview_btn_close_vector"));

        // Recomputes button states from the WebView's current back-forward list on each call. An
        // empty or missing history leaves only refresh enabled, and the embedded error page
        // disables all three. Otherwise prev and next follow whether the back and forward indexes
        // are nonzero, and refresh is enabled.
        mWebviewHistoryListener = new PromotionWebviewHistoryListener() {
            @Override
            public void checkHistoryAndUpdateButtons() {
                WebBackForwardList mWebBackForwardList = myWebview.copyBackForwardList();
                if(mWebBackForwardList == null) {
                    updateButtons(btnPrev, false);
                    updateButtons(btnNext, false);
                    updateButtons(btnRefresh, true);
                    return;
                } else if (mWebBackForwardList.getSize() == 0) {
                    updateButtons(btnPrev, false);
                    updateButtons(btnNext, false);
                    updateButtons(btnRefresh, true);
                    return;
                }

                WebHistoryItem historyItem = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex());
                boolean isError = false;

                if(historyItem != null) {
                    // A current URL containing hive_error_embed.html marks the embedded error
                    // page, where refresh is disabled too.
                    if(historyItem.getUrl().contains("hive_error_embed.html")) {
                        isError = true;
                    }
                }

                if(isError) {
                    updateButtons(btnPrev, false);
                    updateButtons(btnNext, false);
                    updateButtons(btnRefresh, false);
                    return;

                } else if(getBackUrlIndex() == 0){
                    updateButtons(btnPrev, false);
                } else {
                    updateButtons(btnPrev, true);
                }

                if(getForwardUrlIndex() == 0) {
                    updateButtons(btnNext, false);
                } else {
                    updateButtons(btnNext, true);
                }
                updateButtons(btnRefresh, true);
            }
        };
    }

    /**
     * Enabled buttons use frame_color and disabled ones use navbar_button_inactive_color. Both are
     * read from mWebviewInfo.appearance; without it only the enabled state changes.
     */
    private void updateButtons(ImageView btn, boolean enable) {
        btn.setEnabled(enable);
        if(mWebviewInfo == null || mWebviewInfo.appearance == null) {
            return;
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so both
        // appearance colors must be valid color strings.
        if(enable) {
            btn.setColorFilter(Color.parseColor(mWebviewInfo.appearance.frame_color));
        } else {
            btn.setColorFilter(Color.parseColor(mWebviewInfo.appearance.navbar_button_inactive_color));
        }
    }

    // the banner has nothing to apply for a new root size
    @Override
    void applyNewRootViewSize(Point newSize) {}
}
