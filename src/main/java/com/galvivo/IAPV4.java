/*
 * Static entry points for in-app purchase, all delegating to the IAPV4Impl singleton.
 * marketConnect and getBalanceInfo go to the impl itself. Every other call goes to the object
 * returned by getMarketAPI, which is looked up again on each call and not cached here. Results
 * come back through the nested listener interfaces, each carrying a ResultAPI next to its payload.
 */
package com.galvivo;

import com.galvivo.impl.IAPV4Impl;

import java.util.List;

/** 인앱 결제 v4<br/>In-app purchase v4: each call goes to the connected market. */
public class IAPV4 {

	/** 상품 정보<br/>Product information, as the server answers it */
	public static class IAPV4Product {
		/**
		 * The product's id in the market's catalog; getProductInfo(String), purchase and
		 * transactionFinish identify a product by this value.
		 */
		public String marketPid;
		public String title;
		public String currency;
		/** 가격<br/>Price, in the market's currency (Lebi for the Lebi market) */
		public int price;
	}

	public interface IAPV4MarketInfoListener {
		/**
		 * The market info is typed Object, so its shape is left to the market API that produces
		 * it.
		 */
		void onIAPV4MarketInfo(ResultAPI result, Object marketInfo);
	}

	public interface IAPV4ProductInfoListener {
		/**
		 * Each product answer also carries the market balance as an int.
		 */
		void onIAPV4ProductInfo(ResultAPI result, List<IAPV4Product> productList, int balance);
	}

	public interface IAPV4PurchaseListener {
		/**
		 * The receipt is passed as an untyped Object; its shape depends on the market.
		 */
		void onIAPV4Purchase(ResultAPI result, Object receipt);
	}

	public interface IAPV4RestoreListener {
		void onIAPV4Restore(ResultAPI result, Object receiptList);
	}

	public interface IAPV4TransactionFinishListener {
		/**
		 * Reports which marketPid the finish result belongs to.
		 */
		void onIAPV4TransactionFinish(ResultAPI result, String marketPid);
	}

	public interface IAPV4TransactionMultiFinishListener {
		/**
		 * Reports one ResultAPI list and one marketPid list for a batch finish.
		 */
		void onIAPV4TransactionMultiFinish(List<ResultAPI> resultList, List<String> marketPidList);
	}

	public interface IAPV4BalanceInfoListener {
		void onIAPV4Balance(ResultAPI result, int balance);
	}

	/** 마켓 연결<br/>Connects the market that hive_config.xml names */
	public static void marketConnect(IAPV4MarketInfoListener listener) {
		// Goes to the impl directly, not to getMarketAPI(), unlike the product and purchase calls
		// below.
		IAPV4Impl.getInstance().marketConnect(listener);
	}

	public static void getProductInfo(IAPV4ProductInfoListener listener) {
		// This overload asks the market and answers through the listener; the String overload
		// below answers synchronously.
		IAPV4Impl.getInstance().getMarketAPI().getProductInfo(listener);
	}

	public static void getSubscriptionProductInfo(IAPV4ProductInfoListener listener) {
		IAPV4Impl.getInstance().getMarketAPI().getSubscriptionProductInfo(listener);
	}

	/** 마켓 상품 ID로 조회<br/>A product already fetched, by its marketPid, or null */
	public static IAPV4Product getProductInfo(String marketPid) {
		// A synchronous lookup by marketPid through the market API, with no listener.
		return IAPV4Impl.getInstance().getMarketAPI().getProductInfo(marketPid);
	}

	public static void purchase(String marketPid, String orderNo, IAPV4PurchaseListener listener) {
		// orderNo is handed to the market API unchanged.
		IAPV4Impl.getInstance().getMarketAPI().purchase(marketPid, orderNo, listener);
	}

	public static void purchaseSubscriptionUpdate(String marketPid, String oldMarketPid, String orderNo, IAPV4PurchaseListener listener) {
		// Passes both product ids and the orderNo through unchanged.
		IAPV4Impl.getInstance().getMarketAPI().purchaseSubscriptionUpdate(marketPid, oldMarketPid, orderNo, listener);
	}

	public static void restore(IAPV4RestoreListener listener) {
		IAPV4Impl.getInstance().getMarketAPI().restore(listener);
	}

	public static void restoreSubscription(IAPV4RestoreListener listener) {
		IAPV4Impl.getInstance().getMarketAPI().restoreSubscription(listener);
	}

	public static void transactionFinish(String marketPid, IAPV4TransactionFinishListener listener) {
		IAPV4Impl.getInstance().getMarketAPI().transactionFinish(marketPid, listener);
	}

	public static void transactionMultiFinish(List<String> marketPidList, IAPV4TransactionMultiFinishListener listener) {
		// The whole list goes to the market API in one call; the listener gets both lists back.
		IAPV4Impl.getInstance().getMarketAPI().transactionMultiFinish(marketPidList, listener);
	}

	public static void getBalanceInfo(IAPV4BalanceInfoListener listener) {
		// The balance comes from the impl itself, while showCharge reports a balance through the
		// same listener type from the market API.
		IAPV4Impl.getInstance().getBalanceInfo(listener);
	}

	public static void showMarketSelection(IAPV4MarketInfoListener listener) {
		IAPV4Impl.getInstance().getMarketAPI().showMarketSelection(listener);
	}

	/** 충전<br/>Charges the market balance */
	public static void showCharge(IAPV4BalanceInfoListener listener) {
		// Reports through the same balance listener type as getBalanceInfo.
		IAPV4Impl.getInstance().getMarketAPI().showCharge(listener);
	}
}
