package com.galvivo;

import com.galvivo.base.LoggerImpl;
import com.galvivo.impl.PromotionImpl;

/** 프로모션<br/>Promotion */
public class Promotion {

	public static final String TAG = "Promotion";

	/** @classdesc 뱃지 대상<br/>Badge target */
	public enum PromotionBadgeTarget {
		NEWS("promotion.badge_news"),
		NOTICE("promotion.badge_notice");

		private String promotionKey;

		PromotionBadgeTarget(String promotionKey) {
			this.promotionKey = promotionKey;
		}

		public String getPromotionKey() {
			return promotionKey;
		}
	}

	/** @classdesc 웹뷰 유형<br/>Webview type: the promotion the server is asked for, and the view each campaign opens in */
	public enum PromotionWebviewType {
		BANNER("banner"),
		IMAGE_BANNER("image_banner"),
		NEWS("news"),
		NOTICE("notice"),
		OFFERWALL("offerwall"),
		CUSTOM_BANNER("custom_banner"),
		CUSTOM_FULL("custom_full");

		private String value;

		PromotionWebviewType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/** Returns null for an unknown or null value. */
		public static PromotionWebviewType get(String value) {
			for (PromotionWebviewType type : values()) {
				if (type.value.equals(value)) {
					return type;
				}
			}
			return null;
		}
	}

	/** Called once, on the main thread, when the promotion, review, video or web video closes or cannot open. */
	public interface PromotionViewListener {
		void onPromotionView(ResultAPI result);
	}

	public interface PromotionShareListener {
		void onPromotionShare(ResultAPI result);
	}

	/**
	 * 프로모션 웹뷰 노출<br/>Asks the server for the campaigns of a type and shows them one after another.
	 *
	 * @param isForced true shows campaigns the user turned off for today too
	 */
	public static void showPromotion(PromotionWebviewType type, boolean isForced, PromotionViewListener listener) {
		LoggerImpl.apiCalledLog(TAG, String.format("type = %s, isForced = %s", type, isForced));
		PromotionImpl.getInstance().showPromotion(type, isForced, listener);
		LoggerImpl.apiReturnLog(TAG, "");
	}

	/** 리뷰 유도 팝업<br/>Asks the user to rate the game in the store. */
	public static void showReview(PromotionViewListener listener) {
		LoggerImpl.apiCalledLog(TAG, "showReview");
		PromotionImpl.getInstance().showReview(listener);
		LoggerImpl.apiReturnLog(TAG, "");
	}

	/** 초대 공유<br/>Shares the invite message and link through the installed messengers, SMS or the clipboard. */
	public static void showUAShare(String inviteMessage, String inviteLink, PromotionShareListener listener) {
		LoggerImpl.apiCalledLog(TAG, String.format("inviteMessage = %s, inviteLink = %s", inviteMessage, inviteLink));
		PromotionImpl.getInstance().showUAShare(inviteMessage, inviteLink, listener);
		LoggerImpl.apiReturnLog(TAG, "");
	}

	/** Plays a YouTube video full screen with the YouTube app's player, or a plain video view without it. */
	public static void playVideo(String videoId, String developerKey, PromotionViewListener listener) {
		LoggerImpl.apiCalledLog(TAG, String.format("videoId = %s", videoId));
		PromotionImpl.getInstance().playVideo(videoId, developerKey, listener);
		LoggerImpl.apiReturnLog(TAG, "");
	}

	/**
	 * Plays a YouTube video in the web player. Its close button appears after delayToShowCloseButton
	 * ms and on a touch, and hides delayToHideCloseButton ms later.
	 */
	public static void playWebVideo(String videoId, long delayToShowCloseButton, long delayToHideCloseButton, PromotionViewListener listener) {
		LoggerImpl.apiCalledLog(TAG, String.format("videoId = %s", videoId));
		PromotionImpl.getInstance().playWebVideo(videoId, delayToShowCloseButton, delayToHideCloseButton, listener);
		LoggerImpl.apiReturnLog(TAG, "");
	}

	/** The time in seconds when the target's contents were last requested, 0 when never. */
	public static long getBadgeTime(PromotionBadgeTarget target) {
		return PromotionImpl.getInstance().getBadgeTime(target);
	}
}
