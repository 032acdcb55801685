/*
 * Builds a full-screen promotion. It inflates the full layout and loads the WebView, passing
 * optData only when a request param is given. It then sets up a close button whose image and
 * padding depend on whether the webview type is an offerwall. On API 28+ the button's top margin
 * follows the display cutout's safe inset, both when the view attaches and whenever insets are
 * applied. The root size it reports is simply the usable screen size, and applyNewRootViewSize is
 * left empty.
 */
package com.galvivo.impl.promotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvivo.Configuration;
import com.galvivo.Promotion;
import com.galvivo.base.Android;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.Resource;
import com.galvivo.impl.userengagement.UserEngagementEvent;
import com.galvivo.ui.effect.ColorAnimation;

import org.json.JSONObject;

public class PromotionViewFullscreen extends PromotionView {
    private static final String TAG = PromotionViewFullscreen.class.getSimpleName();
    private ImageView ivCloseButton;

    public PromotionViewFullscreen(Context context, String url, PromotionViewRequirementListener requirementListener) {
        super(context, url, requirementListener);
    }

    public PromotionViewFullscreen(Context context, PromotionNetwork.ResponseInit.WebviewInfo webviewInfo, String url, PromotionViewRequirementListener requirementListener) {
        super(context, webviewInfo, url, requirementListener);
    }

    @Override
    protected void onCreateView(String url, JSONObject param) {
        mRoot = (PromotionView) inflate(mContext,
                Resource.getLayoutId(mContext, "promotion_view_full"), this);

        String optData = null;
        // A null param yields null optData, so the page is loaded with the url alone.
        if (param != null) {
            optData = UserEngagementEvent.appendQueryParameters(PromotionNetwork.getInstance().generateRequestObject(param)).toString();
        }
        showWebView(FillType.FULLSCREEN, url, optData);
        // mWebviewInfo may be null, for instance after the constructor without webviewInfo; in
        // that case a null type is passed, and the button uses the non-offerwall image.
        drawCloseButton(mWebviewInfo == null ? null
                        : mWebviewInfo.type_webview,
                mRequirementListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Pushes the close button below the cutout. Without a cutout, or before ivCloseButton is
        // set, the call throws and the exception is swallowed, so the margin keeps its layout
        // value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && mContext instanceof Activity) {
            try {
                Activity activity = (Activity) mContext;
                View decorView = activity.getWindow().getDecorView();
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                DisplayCutout cutout = windowInsets.getDisplayCutout();
                int safeInset = cutout.getSafeInsetTop();
                RelativeLayout.LayoutParams rlParam = ((RelativeLayout.LayoutParams) ivCloseButton.getLayoutParams());
                rlParam.topMargin = safeInset;
            } catch (Exception e) {
            }
        }
    }

    @Override
    Point getRootViewSize() {
        FrameLayout root = findViewById(Resource.getViewId(
                Configuration.getContext(), "promotion_view_full_root"));
        FrameLayout.LayoutParams flParam = ((FrameLayout.LayoutParams) root.getLayoutParams());
        return new Point(flParam.width, flParam.height);
    }

    @Override
    @SuppressWarnings("SuspiciousNameCombination")
    public Point getNewRootViewSize(Point rootSize) {
        Point screenSize;

        Context context = Configuration.getContext();
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        // Uses the same choice of screen size as the banner. Example: with the system-UI flag set,
        // a 1080x2220 display and a 63 px status bar give 1080x2157, which is returned unchanged
        // as the full-screen root size.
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
        LoggerImpl.iB(TAG, "Android.getDisplaySize (" + screenSize.x + ", " + screenSize.y + ")");

        return screenSize;
    }

    @Override
    protected WebView onCreateWebView(WebView webViewFromXML) {

        final WebView webView = findViewById(Resource.getViewId(
                Configuration.getContext(), "promotion_view_full_webview"));

        // Assigns the spinner and loading-bar fields so later code can reach them. The loading bar
        // must exist in the layout, or the tint calls below throw.
        promotion_view_spinner = findViewById(Resource.getViewId(
                Configuration.getContext(), "promotion_view_spinner"));
        promotion_view_full_loadingbar = findViewById(Resource.getViewId(
                Configuration.getContext(), "promotion_view_full_loadingbar"));
        int blue = 0xff0085df;
        int gray = 0xffdcdcdc;
        // The tint-list setters need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            promotion_view_full_loadingbar.setProgressTintList(ColorStateList.valueOf(blue));
            promotion_view_full_loadingbar.setProgressBackgroundTintList(ColorStateList.valueOf(gray));
            // On API 21 and 22 only, the bar is also stretched to four times its height.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                promotion_view_full_loadingbar.setScaleY(4f);
            }
        }
        return webView;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void drawCloseButton(String webviewType, PromotionViewRequirementListener requirementListener) {
        ivCloseButton = findViewById(Resource.getViewId(
                Configuration.getContext(), "iv_promotion_view_full_close_button"));


        try {
            Bitmap originBitmap;

            // Offerwall and other types use different close images. The offerwall check is
            // repeated below to pick larger padding.
            if (Promotion.PromotionWebviewType.get(webviewType) == Promotion.PromotionWebviewType.OFFERWALL) {
                originBitmap = BitmapFactory.decodeResource(Configuration.getContext().getResources(),
                        Resource.getDrawableId(Configuration.getContext(), "hive_promotion_offerwall_btn_x"));
            } else {
                originBitmap = BitmapFactory.decodeResource(Configuration.getContext().getResources(),
                        Resource.getDrawableId(Configuration.getContext(), "hive_promotion_btn_native_x"));
            }
            int imageWidth = originBitmap.getWidth();
            int imageHeight = originBitmap.getHeight();
            int paddingTop = 3;
            int paddingRight = 2;

            // Padding is given in dp and converted with the screen density. At density 3.0 the
            // default is 9 px top and 6 px right; for an offerwall it is 57 px and 42 px.
            float scale = Configuration.getContext().getResources().getDisplayMetrics().density;

            if (Promotion.PromotionWebviewType.get(webviewType) == Promotion.PromotionWebviewType.OFFERWALL) {
                paddingTop = 19;
                paddingRight = 14;
            }
            ivCloseButton.setPadding(0, (int) (paddingTop * scale), (int) (paddingRight * scale), 0);

            // The bitmap is scaled to its own width and height, so its dimensions do not change.
            ivCloseButton.setImageBitmap(Bitmap.createScaledBitmap(originBitmap, imageWidth, imageHeight, true));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Re-applies the cutout inset each time insets arrive. A missing cutout is logged
                // and the margin left as it was, and the insets are returned unconsumed.
                ivCloseButton.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        try {
                            DisplayCutout cutout = insets.getDisplayCutout();
                            int safeInset = cutout.getSafeInsetTop();
                            RelativeLayout.LayoutParams rlParam = ((RelativeLayout.LayoutParams) ivCloseButton.getLayoutParams());
                            rlParam.topMargin = safeInset;
                        } catch (Exception e) {
                            LoggerImpl.i(TAG, "SafeInset data is null\n" + e.toString());
                        }
                        return insets;
                    }
                });
            }

            // Adds a translucent white touch effect with alpha 117 of 255. A click logs and asks
            // the listener to close this view.
            ColorAnimation.setTouchEffect(ivCloseButton,
                    Color.argb(117, 255, 255, 255),
                    0,
                    150L,
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            LoggerImpl.iB(Promotion.TAG, "FullSizeViewCloseButton::onClick:: called.");
                            requirementListener.shouldViewClosed(mRoot);

                        }
                    });

        } catch (Exception e) {
            // A failed bitmap decode or view lookup lands here, leaving the close button without
            // its image or click handler.
            e.printStackTrace();
        }
    }

    /**
     * The full-screen root size is not applied by this class.
     */
    @Override
    void applyNewRootViewSize(Point size) {
    }

}
