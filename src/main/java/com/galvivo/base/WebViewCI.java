package com.galvivo.base;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The WebView the SDK shows its own pages in. */
public class WebViewCI extends WebView {

    public WebViewCI(Context context) {
        super(context);
    }

    public WebViewCI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Posts the body to the URL, like postUrl. */
    public void postUrlCI(String url, byte[] postData) {
        postUrl(url, postData);
    }
}
