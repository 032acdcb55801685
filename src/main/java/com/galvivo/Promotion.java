package com.galvivo;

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

	/** @classdesc 웹뷰 유형<br/>Webview type */
	public enum PromotionWebviewType {
		OFFERWALL("offerwall");

		private String value;

		PromotionWebviewType(String value) {
			this.value = value;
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

	public interface PromotionShareListener {
		void onPromotionShare(ResultAPI result);
	}
}
