package com.galvivo.impl.promotion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galvivo.base.LoggerImpl;
import com.galvivo.impl.PromotionImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Base of the promotion views: a web view page sized to the screen, closed through the
 * requirement listener. The view is built in the constructor; show() makes it appear.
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

    /** With webview info, the page is posted the campaign's pid and type; without, it is loaded plainly. */
    public PromotionView(Context context, PromotionNetwork.ResponseInit.WebviewInfo webviewInfo, String url, PromotionViewRequirementListener requirementListener) {
        super(context);
        mContext = context;
        mWebviewInfo = webviewInfo;
        mRequirementListener = requirementListener;
        JSONObject param = null;
        if (webviewInfo != null) {
            try {
                param = new JSONObject().put("pid", webviewInfo.pid).put("type_webview", webviewInfo.type_webview);
            } catch (JSONException ignored) {
            }
        }
        onCreateView(url, param);
    }

    protected abstract void onCreateView(String url, JSONObject param);

    // package access: the subclasses override these without a modifier
    abstract Point getRootViewSize();

    public abstract Point getNewRootViewSize(Point rootSize);

    protected abstract WebView onCreateWebView(WebView webView);

    abstract void applyNewRootViewSize(Point size);

    /** Loads url into the subclass's web view, posting optData when there is any. */
    protected void showWebView(FillType fillType, String url, String optData) {
        mWebView = onCreateWebView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(fillType == FillType.FULLSCREEN);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (link.startsWith("http")) {
                    return false;
                }
                processPromotionScheme(link);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                for (ProgressBar bar : new ProgressBar[]{promotion_view_spinner, promotion_customview_loading_progress, promotion_view_full_loadingbar}) {
                    if (bar != null) {
                        bar.setVisibility(GONE);
                    }
                }
                if (mWebviewHistoryListener != null) {
                    mWebviewHistoryListener.checkHistoryAndUpdateButtons();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                for (ProgressBar bar : new ProgressBar[]{promotion_customview_loading_progress, promotion_view_full_loadingbar}) {
                    if (bar != null) {
                        bar.setProgress(progress);
                    }
                }
            }
        });
        if (optData == null) {
            mWebView.loadUrl(url);
        } else {
            mWebView.postUrl(url, optData.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Steps back to the previous page, 0 when there is none. */
    protected int getBackUrlIndex() {
        WebBackForwardList list = mWebView.copyBackForwardList();
        return list != null && list.getCurrentIndex() > 0 ? -1 : 0;
    }

    /** Steps forward to the next page, 0 when there is none. */
    protected int getForwardUrlIndex() {
        WebBackForwardList list = mWebView.copyBackForwardList();
        return list != null && list.getCurrentIndex() < list.getSize() - 1 ? 1 : 0;
    }

    protected void resizeRootView() {
        applyNewRootViewSize(getNewRootViewSize(getRootViewSize()));
    }

    protected void forceReload() {
        mWebView.reload();
    }

    /** A deep link the SDK takes goes to PromotionImpl; any other link opens outside the game. */
    protected void processPromotionScheme(String url) {
        if (!PromotionImpl.getInstance().processURI(url)) {
            LoggerImpl.iB(null, "[PromotionView] open : " + url);
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /** Appears after delay ms. */
    public void show(long delay) {
        setVisibility(INVISIBLE);
        postDelayed(() -> setVisibility(VISIBLE), delay);
    }
}
