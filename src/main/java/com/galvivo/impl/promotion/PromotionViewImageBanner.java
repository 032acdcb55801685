/*
 * Shows a promotion banner as one image sized to fit the screen, with an optional remaining-time
 * label and two outline buttons along the bottom. onCreateView inflates the layout, decides the
 * orientation, computes a scaled size through CustomSizeView, wires the image tap and the outline
 * buttons, and then hides the view. show loads the image from Universal Image Loader's memory or
 * disk cache only. On success or failure it makes the banner and any layout stored by addViewSelf
 * visible; on failure it also asks the requirement listener to close. A tap sends a click log and,
 * on a 200 response, opens the banner link with the returned id and tail appended.
 */
package com.galvivo.impl.promotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.MainThread;

import com.galvivo.Configuration;
import com.galvivo.Promotion;
import com.galvivo.ResultAPI;
import com.galvivo.base.Android;
import com.galvivo.base.HIVETime;
import com.galvivo.base.HttpClient;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.Resource;
import com.galvivo.ui.effect.ColorAnimation;
import com.galvivo.ui.effect.VisibleAnimation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONObject;

public class PromotionViewImageBanner extends PromotionView
{	
	/**
	 * Passed back into onCreateView by reCreateView; onCreateView does not read its url or param
	 * arguments.
	 */
	String mUrl = null;
	JSONObject mParam = null;
	/**
	 * Set to this at the end of onCreateView and read by the image-loading callbacks, so show must
	 * run after onCreateView.
	 */
	private PromotionViewImageBanner imageBannerInstance;
	/**
	 * Built in onCreateView before drawOutline, which reads its rootSize.
	 */
	private CustomSizeView customSizeView = null;
	
	public PromotionViewImageBanner(Context context, PromotionNetwork.ResponseInit.WebviewInfo webviewInfo, String banner_url, PromotionViewRequirementListener listener) {
		super(context, webviewInfo,banner_url, listener);
	}

	private ImageView imageView;

	/**
	 * Built in onCreateView; show passes it to the image loader, so show depends on onCreateView
	 * having run.
	 */
	private DisplayImageOptions options;
	
	@Override
	protected void onCreateView(String url, JSONObject param) {
		// 이미지 다운로드를 위한 옵션 지정
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();

		// set orientation info
        Point windowSize = Android.getDisplaySize(mContext);
        int rotation = ((WindowManager) Configuration.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // This test is true on a device whose natural orientation is portrait, where 90 and 270
        // mean landscape; otherwise 0 and 180 mean landscape. Example: rotation 90 with a
        // 1920x1080 window passes the test and gives landscape; rotation 0 with a 1280x800 window
        // fails it and also gives landscape. A square window always takes the else branch.
        if (
                ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && windowSize.y > windowSize.x) ||
                        ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && windowSize.x > windowSize.y)
        ) {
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
        // Must be initialised before drawOutline reads customSizeView.rootSize.
        customSizeView = new CustomSizeView();

        customSizeView.initialize(isLandscape);

		// With this view passed as the parent, the layout is attached to it and inflate returns
		// the parent, so mRoot is this view.
		mRoot = (PromotionView) inflate(mContext, Resource.getLayoutId(mContext, "promotion_view_banner"), this);
		imageView = mRoot.findViewById(Resource.getViewId(mContext, "promotion_view_custom_imageview"));
		// The period label is shown only when visiable is exactly "y"; TextUtils.equals gives
		// false for null instead of throwing.
		if(TextUtils.equals("y",mWebviewInfo.banner_detail.eventperiod.visiable)){
			TextView tvRemainTime = mRoot.findViewById(Resource.getViewId(mContext, "tv_promotion_view_custom_remain_time"));
			tvRemainTime.setText(mWebviewInfo.banner_detail.eventperiod.period_text);
			tvRemainTime.setVisibility(VISIBLE);
		}
		setupImageView();
		drawOutline(mWebviewInfo,mRequirementListener);

		resizeRootView();

		imageBannerInstance = this;

		// Kept hidden until a callback in show makes it visible.
		imageBannerInstance.setVisibility(GONE);
	}

	/**
	 * Drops all children, rebuilds the whole view and loads the image again; show does not use its
	 * delay.
	 */
	public void reCreateView(){
		removeAllViewsInLayout();
		onCreateView(mUrl, mParam);
		show(0);
	}

	@Override
	protected void showWebView(FillType fillType, String url, String data) {
		super.showWebView(fillType, url, data);
	}

	private long lastClickTime = 0;
	/**
	 * One second, in milliseconds, between accepted image taps.
	 */
	private static final long MIN_CLICK_INTERVAL = 1000;

	@Override
	Point getRootViewSize() {
		return new Point(0, 0);
	}

	@Override
	public Point getNewRootViewSize(Point screenSize) {
		return new Point(0, 0);
	}

	@Override
	protected WebView onCreateWebView(WebView webViewTempl) {
		// Ignores the template and returns the layout's own web view, hidden, because this banner
		// shows only an image.
		WebView webView = mRoot.findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_custom_webview"));
		webView.setVisibility(GONE);

		return webView;
	}

	private void setupImageView() {
		WebView webView = mRoot.findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_custom_webview"));
		webView.setVisibility(GONE);

		promotion_view_spinner = mRoot.findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_spinner"));
		promotion_view_spinner.setVisibility(GONE);

		imageView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP starts the click flow. Every event returns true except a
				// too-early ACTION_UP, which returns false.
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// ignore clicks that come too quickly after the previous one
						long currentClickTime = HIVETime.HIVEGetHIVETimeTimestamp().getTime();
						// Example: the last accepted tap was at 10000 ms and this one is at 10600
						// ms; the 600 ms gap is below 1000, so the tap is dropped. lastClickTime
						// is not updated, so the interval still counts from the last accepted tap.
						if (currentClickTime - lastClickTime < MIN_CLICK_INTERVAL) {
							return false;
						}
						lastClickTime = currentClickTime;

						// The link is opened only after this request succeeds and its result_code
						// is 200.
						PromotionNetwork.getInstance().newsLogAPI(mWebviewInfo, "log_click", new HttpClient.HttpRequestListener() {
							@Override
							public void onHttpRequest(ResultAPI result, HttpClient.HttpClientResponse httpClientResponse) {
								if(result.isSuccess() == false) {
									LoggerImpl.w(Promotion.TAG, "[newsLogClick] request failed : " + result.toString());
									return;
								}

								PromotionNetwork.ResponseNewsLogClick response = new PromotionNetwork.ResponseNewsLogClick(httpClientResponse.content);

								if(response.result_code != 200) {
									LoggerImpl.w(Promotion.TAG, "[newsLogClick] response failed : " + response.toString());
									return;
								}

								LoggerImpl.i(Promotion.TAG, "[newsLogClick] success : " + response.toString());
								String link = mWebviewInfo.banner_detail.banner_link;
								// Appended with "&", so banner_link is expected to carry a query
								// already. Example: "x?a=1" with id 5 and tail 7 becomes
								// "x?a=1&cid=5&tid=7".
								link += "&cid=" + response.id + "&tid=" + response.tail;
								processPromotionScheme(link);

								//Keeps the signals that were not clicked on the click and override to call onclick
								v.performClick();
							}
						});

				}
				return true;
			}
		});

        imageView.setVisibility(VISIBLE);
	}
	
	@Override
	@MainThread
	public void show(long delay) {

	// load image
		ImageLoader.getInstance().denyNetworkDownloads(true);
		// Network downloads are denied, so this succeeds only for an image already in the memory
		// or disk cache; otherwise the failure callback closes the banner.
		ImageLoader.getInstance().displayImage(mWebviewInfo.banner_detail.image_Url, imageView, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String s, View view) {
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				// Set only through addViewSelf, so it may still be null here.
				if (targetMainLayout!=null) {
					targetMainLayout.setVisibility(VISIBLE);
				}
				imageBannerInstance.setVisibility(VISIBLE);

				if (mRequirementListener != null)
					mRequirementListener.shouldViewClosed(mRoot);
			}

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				if (targetMainLayout!=null) {
					targetMainLayout.setVisibility(VISIBLE);
				}
            	imageBannerInstance.setVisibility(VISIBLE);

            	// The open log is sent only after a successful load, and its response is ignored.
            	PromotionNetwork.getInstance().newsLogAPI(mWebviewInfo, "log_open", new HttpClient.HttpRequestListener() {
            		@Override
					public void onHttpRequest(ResultAPI result, HttpClient.HttpClientResponse httpClientResponse) {
					}
				});

            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }

		});
			
		
	}

	/**
	 * Fits a fixed design size into the real display while keeping its aspect ratio: 492x900 in
	 * portrait or 842x550 in landscape. The smaller of the two axis scales is used. Example: a
	 * 1080x2340 portrait screen gives 1080/492 ≈ 2.195 and 2340/900 = 2.6, so ratio ≈ 2.195 and
	 * rootSize is 1080x1975.
	 */
	public class CustomSizeView{
		private final int rootWidthOriginal_Portrait = 492;
		private final int rootHeightOriginal_Portrait = 900;
		private final int rootWidthOriginal_Landscape = 842;
		private final int rootHeightOriginal_Landscape = 550;

		public Point rootSize;
		/**
		 * Stays 0 until initialize runs.
		 */
		public float ratio = 0.0f;

		public CustomSizeView(){
		}

		public void initialize(boolean landscape){
			Point screen = Android.getRealDisplaySize(Configuration.getContext());

			// calculate ratio
			float ratio_x = (float)screen.x / (float)(landscape ? rootWidthOriginal_Landscape : rootWidthOriginal_Portrait);
			float ratio_y = (float)screen.y / (float)(landscape ? rootHeightOriginal_Landscape : rootHeightOriginal_Portrait);

			// Choosing the smaller scale keeps both scaled sides within the screen.
			if(ratio_x > ratio_y){
				ratio = ratio_y;
			}
			else{
				ratio = ratio_x;
			}

			rootSize = new Point(
					(int)((float)(landscape ? rootWidthOriginal_Landscape : rootWidthOriginal_Portrait) * ratio),
					(int)((float)(landscape ? rootHeightOriginal_Landscape : rootHeightOriginal_Portrait) * ratio)
			);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void drawOutline(final PromotionNetwork.ResponseInit.WebviewInfo webviewInfo, final PromotionViewRequirementListener requirementListener) {

		applyNewRootViewSize(customSizeView.rootSize);	  

		ImageView outlineLowerLeftTouchOut = findViewById(Resource.getViewId(Configuration.getContext(), "iv_promotion_view_custom_lower_left_outline_checked"));
		ImageView outlineLowerRight = findViewById(Resource.getViewId(Configuration.getContext(), "iv_promotion_view_custom_lower_right_outline"));

		TextView tvLowerLeftOnceAtADay = findViewById(Resource.getViewId(Configuration.getContext(), "tv_promotion_view_custom_lower_left_once_at_a_day"));
		tvLowerLeftOnceAtADay.setText(PromotionWords.getTextForCustomSizeView(mContext));
		
		// Any exception while wiring the two buttons is printed and swallowed, so onCreateView
		// carries on.
		try{
		    // Outline for Touch Cancel(OnceADay)
			outlineLowerLeftTouchOut.setAlpha(0.0f);
			final PromotionViewImageBanner self = this;
			VisibleAnimation.setVisibleEffect(outlineLowerLeftTouchOut, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoggerImpl.iB(Promotion.TAG, "CustomSizeViewOutline::onClick:: called.");
					LoggerImpl.iB(Promotion.TAG, "::will call PromotionDialog.memorizeOffAutoParams( " + webviewInfo.type_webview + ", " + webviewInfo.pid + " )");
					// Records this banner's type and pid through PromotionDialog before asking the
					// listener to close the view.
					PromotionDialog.memorizeOffAutoParams(webviewInfo.type_webview, webviewInfo.pid);
					requirementListener.shouldViewClosed(self.mRoot);
				}
			});
			
			// Outline for close
			ColorAnimation.setTouchEffect(outlineLowerRight, new OnClickListener() {	@Override
				public void onClick(View v) {requirementListener.shouldViewClosed(self.mRoot);}});
		}
		catch(Exception ex){ex.printStackTrace();}
		
	}

	/**
	 * Only stores the layout; show makes it visible once the image load ends.
	 */
	public void addViewSelf(FrameLayout layout) {
		targetMainLayout = layout;
	}

	private FrameLayout targetMainLayout;
	@Override
	void applyNewRootViewSize(Point rootViewSize) {

	}
}
