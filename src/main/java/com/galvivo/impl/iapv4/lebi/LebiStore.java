package com.galvivo.impl.iapv4.lebi;

import com.galvivo.IAPV4;
import com.galvivo.impl.iapv4.BaseMarketAPI;

/**
 * The Lebi market.
 */
public class LebiStore extends BaseMarketAPI {
    public static String wechatAppId;
    public static String wechatPaymentKey;

    @Override
    public void marketConnect(IAPV4.IAPV4MarketInfoListener listener) {
    }

    @Override
    public void getProductInfo(IAPV4.IAPV4ProductInfoListener listener) {
    }

    @Override
    public void purchase(String productId, String orderNo, IAPV4.IAPV4PurchaseListener listener) {
    }

    @Override
    public void restore(IAPV4.IAPV4RestoreListener listener) {
    }

    @Override
    public void transactionFinish(String productId, IAPV4.IAPV4TransactionFinishListener listener) {
    }
}
