package com.galvivo.impl.auth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvivo.Auth;
import com.galvivo.Configuration;
import com.galvivo.HiveInternalActivity;
import com.galvivo.base.Android;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.Resource;
import com.galvivo.base.WebViewCI;
import com.galvivo.ui.effect.ColorAnimation;

import java.io.UnsupportedEncodingException;

public class LoginCenterSelectDialog {
	private Context context = null;
	private Dialog webViewDialog = null;
	/**
	 * Together with host, the scheme and host of the redirect URL that ends the flow; both stay
	 * null in the shorter constructors.
	 */
	private String scheme=null;
	private String host=null;
	private AuthLoginCenterSelectDialogListener authLoginCenterSelectDialogListener = null;
	/**
	 * Value passed to the listener on dismiss: the full matched URL, the vid parameter, or null
	 * when no match was seen.
	 */
	private String select=null;
	
	public static final String AUTH_LOGINCENTER_SELECT_DIALOG_TAG ="AuthLoginCenterSelectDialog";
	
	private ImageView hiveLogo;
	private ImageView closeButton;
	private TextView closeButtonText;
	private ColorAnimation closeButtonTextAnimation;
	private ColorAnimation closeButtonAnimation;	
	private RelativeLayout topLayout;
	/**
	 * Kept so that dismiss() can reach the loading dialog this client creates; set in
	 * createWebView.
	 */
	private WebViewCallBack webViewCallBack;
	
	/**
	 * Called from the dialog's dismiss listener with the selection, which may be null.
	 */
	public interface AuthLoginCenterSelectDialogListener {
		void onWebViewFinish(String select);
	}
	
	/**
	 * Builds no dialog and sets no listener; scheme and host stay null.
	 */
	public LoginCenterSelectDialog(Context context) {
		this.context = context;
		authLoginCenterSelectDialogListener = null;
	}

	public LoginCenterSelectDialog(Context context, String redirectUrl, String postData, AuthLoginCenterSelectDialogListener authLoginCenterSelectDialogListener) {
		LoggerImpl.i(Auth.TAG, "[" + AUTH_LOGINCENTER_SELECT_DIALOG_TAG + "] url : " + redirectUrl + " , postData : " + postData);
		// This log line records only the post data's length, or an empty string when it is null.
		LoggerImpl.iR(Auth.TAG, "[" + AUTH_LOGINCENTER_SELECT_DIALOG_TAG + "] url : " + redirectUrl + " , postData : " + ((postData != null) ? postData.length() : ""));

		this.context = context;
		this.authLoginCenterSelectDialogListener = authLoginCenterSelectDialogListener;
		// The dialog is built and the POST starts here, before show() is called.
		this.webViewDialog = onCreateWebViewDialog(redirectUrl, postData);
	}

	/**
	 * Like the shorter constructor, but also sets the scheme and host that
	 * shouldOverrideUrlLoading treats as the end of the flow.
	 */
	public LoginCenterSelectDialog(Context context, String redirectUrl, String postData, String scheme,String host,AuthLoginCenterSelectDialogListener authLoginCenterSelectDialogListener) {
		LoggerImpl.i(Auth.TAG, "[" + AUTH_LOGINCENTER_SELECT_DIALOG_TAG + "] url : " + redirectUrl + " , postData : " + postData);
		LoggerImpl.iR(Auth.TAG, "[" + AUTH_LOGINCENTER_SELECT_DIALOG_TAG + "] url : " + redirectUrl + " , postData : " + ((postData != null) ? postData.length() : ""));

		this.context = context;
		this.scheme = scheme;
		this.host = host;
		this.authLoginCenterSelectDialogListener = authLoginCenterSelectDialogListener;
		this.webViewDialog = onCreateWebViewDialog(redirectUrl, postData);
	}

	/**
	 * Can be called from any thread; the dialog appears on a later pass of the main loop, not
	 * before show() returns.
	 */
	public void show() {
		LoggerImpl.iB(Auth.TAG, "[" + AUTH_LOGINCENTER_SELECT_DIALOG_TAG + "] show");		
         //UI 쓰레드에서 웹뷰를 사용해야 하기 때문에 Handler 사용
         new Handler(Looper.getMainLooper()).post(new Runnable() {

             @Override
             public void run() {
                 webViewDialog.show();
             }
         });

	}

	/**
	 * Reached from the cancel listener, the close button and URL matches; dismissing the dialog
	 * fires the dismiss listener, which passes select to the caller.
	 */
	public void dismiss() {
		webViewDialog.dismiss();
		// A page still loading leaves its progress dialog up: it goes with this dialog.
		if (webViewCallBack != null && webViewCallBack.webProgressDialog != null) {
			webViewCallBack.webProgressDialog.dismiss();
		}
		// A HiveInternalActivity context is finished along with the dialog; other contexts are
		// left running.
		if (context instanceof HiveInternalActivity) {
			((HiveInternalActivity) context).finish();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private Dialog onCreateWebViewDialog(String url, String postData) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);	
		// Runs for every dismissal, whatever caused it, so the caller hears back each time; select
		// is null unless a matching URL was seen.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				if (authLoginCenterSelectDialogListener != null) {
					authLoginCenterSelectDialogListener.onWebViewFinish(select);
				}

			}
		});
		// Layout and view ids are looked up by name through Resource, so these named resources
		// must exist.
		dialog.setContentView(Resource.getLayoutId(context, "social_dialog"));

		// 상단바, 웹뷰, 로딩스피너
		topLayout = dialog.findViewById(Resource.getViewId(context, "social_DialogTopBar"));
		WebViewCI webView = dialog.findViewById(Resource.getViewId(context, "social_HiveWebview"));
		ProgressBar loadingSpinner = dialog.findViewById(Resource.getViewId(context, "social_HiveSpinner"));
		// 상단바 객체
		hiveLogo = dialog.findViewById(Resource.getViewId(context, "social_HiveHome"));
		closeButton = dialog.findViewById(Resource.getViewId(context, "social_BackToGameArrow"));
		closeButtonText = dialog.findViewById(Resource.getViewId(context, "social_BackToGame"));
		
		// Must follow the findViewById calls above, since it resizes those views.
		updateNativeTopBar();
		loadingSpinner.setVisibility(View.GONE);
		
		//color animation
		int highlightColor = Color.argb(117, 255, 255, 255);	
		int highlightBgColor = Color.argb(117, 0, 0, 0);
		closeButtonTextAnimation = new ColorAnimation(closeButtonText, Color.WHITE, highlightColor, 150);
		closeButtonAnimation = new ColorAnimation(closeButton, Color.TRANSPARENT, highlightBgColor, 150);
		
		closeButtonText.setOnTouchListener((view, event) -> onCloseButtonTouch(event, 150));
		// Touches on the arrow are shifted by the arrow's offset from the label, so x is measured
		// from the label's left edge as for a touch on the label, and one rectangle test serves
		// both views. Example: label left 900, arrow left 1000, a tap at x 5 on the arrow becomes
		// 105.
		closeButton.setOnTouchListener((view, event) -> {
			event.setLocation(event.getX() + (closeButton.getLeft() - closeButtonText.getLeft()), event.getY());				
			return onCloseButtonTouch(event, 150);
		});
		
		// The back key and other cancels go through dismiss() so the loading dialog and host
		// activity close too.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		});

		// Loading starts now, while the dialog is still hidden.
		createWebView(webView, url, postData);

		return dialog;
	}
	
	private boolean onCloseButtonTouch(MotionEvent event, long duration) {
		// The hit area spans from the label's top-left corner to the arrow's bottom-right corner,
		// covering both views.
		Rect rectangle = new Rect(closeButtonText.getLeft(), closeButtonText.getTop(), closeButton.getRight(), closeButton.getBottom());
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			closeButtonTextAnimation.startChangeAnimation();
			closeButtonAnimation.startChangeAnimation();					
			break;
			
		case MotionEvent.ACTION_UP:
			closeButtonTextAnimation.startReverseAnimation();
			closeButtonAnimation.startReverseAnimation();	
			// Event coordinates are relative to the label, so they are offset by the rectangle's
			// left and top to test in parent coordinates; a release inside closes the dialog after
			// the delay, which leaves time for the reverse animation.
			if (rectangle.contains(rectangle.left + (int) event.getX(), rectangle.top + (int) event.getY())) {
			
				new Handler(Looper.getMainLooper()).postDelayed(LoginCenterSelectDialog.this::dismiss, duration);
			}
			break;
			
			//the reverse animation should be continuously process when user's touch is out of region 
		case MotionEvent.ACTION_MOVE:
			if (rectangle.contains(rectangle.left + (int) event.getX(), rectangle.top + (int) event.getY())) {
				closeButtonTextAnimation.startChangeAnimation();
				closeButtonAnimation.startChangeAnimation();	
			} else {
				closeButtonTextAnimation.startReverseAnimation();
				closeButtonAnimation.startReverseAnimation();
			}
			break;
			
		// A cancelled gesture only restores the colors and never closes.
		case MotionEvent.ACTION_CANCEL:
			closeButtonTextAnimation.startReverseAnimation();
			closeButtonAnimation.startReverseAnimation();
			break;
			
		// Returning false leaves any other action unconsumed.
		default:
			return false;	
		}
		
		return true;
	}
	
	/**
	 * Divides a dp size meant for the widest screens by a factor chosen from the screen's width in
	 * dp and its orientation, then returns pixels for views or a rounded sp value for text.
	 * Example in portrait, 360 dp wide: 68 / 1.777777778 is about 38.25, floored to 38 dp, which
	 * at density 3.0 gives 114 pixels.
	 */
	private int scaleTopBarSize(int topbarSize, boolean isTextSize) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int deviceWidth, deviceHeight;
		Point realSize;
		// In multi-window mode getDisplaySize is used instead of getRealDisplaySize; both read
		// Configuration.getContext() rather than this dialog's context.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context != null && context instanceof Activity && ((Activity) context).isInMultiWindowMode()) {
			realSize = Android.getDisplaySize(Configuration.getContext());
		} else {
			realSize = Android.getRealDisplaySize(Configuration.getContext());
		}
		deviceWidth = realSize.x;
		deviceHeight = realSize.y;
		// Pixels divided by density give dp; for example, 1080 px at density 3.0 is 360 dp.
		float deviceWidthDp = deviceWidth / metrics.density;
		float deviceHeightDp = deviceHeight / metrics.density;
		
		float resultDpSize;
		boolean isLandscape = false;
		// Equal width and height count as portrait.
		if (deviceWidthDp > deviceHeightDp) {
			isLandscape = true;
		} else {
			isLandscape = false;
		}
		
		if (isLandscape) {
			// Landscape widths of 1024 dp and up keep the full size; below 568 dp the size is
			// halved. Example: 640 dp wide gives 68 / 1.5, about 45.3.
			if (deviceWidthDp >= 1024) {
				resultDpSize = topbarSize / 1f;				
			} else if (deviceWidthDp >= 768) {
				resultDpSize = topbarSize / 1.25f;												   
			} else if (deviceWidthDp >= 736) {
				resultDpSize = topbarSize / 1.304347825f;
			} else if (deviceWidthDp >= 640) {
				resultDpSize = topbarSize / 1.5f;			
			} else if (deviceWidthDp >= 568) {
				resultDpSize = topbarSize / 1.690140845f;
			} else if (deviceWidthDp >= 480) {
				resultDpSize = topbarSize / 2f;	
			} else {
				resultDpSize = topbarSize / 2f;
			}
		} else {		
			// Portrait uses lower thresholds: 640 dp and up keeps the full size, and below 360 dp
			// the size is halved.
			if (deviceWidthDp >= 640) {
				resultDpSize = topbarSize / 1f;
			} else if (deviceWidthDp >= 600) {
				resultDpSize = topbarSize / 1.066666667f;		
			} else if (deviceWidthDp >= 480) {
				resultDpSize = topbarSize / 1.333333333f;
			} else if (deviceWidthDp >= 414) {
				resultDpSize = topbarSize / 1.545893720f;
			} else if (deviceWidthDp >= 360) {
				resultDpSize = topbarSize / 1.777777778f;
			} else {
				resultDpSize = topbarSize / 2f;
			}
		}

		// View sizes are floored to whole dp before conversion, while text sizes are rounded.
		if(!isTextSize) {
			// If it is converting the size of View, it use the resultDpSize(as Dp)
			return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  (int) Math.floor(resultDpSize),metrics));
		} else {
			// If it is converting the size of text, it use resultDpSize(as sp)
			return Math.round(resultDpSize);
		}
	}	
	
	/**
	 * Edits the existing layout params in place, so each view's params must be RelativeLayout
	 * params or the casts throw.
	 */
	private void updateNativeTopBar() {
		//Top bar layout
		topLayout.getLayoutParams().height = scaleTopBarSize(68, false);
	
		//Hive Logo
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hiveLogo.getLayoutParams();
		layoutParams.width = scaleTopBarSize(125, false);
		layoutParams.height = scaleTopBarSize(24, false);		
		layoutParams.leftMargin = scaleTopBarSize(20, false);
		
		//Back button
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
		params.width = scaleTopBarSize(16, false);
		params.height = scaleTopBarSize(26, false);
		params.rightMargin = scaleTopBarSize(20, false);
		
		//Back text
		RelativeLayout.LayoutParams textParams =  (RelativeLayout.LayoutParams) closeButtonText.getLayoutParams();
		textParams.rightMargin = scaleTopBarSize(10, false);
		// The one-argument setTextSize reads its value as sp, matching the sp result asked for
		// here.
		closeButtonText.setTextSize(scaleTopBarSize(28, true));
		
		topLayout.invalidate();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private View createWebView(WebViewCI wv, String src, String postData) {
		if (TextUtils.isEmpty(postData)) {
			postData = "";
		}

		WebSettings settings = wv.getSettings();

		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);

		wv.setPadding(0, 0, 0, 0);
		// The client is also kept in a field so that dismiss() can reach its loading dialog.
		wv.setWebViewClient(webViewCallBack = new WebViewCallBack());

		wv.getSettings().setJavaScriptEnabled(true);

		// UTF-8 is a charset Java guarantees, so the catch only logs.
		try {			
			if (wv instanceof WebViewCI) {
				wv.postUrlCI(src, postData.getBytes("UTF-8"));
			}
			else {
				wv.postUrl(src, postData.getBytes("UTF-8"));
			}
				
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return wv;
	}

	/**
	 * Shows a loading dialog while resources load, ends the flow on a matching URL, and hides the
	 * loading dialog when a page finishes.
	 */
	class WebViewCallBack extends WebViewClient {
		ProgressDialog webProgressDialog = null;
        /**
         * Set on the first match so that later navigations cannot overwrite select or dismiss
         * again; it is never reset.
         */
        boolean isProgressingScheme = false;

		@Override
		public void onLoadResource(WebView view, String url) {
			// Created on the first resource load and never recreated. It is dismissed in
			// onPageFinished or with the dialog, and the back key can cancel it.
			if(this.webProgressDialog == null){
				this.webProgressDialog = new ProgressDialog(context);
				this.webProgressDialog.setMessage(getLoadingText());
				this.webProgressDialog.setCancelable(true);
				this.webProgressDialog.show();
			}
			
			super.onLoadResource(view, url);
		}
		
		private String getLoadingText() {
			return Resource.getString("hive_logincenter_select_dialog_loading");
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null) {
				try {
					Uri uri = Uri.parse(url);
					if(TextUtils.equals(scheme, uri.getScheme()) && TextUtils.equals(host, uri.getHost())) {
						// After a match has been handled, later matching URLs are no longer
						// intercepted and load in the web view.
						if (!isProgressingScheme) {
                            isProgressingScheme = true;
							select = url;					
                            dismiss();
							return true;
						}
					}
					if(TextUtils.equals("c2s", uri.getScheme()) && TextUtils.equals("logincenter", uri.getHost())) {
						if (!isProgressingScheme) {
                            isProgressingScheme = true;
							select = uri.getQueryParameter("vid");					
							dismiss();
							return true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Newer API levels pass a request object; its URL goes through the string overload so
			// both paths follow the same rules.
			return shouldOverrideUrlLoading(view, request.getUrl().toString());
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Dismissed only if it is still showing, since the back key may already have cancelled
			// it.
			if (this.webProgressDialog != null && this.webProgressDialog.isShowing()) {
				this.webProgressDialog.dismiss();
			}
			
		}

	}
}
