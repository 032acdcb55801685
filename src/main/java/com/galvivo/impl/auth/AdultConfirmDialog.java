package com.galvivo.impl.auth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvivo.Auth;
import com.galvivo.AuthV4;
import com.galvivo.HiveInternalActivity;
import com.galvivo.ResultAPI;
import com.galvivo.base.Android;
import com.galvivo.base.HttpClient;
import com.galvivo.base.JSONObjectCI;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.Property;
import com.galvivo.base.UrlManager;
import com.galvivo.impl.AuthImpl;
import com.galvivo.impl.ConfigurationImpl;
import com.galvivo.impl.IAPImpl;
import com.galvivo.ui.effect.ColorAnimation;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AdultConfirmDialog extends Dialog {
	public static final String V1_TAG = "AdultConfirmDialogV1";
	public static final String V4_TAG = "AdultConfirmDialogV4";
	public static final String PLAYER_INFO = "playerInfo";

	/**
	 * Static, so it is shared by every instance and also read by the static basePostBody.
	 * Whichever constructor ran last decides the credentials: null selects the Auth account,
	 * non-null selects the V4 player id and token.
	 */
	static AuthV4.PlayerInfo playerInfo;
	WebView mWebView = null;
	ImageView mBackButton = null;
	ImageView mCloseButton = null;
	/**
	 * The -99 errorCode is a sentinel meaning no outcome yet. show() checks for it to decide
	 * between showing the dialog and reporting straight to the listener.
	 */
	ResultAPI result = new ResultAPI(-99, ResultAPI.Code.CommonUnknown, "");
	Auth.AuthAdultConfirmListener listener = null;
	private Activity activity;

	/**
	 * Filled by shouldOverrideUrlLoading from the callback URL's query, consumed by the dismiss
	 * listener, then reset to null there.
	 */
	String queryParameterResult = null;
	String queryParameterResultMsg = null;

	public AdultConfirmDialog(final Context context, final Auth.AuthAdultConfirmListener listener) {
		super(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
		LoggerImpl.vB(null, "[AdultConfirm] create");
		// The context must be an Activity, or this cast throws ClassCastException. The activity is
		// kept so it can be finished once the result is delivered.
		activity = (Activity) context;
		// On a null listener the constructor returns early, leaving listener null and the static
		// playerInfo as it was. Every later callback checks listener for null, so the flow runs
		// but reports to no one.
		if (null == listener) {
			LoggerImpl.wB(null, "[AdultConfirm] show - listener is null");
			return;
		}
		// Clears any player info left by an earlier V4 dialog so this V1 flow uses the Auth
		// account.
		playerInfo = null;
		this.listener = listener;
	}

	// for V4
	public AdultConfirmDialog(final Context context, AuthV4.PlayerInfo playerInfo, final Auth.AuthAdultConfirmListener listener) {
		super(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
		LoggerImpl.vB(null, "[AdultConfirm] create");
		activity = (Activity) context;
		if (null == listener) {
			LoggerImpl.wB(null, "[AdultConfirm] show - listener is null");
			return;
		}
		AdultConfirmDialog.playerInfo = playerInfo;
		this.listener = listener;
	}

	@Override
	public void show() {
		JSONObject postData = null;
		// Any failure while building the body still sends the request, with an empty JSON object,
		// so the server's reply decides the outcome.
		try {
			postData = basePostBody(this.getContext());
		} catch (Exception e) {
			LoggerImpl.wB(null, "[AdultConfirm] basePostBody exception");
			postData = new JSONObject();
		}

		HttpClient httpClient = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.ADULT_CONFIRM));
		httpClient.requestHttp(postData, new HttpClient.HttpRequestListener() {
			@Override
			public void onHttpRequest(final ResultAPI result, final HttpClient.HttpClientResponse response) {
				String responseResult = null;
				String resultMsg = null;
				String authUrl = null;
				// Cleared only when the server answers "Y". In that case the host activity is
				// finished from the dismiss listener instead of from the final runnable below.
				boolean isNeedDismissDialogManually = true;
				if (!result.isSuccess()) {
					LoggerImpl.wB(null, "[AdultConfirm] onRequestNetworkTaskListener network error");
					AdultConfirmDialog.this.result = new ResultAPI(result.errorCode, ResultAPI.Code.AuthNetworkErrorRequestAdultConfirm, result.toString());
				} else {
					try {
						// A null body is turned into an exception so it is handled like unparsable
						// JSON: responseResult stays null and falls into the invalid-response
						// branch.
						if (null == response.content) {
							throw new JSONException("response content is null");
						}
						JSONObject responseJson = new JSONObject(response.content);
						responseResult = responseJson.optString("result");
						resultMsg = responseJson.optString("result_msg");
						authUrl = responseJson.optString("auth_url");
					} catch (Exception e) {
						LoggerImpl.wB(null, "[AdultConfirm] httpClientResponse error : " + e.toString());
					}

					if (TextUtils.isEmpty(responseResult)) {
						LoggerImpl.wB(null, "[AdultConfirm] httpClientResponse error");
						AdultConfirmDialog.this.result = new ResultAPI(-8, ResultAPI.Code.AuthInvalidServerResponse, "httpClientResponse error : responseResult is null");

					} else {
						// The server flag is compared case-insensitively: "y" and "Y" both start
						// the web flow and "n"/"N" skip it. Any other non-empty value is treated
						// as a failure and carries the server's result_msg.
						if (TextUtils.equals("Y", responseResult.toUpperCase(Locale.US))) {
							LoggerImpl.dB(null, "[AdultConfirm] responseResult success");
							isNeedDismissDialogManually = false;

							// The back arrow uses the system rewind icon as is. The close icon
							// goes through convertBlackNWhite so it reads on the black button bar.
							final Bitmap backImg = BitmapFactory.decodeResource(getContext().getResources(), android.R.drawable.ic_media_rew);
							final Bitmap closeImg = convertBlackNWhite(BitmapFactory.decodeResource(getContext().getResources(), android.R.drawable.ic_menu_close_clear_cancel));

							final JSONObjectCI jsonBody = new JSONObjectCI();
							try {
								String tmpVid = null;
								String tmpSessionKey = null;
								// The same credential choice as basePostBody, except that without
								// an account the web flow can't start and is reported as an
								// invalid user.
								if(null == AdultConfirmDialog.playerInfo) {
									Auth.Account account = AuthImpl.getInstance().getAccount();
									if (null == account) {
										throw new JSONException("[AdultConfirm] invalid user");
									} else {
										tmpVid = account.vid;
										tmpSessionKey = account.accessToken;
									}
								}else{
									tmpVid = String.valueOf(AdultConfirmDialog.playerInfo.playerId);
									tmpSessionKey = AdultConfirmDialog.playerInfo.playerToken;
								}

								final String vid = tmpVid;
								final String sessionKey = tmpSessionKey;

								jsonBody.put("appid", ConfigurationImpl.getInstance().getAppId());
								jsonBody.put(new JSONObjectCI.KEY[] { JSONObjectCI.KEY.VID });
								jsonBody.put("vid_sessionkey", checkNull(sessionKey));

							} catch (JSONException e) {
								LoggerImpl.wB(null, "[AdultConfirm] show - invalid user.");
								AdultConfirmDialog.this.result = new ResultAPI(-9, ResultAPI.Code.AuthInvalidUser, "[AdultConfirm] invalid user.");
								new Handler(Looper.getMainLooper()).post(new Runnable() {

									@Override
									public void run() {
										if (null != listener) {
											listener.onAuthAdultConfirm(AdultConfirmDialog.this.result);
										}
									}
								});
								return;
							}

							// Every way of closing the dialog ends here: the close button, the
							// back key with no history, or the callback URL. Only a callback with
							// result exactly "Y" counts as success; anything else is reported as a
							// user cancel.
							AdultConfirmDialog.this.setOnDismissListener(new OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									Handler handler = new Handler(Looper.getMainLooper());
									handler.post(new Runnable() {
										@Override
										public void run() {
											if (TextUtils.equals("Y", queryParameterResult)) {
												LoggerImpl.dB(null, "[AdultConfirm] authorization success");
												if (TextUtils.isEmpty(queryParameterResultMsg)) {
													queryParameterResultMsg = "authorization success";
												}
												// The assignment inside the argument also sets the
												// code on the previous result object before it is
												// replaced by the new one.
												AdultConfirmDialog.this.result = new ResultAPI(0, AdultConfirmDialog.this.result.code = ResultAPI.Code.Success, queryParameterResultMsg);
											} else {
												LoggerImpl.dB(null, "[AdultConfirm] authorization failed");
												if (TextUtils.isEmpty(queryParameterResultMsg)) {
													queryParameterResultMsg = "user canceled";
												}
												AdultConfirmDialog.this.result = new ResultAPI(-6, AdultConfirmDialog.this.result.code = ResultAPI.Code.AuthUserCanceled, queryParameterResultMsg);
											}

											if (null != listener) {
												listener.onAuthAdultConfirm(AdultConfirmDialog.this.result);
											}

											// Reset so that a later dismissal doesn't reuse this
											// outcome.
											queryParameterResult = null;
											queryParameterResultMsg = null;

											if(activity instanceof HiveInternalActivity){
												activity.finish();
											}
										}
									});
								}
							});

							final String auth_url = authUrl;
							// Both this runnable and the final one go to the same main Looper in
							// order, so the content view is set before super.show() runs.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									mWebView = createWebView(getContext(), auth_url, jsonBody.toString());
									setContentView(createBaseView(getContext(), mWebView, backImg, closeImg));
								}
							});

						} else if (TextUtils.equals("N", responseResult.toUpperCase(Locale.US))) {
							LoggerImpl.dB(null, "[AdultConfirm] onRequestNetworkTaskListener skip");
							// "N" means no verification is needed, so success is reported without
							// ever showing the dialog.
							AdultConfirmDialog.this.result = new ResultAPI(0, AdultConfirmDialog.this.result.code = ResultAPI.Code.Success, "adult confirm skip");
						} else {
							LoggerImpl.wB(null, "[AdultConfirm] onRequestNetworkTaskListener failed");
							AdultConfirmDialog.this.result = new ResultAPI(-8, ResultAPI.Code.AuthServerResponseNotSuccessful, resultMsg);
						}
					}
				}

				final boolean finalIsNeedDismissDialogManually = isNeedDismissDialogManually;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// errorCode still -99 means the "Y" branch left the outcome open, so the
						// dialog is shown. Any other value is reported to the listener
						// immediately.
						if (AdultConfirmDialog.this.result.errorCode != -99) {
							if (null != AdultConfirmDialog.this.listener) {
								AdultConfirmDialog.this.listener.onAuthAdultConfirm(AdultConfirmDialog.this.result);
							}

							// A host HiveInternalActivity exists only to carry this dialog, so it
							// is finished once a result that never opened the web flow has been
							// delivered.
							if(finalIsNeedDismissDialogManually) {
								if (AdultConfirmDialog.this.activity instanceof HiveInternalActivity) {
									AdultConfirmDialog.this.activity.finish();
								}
							}
						} else {
							AdultConfirmDialog.super.show();
						}
					}
				});
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks the WebView history first and dismisses only when no page is left,
		// which reports a cancel through the dismiss listener.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			LoggerImpl.vB(null, "[AdultConfirm] onKeyDown: ACTION_DOWN");
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (null != mWebView && mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					AdultConfirmDialog.this.dismiss();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Empty or null strings become JSONObject.NULL, so the key is still sent with a JSON null. For
	 * example "" becomes null, while "abc" is sent as "abc".
	 */
	private static Object checkNull(String value) {
		return TextUtils.isEmpty(value) ? JSONObject.NULL : value;
	}

	private static JSONObject basePostBody(Context context) throws JSONException {
		LoggerImpl.iB(null, "[AdultConfirm] basePostBody");

		// Properties are loaded on demand because did and the social uid/session token below are
		// read from them.
		if (!Property.getInstance().isLoaded()) {
			Property.getInstance().loadProperties(context);
		}

		String did = Property.getInstance().getValue("auth.did");
		String uid = null;
		String vid = null;
		String vidSessionKey = null;
		String uidSessionKey = null;

		// Without player info, vid and the session key come from the Auth account, and
		// uid/uid_sessionkey from the stored social properties. With player info, uid and
		// uid_sessionkey stay null and are sent as JSON null.
		if(null == AdultConfirmDialog.playerInfo) {
			Auth.Account account = AuthImpl.getInstance().getAccount();
			if(null != account){
				vid = account.vid;
				vidSessionKey = account.accessToken;
				uid = Property.getInstance().getValue("social.uid");
				uidSessionKey = Property.getInstance().getValue("social.session_token");
			}
		}else{
			vid = String.valueOf(AdultConfirmDialog.playerInfo.playerId);
			vidSessionKey = AdultConfirmDialog.playerInfo.playerToken;
		}

		JSONObjectCI jsonBody = new JSONObjectCI();
		jsonBody.put("api", "adult_auth_check");
		// A selected market of 0 is sent as JSON null rather than 0.
		jsonBody.put("market_id", IAPImpl.getSelectedMarket() == 0 ? JSONObject.NULL : IAPImpl.getSelectedMarket());
		jsonBody.put("appid", checkNull(ConfigurationImpl.getInstance().getAppId()));
		jsonBody.put("appversion", checkNull(Android.getAppVersion(context)));
		jsonBody.put("did", checkNull(did));
		jsonBody.put("country", checkNull(Android.getCountry()));
		jsonBody.put("mcc", checkNull(Android.getMobileCountryCode(context)));
		jsonBody.put("mnc", checkNull(Android.getMobileNetworkCode(context)));
		jsonBody.put(new JSONObjectCI.KEY[] { JSONObjectCI.KEY.VID });
		jsonBody.put("uid", checkNull(uid));
		jsonBody.put("vid_sessionkey", checkNull(vidSessionKey));
		jsonBody.put("uid_sessionkey", checkNull(uidSessionKey));
		jsonBody.put("world", checkNull(ConfigurationImpl.getInstance().getServerId()));
		return jsonBody;
	}

	@SuppressLint("ClickableViewAccessibility")
	private View createBaseView(Context context, final WebView webView, Bitmap backImage, Bitmap closeImage) {
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.TOP);

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonLayout.setBackgroundColor(Color.BLACK);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER);

		mBackButton = new ImageView(context);
		// A weight of 1 on both buttons splits the bar's width equally between them.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f);
		mBackButton.setLayoutParams(params);
		mBackButton.setImageBitmap(backImage);
		ColorAnimation.setTouchEffect(mBackButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no history the tap does nothing. onPageFinished also greys out and disables
				// this button in that case.
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});

		mCloseButton = new ImageView(context);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f);
		mCloseButton.setLayoutParams(params);
		mCloseButton.setImageBitmap(closeImage);
		ColorAnimation.setTouchEffect(mCloseButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdultConfirmDialog.this.dismiss();
			}
		});

		buttonLayout.addView(mBackButton);
		buttonLayout.addView(mCloseButton);

		layout.addView(buttonLayout);
		layout.addView(webView);
		return layout;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private WebView createWebView(final Context context, String url, String params) {
		WebView webView = new WebView(context);
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// A scale of 0 leaves the initial zoom to the WebView default, which works with the
		// overview and wide-viewport settings below.
		webView.setInitialScale(0);
		webView.setPadding(0, 0, 0, 0);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewCallBack(context));
		// Caching is turned off only above JELLY_BEAN_MR2 (API 18), that is from API 19 on.
		if (Build.VERSION_CODES.JELLY_BEAN_MR2 < Build.VERSION.SDK_INT) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}

		// JavaScript alert() is shown as a native dialog that can't be cancelled. result.confirm()
		// on OK resumes the page script, and returning true tells the WebView the alert was
		// handled here.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(final WebView view, String url, String message, final JsResult result) {
				LoggerImpl.dB(null, "[AdultConfirm] onJsAlert: " + message);
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				AlertDialog dialog = builder.setCancelable(false).create();
				dialog.show();
				return true;
			}
		});

		if (!TextUtils.isEmpty(params)) {
			byte[] postDataBytes = null;
			try {
				postDataBytes = params.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				LoggerImpl.wB(null, "[AdultConfirm] showWebView error: " + e.toString());
			}
			webView.postUrl(url, postDataBytes);
		} else {
			webView.loadUrl(url);
		}

		return webView;
	}

	/**
	 * Multiplies every pixel's alpha by opacity/255 using DST_IN with a color that has only that
	 * alpha. An immutable bitmap is copied first; a mutable one is changed in place.
	 */
	private Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
		Bitmap mutableBitmap = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
		// Masking to 0xFF keeps the opacity in 0..255 before it is shifted into the alpha byte;
		// for example 0x180 becomes 0x80, about half.
		int colour = (opacity & 0xFF) << 24;
		Canvas canvas = new Canvas(mutableBitmap);
		canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
		return mutableBitmap;
	}

	/**
	 * Thresholds each pixel to pure white or black by weighted brightness and raises its alpha.
	 * The input is changed in place if mutable, otherwise an ARGB_8888 copy is changed.
	 */
	private Bitmap convertBlackNWhite(Bitmap bitmap) {
		Bitmap mutableBitmap = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
		// x runs up to the width and y up to the height, which matches getPixel(x, y).
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int oldPixel = mutableBitmap.getPixel(x, y);
				int alpha = Color.alpha(oldPixel);
				int red = Color.red(oldPixel);
				int green = Color.green(oldPixel);
				int blue = Color.blue(oldPixel);
				// Weighted luminance: (200,200,200) gives 199 and becomes white, while
				// (100,150,50) gives 123 and becomes black. Exactly 128 also becomes black.
				int average = (int) (red * 0.2999 + green * 0.587 + blue * 0.114);

				if (average > 128) {
					red = green = blue = 255;
				} else {
					red = green = blue = 0;
				}

				// Raising alpha by 200 makes transparent pixels mostly opaque: alpha 0 becomes
				// 200, and alpha 100 is clamped to 255.
				alpha += 200;
				if (alpha > 255) {
					alpha = 255;
				}

				oldPixel = Color.argb(alpha, red, green, blue);
				mutableBitmap.setPixel(x, y, oldPixel);
			}
		}
		return mutableBitmap;
	}

	/**
	 * Drives the progress dialog and back-button state during page loads, and catches the page's
	 * result callback URL.
	 */
	class WebViewCallBack extends WebViewClient {
		ProgressDialog webProgressDialog = null;
		/**
		 * Set to true when a page starts and cleared when it finishes or fails.
		 */
		boolean webViewTimeoutFlag = false;
		Context context;

		public WebViewCallBack(Context context) {
			this.context = context;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LoggerImpl.dB(null, "[AdultConfirm] onPageStarted url : " + url);

			webViewTimeoutFlag = true;

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// Only one progress dialog is created per client. Once dismissed, the field stays
			// non-null, so later resource loads don't create or show a new one.
			if (webProgressDialog == null) {
				webProgressDialog = new ProgressDialog(context);
				webProgressDialog.setMessage("loading...");
				webProgressDialog.setCancelable(true);

				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {

					@Override
					public void run() {
						webProgressDialog.show();
					}
				});
			}
			super.onLoadResource(view, url);
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LoggerImpl.dB(null, "[AdultConfirm] shouldOverrideUrlLoading url : " + url);

			if (url != null) {
				try {
					Uri myUri = Uri.parse(url);
					String scheme = myUri.getScheme();
					// Scheme and host must match exactly, case included. Any other URL falls
					// through to return false.
					if (TextUtils.equals("c2s", scheme)) {
						String host = myUri.getHost();
						if (TextUtils.equals("adultAuthResult", host)) {
							queryParameterResult = myUri.getQueryParameter("result");
							queryParameterResultMsg = myUri.getQueryParameter("result_msg");
							LoggerImpl.dB(null, "[AdultConfirm] queryParameterResult : " + queryParameterResult);
							LoggerImpl.dB(null, "[AdultConfirm] queryParameterResultMsg : " + queryParameterResultMsg);

							AdultConfirmDialog.this.dismiss();
							return true;
						}
					}
				} catch (Exception e) {
					LoggerImpl.wB(null, "[AdultConfirm] url scheme error: " + e.toString());
				}
			}

			// false lets the WebView load every other URL itself. It is also returned after a
			// parse error, which is only logged.
			return false;
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Newer WebViews call this overload, so it forwards to the string version to keep one
			// set of callback rules.
			return shouldOverrideUrlLoading(view, request.getUrl().toString());
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			LoggerImpl.dB(null, "[AdultConfirm] onPageFinished url: " + url);

			webViewTimeoutFlag = false;

			if (null != webProgressDialog && webProgressDialog.isShowing()) {
				webProgressDialog.dismiss();
			}

			// Enables the back button only when there is history to go back to, and otherwise
			// greys out its drawable with a dark-gray SRC_ATOP filter.
			if (mWebView.canGoBack()) {
				if (mBackButton != null) {
					mBackButton.setEnabled(true);
					mBackButton.getDrawable().clearColorFilter();
				}
			} else {
				if (mBackButton != null) {
					mBackButton.setEnabled(false);
					mBackButton.getDrawable().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LoggerImpl.wB(null, "[AdultConfirm] (Deprecated) onReceivedError errorCode: " + errorCode + ", " + description + ", failingUrl: " + failingUrl);
			webViewTimeoutFlag = false;
			if (null != webProgressDialog && webProgressDialog.isShowing()) {
				webProgressDialog.dismiss();
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Only main-frame failures hide the progress dialog; a failed sub-resource just falls
			// through to the default handling.
			if (request.isForMainFrame()) {
				LoggerImpl.wB(null, "[AdultConfirm] onReceivedError errorCode: " + error.getErrorCode() + ", " + error.getDescription() + ", failingUrl: " + request.getUrl());

				webViewTimeoutFlag = false;

				if (null != webProgressDialog && webProgressDialog.isShowing()) {
					webProgressDialog.dismiss();
				}
			}
			super.onReceivedError(view, request, error);
		}

		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			LoggerImpl.dB(null, "[AdultConfirm] onReceivedHttpError statusCode: " + errorResponse.getStatusCode() + ", failingUrl: " + request.getUrl());

			super.onReceivedHttpError(view, request, errorResponse);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			LoggerImpl.dB(null, "[AdultConfirm] onReceivedSslError errorCode: " + error.getPrimaryError() + ", failingUrl: " + error.getUrl());

			// The default WebViewClient handling cancels the load on any SSL error, after the
			// error has been logged here.
			super.onReceivedSslError(view, handler, error);
		}
	}
}
