/*
 * Builds a banner-style promotion: it works out whether the screen is currently landscape from the
 * display rotation and size, and sizes the root from fixed base dimensions fitted to the real
 * display. It then inflates the banner layout and loads the WebView with the request JSON as
 * optData, scaled to the device. Finally it wires two buttons that ask the requirement listener to
 * close the view. onCreateView drives the whole sequence, and reCreateView replays it with the url
 * and param saved on the first run, so the first call must come before any rebuild.
 */
package com.galvivo.impl.promotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvivo.Configuration;
import com.galvivo.Promotion;
import com.galvivo.base.Android;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.Resource;
import com.galvivo.impl.userengagement.UserEngagementEvent;
import com.galvivo.ui.effect.ColorAnimation;
import com.galvivo.ui.effect.VisibleAnimation;

import org.json.JSONObject;

public class PromotionViewBanner extends PromotionView {
    JSONObject mParam;
    String mUrl;
    private CustomSizeView customSizeView = null;

    public PromotionViewBanner(Context context, PromotionNetwork.ResponseInit.WebviewInfo webviewInfo, String url, PromotionViewRequirementListener requirementListener) {
        super(context, webviewInfo, url, requirementListener);
    }

    @Override
    protected void onCreateView(String url, JSONObject param) {
        Point dimension = Android.getDisplaySize(mContext);
        WindowManager windowManager = (WindowManager) Configuration.getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();

        // The natural orientation is portrait when the long side is vertical at rotation 0/180 or
        // horizontal at 90/270. Example: a 1080x2340 phone at ROTATION_90 reports 2340x1080, so
        // the first branch gives isLandscape true. A square display matches neither clause and
        // falls into the else branch.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && dimension.y > dimension.x) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && dimension.x > dimension.y)) {
            // if the device's natural orientation is portrait:
            if (rotation == Surface.ROTATION_0) {
                isLandscape = false;
            } else if (Surface.ROTATION_180 == rotation) {
                isLandscape = false;
            } else if (Surface.ROTATION_90 == rotation) {
                isLandscape = true;
            } else if (Surface.ROTATION_270 == rotation) {
                isLandscape = true;
            }
        } else {
            // if the device's natural orientation is landscape or if the device
            // is square:
            if (rotation == Surface.ROTATION_0) {
                isLandscape = true;
            } else if (Surface.ROTATION_180 == rotation) {
                isLandscape = true;
            } else if (Surface.ROTATION_90 == rotation) {
                isLandscape = false;
            } else if (Surface.ROTATION_270 == rotation) {
                isLandscape = false;
            }
        }

        // Must run after isLandscape is set, because initialize picks the portrait or landscape
        // base size from it.
        customSizeView = new CustomSizeView();
        customSizeView.initialize(isLandscape);

        // inflate with this as the parent attaches the layout to this view and returns this, so
        // mRoot refers to the banner itself.
        mRoot = (PromotionView) inflate(mContext,
                Resource.getLayoutId(mContext, "promotion_view_banner"), this);

        mParam = param;
        mUrl = url;
        // mParam and mUrl are kept so reCreateView can rebuild the view with the same request.
        // optData holds the JSON text of the request object and is passed as the optData
        // argument, not as the page address.
        String optData = UserEngagementEvent.appendQueryParameters(PromotionNetwork.getInstance().generateRequestObject(mParam)).toString();

        showWebView(FillType.BANNER, mUrl, optData);

        // drawOutline and resizeRootView look up views in the layout just inflated, so they must
        // follow the inflate call.
        drawOutline(mWebviewInfo, mRequirementListener);
        resizeRootView();
    }

    /**
     * Rebuilds the view in place from the saved mUrl and mParam. Both are null until onCreateView
     * has run once.
     */
    public void reCreateView () {
        // Clears the previous inflated children so the second inflate does not stack a duplicate
        // layout inside this view.
        removeAllViewsInLayout();;
        onCreateView(mUrl, mParam);
        forceReload();
    }

    @Override
    protected void showWebView (FillType fillType, String initialUrl, String optData) {
        super.showWebView(fillType, initialUrl, optData);

        // The bool resource has to exist. Otherwise getIdentifier returns 0 and getBoolean throws
        // Resources.NotFoundException.
        boolean isTablet = getResources().getBoolean(mContext.getResources().getIdentifier(
                "com_galvivo_sdk_is_tablet", "bool", mContext.getPackageName()));

        Point displaySize = Android.getDisplaySize(mContext);
        // This is integer math, so the result truncates. A tablet 1600 px tall gives 1600*30/976 =
        // 49; a phone 1080 px wide gives 1080*95/480 = 213. setInitialScale takes a percentage.
        int initialScale = isTablet ? (displaySize.y * 30 /*percent*/ / 976/*original webview's height*/) :
                (displaySize.x * 95 /*percent*/ /*original webview's width*/ / 480);


        mWebView.setInitialScale(initialScale);
    }

    /*
     * Do not resize the banner
     */
    @Override
    void applyNewRootViewSize(Point size) {
    }

    /**
     * Returns the declared layout-param width and height of the custom root, not its measured
     * size.
     */
    @Override
    Point getRootViewSize() {
        ConstraintLayout root = findViewById(Resource.getViewId(
                Configuration.getContext(), "promotion_view_custom_root"));
        FrameLayout.LayoutParams flParam = ((FrameLayout.LayoutParams) root.getLayoutParams());
        return new Point(flParam.width, flParam.height);
    }

    @Override
    @SuppressWarnings("SuspiciousNameCombination")
    public Point getNewRootViewSize(Point rootSize) {
        // With the system-UI flag set, the usable height is the display height minus the status
        // bar, and that bar is only subtracted when the context is an Activity. In multi-window
        // mode on API 24+ the window display size is used; otherwise the full real display size is
        // used.
        Point screenSize;

        Context context = Configuration.getContext();
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (Configuration.getSystemUI() != 0) {
            screenSize = Android.getDisplaySize(Configuration.getContext());
            screenSize.y -= (activity != null) ? Android.getStatusBarHeight(activity) : 0;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                    activity != null && activity.isInMultiWindowMode()) {
                screenSize = Android.getDisplaySize(Configuration.getContext());
            } else {
                screenSize = Android.getRealDisplaySize(Configuration.getContext());
            }
        }

        Point newRootSize = new Point();

        // All four orientation branches apply the same aspect-preserving fit, scaling by the
        // smaller of the two screen/root ratios. Example: screen 1080x2340 and root 492x900 give
        // ratios 2.195 and 2.6, so the result is 1080x1975.
        if (screenSize.x > screenSize.y) {
            if (rootSize.x > rootSize.y) {
                float widthRatio = (float) screenSize.x / rootSize.x;
                float heightRatio = (float) screenSize.y / rootSize.y;
                float ratio = widthRatio > heightRatio ? heightRatio : widthRatio;
                newRootSize.x = (int) (rootSize.x * ratio);
                newRootSize.y = (int) (rootSize.y * (widthRatio > heightRatio ? heightRatio : widthRatio));
            } else {
                float widthRatio = (float) screenSize.x / rootSize.x;
                float heightRatio = (float) screenSize.y / rootSize.y;
                float ratio = widthRatio > heightRatio ? heightRatio : widthRatio;
                newRootSize.x = (int) (rootSize.x * ratio);
                newRootSize.y = (int) (rootSize.y * (widthRatio > heightRatio ? heightRatio : widthRatio));
            }
        } else {
            if (rootSize.x > rootSize.y) {
                float widthRatio = (float) screenSize.x / rootSize.x;
                float heightRatio = (float) screenSize.y / rootSize.y;
                float ratio = widthRatio > heightRatio ? heightRatio : widthRatio;
                newRootSize.x = (int) (rootSize.x * ratio);
                newRootSize.y = (int) (rootSize.y * (widthRatio > heightRatio ? heightRatio : widthRatio));
            } else {
                float widthRatio = (float) screenSize.x / rootSize.x;
                float heightRatio = (float) screenSize.y / rootSize.y;
                float ratio = widthRatio > heightRatio ? heightRatio : widthRatio;
                newRootSize.x = (int) (rootSize.x * ratio);
                newRootSize.y = (int) (rootSize.y * (widthRatio > heightRatio ? heightRatio : widthRatio));
            }
        }

        return newRootSize;
    }

    @Override
    protected WebView onCreateWebView(WebView webViewFromXML) {
        // The parameter is ignored. The WebView is found through mRoot, so mRoot must already hold
        // the inflated layout.
        WebView webView = mRoot.findViewById(Resource.getViewId(
                Configuration.getContext(), "promotion_view_custom_webview")
        );

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes move events so the WebView never scrolls or drags. Down
                // and up events still reach it, so taps keep working.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });

        promotion_view_spinner = findViewById(Resource.getViewId(
                Configuration.getContext(), "promotion_view_spinner")
        );

        return webView;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void drawOutline(PromotionNetwork.ResponseInit.WebviewInfo webviewInfo,
                             PromotionViewRequirementListener requirementListener) {
        // Dispatches the computed root size to applyNewRootViewSize, which this class overrides
        // with an empty body.
        applyNewRootViewSize(customSizeView.rootSize);

        ImageView ivBtnleft = findViewById(
                Resource.getViewId(Configuration.getContext(), "iv_promotion_view_custom_lower_left_outline_checked"));

        ImageView ivBtnright = findViewById(
                Resource.getViewId(Configuration.getContext(), "iv_promotion_view_custom_lower_right_outline"));

        TextView tvBtnLeftOnceAtADay = findViewById(Resource.getViewId(Configuration.getContext(),"tv_promotion_view_custom_lower_left_once_at_a_day"));
        tvBtnLeftOnceAtADay.setText(PromotionWords.getTextForCustomSizeView(mContext));

        try {
            // The left button starts fully transparent and is brought in by the visible effect.
            ivBtnleft.setAlpha(0.0f);
            VisibleAnimation.setVisibleEffect(ivBtnleft, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoggerImpl.iB(Promotion.TAG, "CustomSizeViewOutline::onClick:: called.");
                    LoggerImpl.iB(Promotion.TAG, "::will call PromotionDialog.memorizeOffAutoParams( " + webviewInfo.type_webview + ", " + webviewInfo.pid + " )");
                    // Records the off-auto choice for this webview type and pid before asking the
                    // listener to close. The right button only closes.
                    PromotionDialog.memorizeOffAutoParams(webviewInfo.type_webview, webviewInfo.pid);
                    requirementListener.shouldViewClosed(mRoot);
                }
            });

            ColorAnimation.setTouchEffect(ivBtnright, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requirementListener.shouldViewClosed(mRoot);
                }
            });

        } catch (Exception e) {
            // Any exception while wiring the buttons is printed and skipped, leaving the view
            // shown without those handlers.
            e.printStackTrace();
        }
    }

    /**
     * Holds the base root size scaled to fit the real display. rootSize stays null and ratio stays
     * 0 until initialize is called.
     */
    public class CustomSizeView {

        public Point rootSize;
        private final int rootWidthOriginal_Portrait = 492;
        private final int rootHeightOriginal_Portrait = 900;

        private final int rootWidthOriginal_Landscape = 842;
        private final int rootHeightOriginal_Landscape = 550;

        public float ratio = 0;

        public void initialize(boolean isLandscape) {
            Point displaySize = Android.getRealDisplaySize(Configuration.getContext());
            float newRootWidth = 0;
            float newRootHeight = 0;
            // The smaller ratio keeps the base aspect ratio inside the screen. Example: a
            // landscape 2340x1080 display gives ratio_W 2.779 and ratio_H 1.964, so ratio is 1.964
            // and rootSize is 1653x1080 after truncation.
            float ratio_W = displaySize.x / (float) (isLandscape ? rootWidthOriginal_Landscape : rootWidthOriginal_Portrait);
            float ratio_H = displaySize.y / (float) (isLandscape ? rootHeightOriginal_Landscape : rootHeightOriginal_Portrait);
            if (ratio_W > ratio_H) {
                ratio = ratio_H;
            } else {
                ratio = ratio_W;
            }
            newRootWidth = (isLandscape ? rootWidthOriginal_Landscape : rootWidthOriginal_Portrait) * ratio;
            newRootHeight = (isLandscape ? rootHeightOriginal_Landscape : rootHeightOriginal_Portrait) * ratio;
            this.rootSize = new Point((int) newRootWidth, (int) newRootHeight);
        }
    }
}
