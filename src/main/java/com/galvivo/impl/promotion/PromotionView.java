package com.galvivo.impl.promotion;

import android.content.Context;
import android.graphics.Point;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.json.JSONObject;

/**
 * Base of the promotion views: a web view page sized to the screen, closed through the
 * requirement listener.
 */
public abstract class PromotionView extends FrameLayout {
    protected Context mContext;
    protected PromotionView mRoot;
    protected PromotionViewRequirementListener mRequirementListener;
    protected PromotionNetwork.ResponseInit.WebviewInfo mWebviewInfo;
    protected PromotionWebviewHistoryListener mWebviewHistoryListener;
    protected WebView mWebView;
    protected ProgressBar promotion_view_spinner;
    protected ProgressBar promotion_customview_loading_progress;
    protected ProgressBar promotion_view_full_loadingbar;
    protected boolean isLandscape;

    public enum FillType {
        FULLSCREEN,
        BANNER
    }

    public interface PromotionViewRequirementListener {
        void shouldViewClosed(PromotionView view);
    }

    public interface PromotionWebviewHistoryListener {
        void checkHistoryAndUpdateButtons();
    }

    public PromotionView(Context context, String url, PromotionViewRequirementListener requirementListener) {
        this(context, null, url, requirementListener);
    }

    public PromotionView(Context context, PromotionNetwork.ResponseInit.WebviewInfo webviewInfo, String url, PromotionViewRequirementListener requirementListener) {
        super(context);
        mContext = context;
        mWebviewInfo = webviewInfo;
        mRequirementListener = requirementListener;
    }

    protected abstract void onCreateView(String url, JSONObject param);

    // package access: the subclasses override these without a modifier
    abstract Point getRootViewSize();

    public abstract Point getNewRootViewSize(Point rootSize);

    protected abstract WebView onCreateWebView(WebView webView);

    abstract void applyNewRootViewSize(Point size);

    protected void showWebView(FillType fillType, String url, String optData) {
    }

    protected int getBackUrlIndex() {
        return 0;
    }

    protected int getForwardUrlIndex() {
        return 0;
    }

    protected void resizeRootView() {
    }

    protected void forceReload() {
    }

    protected void processPromotionScheme(String url) {
    }

    public void show(long delay) {
    }
}
