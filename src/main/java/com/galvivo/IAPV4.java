package com.galvivo;

import java.util.List;

/** 인앱 결제 v4<br/>In-app purchase v4 */
public class IAPV4 {

	/** 상품 정보<br/>Product information */
	public static class IAPV4Product {
		public String marketPid;
	}

	public interface IAPV4MarketInfoListener {
		void onIAPV4MarketInfo(ResultAPI result, Object marketInfo);
	}

	public interface IAPV4ProductInfoListener {
		void onIAPV4ProductInfo(ResultAPI result, List<IAPV4Product> productList, int balance);
	}

	public interface IAPV4PurchaseListener {
		void onIAPV4Purchase(ResultAPI result, Object receipt);
	}

	public interface IAPV4RestoreListener {
		void onIAPV4Restore(ResultAPI result, Object receiptList);
	}

	public interface IAPV4TransactionFinishListener {
	}

	public interface IAPV4TransactionMultiFinishListener {
		void onIAPV4TransactionMultiFinish(List<ResultAPI> resultList, List<String> marketPidList);
	}

	public interface IAPV4BalanceInfoListener {
		void onIAPV4Balance(ResultAPI result, int balance);
	}
}
