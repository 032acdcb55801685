/*
 * IAPV4 market backed by a Lebi balance that the server keeps. marketConnect only reads the WeChat
 * settings and reports success. purchase gets the balance and buys at once when it covers the
 * price; otherwise it asks through LebiStoreChargeDialog to charge the shortage by WeChat pay and
 * then buys. A purchase is answered as soon as its log is queued, and its receipt stays in
 * unfinishedReceipts until transactionFinish removes it. restore returns those receipts.
 */
package com.galvivo.impl.iapv4.lebi;

import android.net.Uri;

import com.galvivo.Configuration;
import com.galvivo.HiveActivity;
import com.galvivo.IAPV4;
import com.galvivo.ResultAPI;
import com.galvivo.base.UrlManager;
import com.galvivo.impl.AnalyticsImpl;
import com.galvivo.impl.IAPV4Impl;
import com.galvivo.impl.iap.lebi.LebiStoreChargeDialog;
import com.galvivo.impl.iapv4.BaseMarketAPI;
import com.galvivo.impl.iapv4.IAPV4LogSender;
import com.galvivo.impl.iapv4.IAPV4Network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * The Lebi market: products priced in Lebi are bought from the balance the server keeps, and a
 * balance short of the price is charged through WeChat pay first.
 */
public class LebiStore extends BaseMarketAPI {
    private static final String TAG = "LebiStore";
    /**
     * Static, so every LebiStore shares these; they hold Configuration's values from the most
     * recent marketConnect and are null before the first one.
     */
    public static String wechatAppId;
    public static String wechatPaymentKey;

    /** Receipts of the purchases the game has not finished yet, by marketPid. */
    private final LinkedHashMap<String, JSONObject> unfinishedReceipts = new LinkedHashMap<>();

    public LebiStore() {
        market = IAPV4Impl.IAPV4Market.LEBI;
    }

    @Override
    public void marketConnect(IAPV4.IAPV4MarketInfoListener listener) {
        wechatAppId = Configuration.getWechatAppId();
        wechatPaymentKey = Configuration.getWechatPaymentKey();
        // Makes no network call, so connecting always reports success.
        isInitialized = true;
        listener.onIAPV4MarketInfo(new ResultAPI(), market);
    }

    /** The Lebi market lists no products of its own: the server answers the game's products. */
    @Override
    public void getProductInfo(IAPV4.IAPV4ProductInfoListener listener) {
        internalProductInfo(TAG, null, listener);
    }

    @Override
    public void getSubscriptionProductInfo(IAPV4.IAPV4ProductInfoListener listener) {
        internalSubscriptionProductInfo(TAG, null, listener);
    }

    @Override
    public void getBalanceInfo(final IAPV4.IAPV4BalanceInfoListener listener) {
        // A failed request still reaches the listener, with the server's result and a balance of
        // 0.
        IAPV4Network.getInstance().request(IAPV4Network.Gateway.REQUEST_NETWORK_API.REQUEST_BALANCE, new JSONObject(), (api, response) ->
                listener.onIAPV4Balance(response.mResult, response.isSuccess() ? response.mJson.optInt("balance") : 0));
    }

    @Override
    public void purchase(String productId, final String orderNo, final IAPV4.IAPV4PurchaseListener listener) {
        // Looked up among the products already loaded; null means the id isn't listed, and no
        // network call is made.
        final IAPV4.IAPV4Product product = getProductInfo(productId);
        if (product == null) {
            listener.onIAPV4Purchase(new ResultAPI(ResultAPI.Code.IAPV4ProductNotExist, "[HiveIAP] " + TAG + " no product " + productId), null);
            return;
        }
        getBalanceInfo((result, balance) -> {
            if (!result.isSuccess()) {
                listener.onIAPV4Purchase(result, null);
            } else if (balance >= product.price) {
                buy(product, orderNo, listener);
            } else {
                final int shortage = product.price - balance;
                new LebiStoreChargeDialog(HiveActivity.getRecentActivity(), shortage, new LebiStoreChargeDialog.LebiChargeListener() {
                    @Override
                    public void onCharge() {
                        // chargedBalance is not read; a successful charge goes straight to buy.
                        charge(shortage, (chargeResult, chargedBalance) -> {
                            if (chargeResult.isSuccess()) {
                                buy(product, orderNo, listener);
                            } else {
                                listener.onIAPV4Purchase(chargeResult, null);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the charge answers with IAPV4CancelPayment and no receipt.
                        listener.onIAPV4Purchase(new ResultAPI(ResultAPI.Code.IAPV4CancelPayment, "[HiveIAP] " + TAG + " charge cancelled"), null);
                    }
                }).show();
            }
        });
    }

    /** Spends the balance: the server takes the price off when the purchase log reaches it. */
    private void buy(IAPV4.IAPV4Product product, String orderNo, IAPV4.IAPV4PurchaseListener listener) {
        // The receipt carries market_pid, price and order_no, and the same text goes into the
        // purchase log.
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("market_pid", product.marketPid);
        fields.put("price", product.price);
        fields.put("order_no", orderNo);
        JSONObject receipt = new JSONObject(fields);
        AnalyticsImpl.AnalyticsRevenue revenue = new AnalyticsImpl.AnalyticsRevenue();
        revenue.pid = product.marketPid;
        revenue.title = product.title;
        revenue.currency = product.currency;
        revenue.price = String.valueOf(product.price);
        revenue.refId = orderNo;
        // The receipt and the revenue are handed to IAPV4LogSender for the purchase-log URL; the
        // purchase does not wait for the server.
        IAPV4LogSender.getInstance().offer(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.IAPV4_PURCHASE_LOG), receipt.toString(), revenue);

        // Keyed by marketPid, so a second purchase of the same product before transactionFinish
        // replaces the earlier receipt.
        unfinishedReceipts.put(product.marketPid, receipt);
        // Success is reported as soon as the log is queued.
        listener.onIAPV4Purchase(new ResultAPI(), receipt);
    }

    /**
     * Charges amount Lebi (0: the server's smallest charge) through WeChat pay, then answers the
     * new balance. A failed pay shows LebiStorePurchaseErrorDialog before it is answered.
     */
    private void charge(int amount, final IAPV4.IAPV4BalanceInfoListener listener) {
        // Sends {"amount": amount}; 0 asks for the server's smallest charge.
        JSONObject param = new JSONObject(Collections.singletonMap("amount", amount));
        IAPV4Network.getInstance().request(IAPV4Network.Gateway.REQUEST_NETWORK_API.REQUEST_CHARGE, param, (api, response) -> {
            // A failed charge request answers the server's error with balance 0 and opens no
            // WeChat pay.
            if (!response.isSuccess()) {
                listener.onIAPV4Balance(response.mResult, 0);
                return;
            }
            // The charge answer's "uri" is parsed and handed to WeChat pay; a missing field gives
            // an empty URI.
            LebiOnWXPay.purchaseLebiOnWechat(HiveActivity.getRecentActivity(), Uri.parse(response.mJson.optString("uri")), new LebiOnWXPay.OnWXPayListener() {
                @Override
                public void onPurchaseSuccess(JSONObject jsonData) {
                    // After a successful pay, the balance is fetched again, so the listener gets
                    // the server's new total.
                    getBalanceInfo(listener);
                }

                @Override
                public void onPurchaseCancel(JSONObject jsonData) {
                    listener.onIAPV4Balance(new ResultAPI(ResultAPI.Code.IAPV4CancelPayment, "[HiveIAP] " + TAG + " WeChat pay cancelled"), 0);
                }

                @Override
                public void onPurchaseFail(JSONObject jsonData) {
                    // The listener is answered only when the error dialog calls back.
                    new LebiStorePurchaseErrorDialog(HiveActivity.getRecentActivity(), () ->
                            listener.onIAPV4Balance(new ResultAPI(ResultAPI.Code.IAPV4FailPayment, "[HiveIAP] " + TAG + " WeChat pay failed " + jsonData), 0)).show();
                }
            });
        });
    }

    @Override
    public void showCharge(IAPV4.IAPV4BalanceInfoListener listener) {
        // Amount 0 charges the server's smallest amount without reference to any product.
        charge(0, listener);
    }

    /** Answers the receipts of the purchases not finished yet. */
    @Override
    public void restore(IAPV4.IAPV4RestoreListener listener) {
        // Returns a copy in purchase order; restoring removes nothing.
        listener.onIAPV4Restore(new ResultAPI(), new ArrayList<>(unfinishedReceipts.values()));
    }

    @Override
    public void transactionFinish(String productId, IAPV4.IAPV4TransactionFinishListener listener) {
        // productId is matched against the marketPid keys; an unknown or already finished id gives
        // IAPV4TransactionNotExist. Either way productId is echoed back.
        listener.onIAPV4TransactionFinish(unfinishedReceipts.remove(productId) != null ? new ResultAPI()
                : new ResultAPI(ResultAPI.Code.IAPV4TransactionNotExist, "[HiveIAP] " + TAG + " no purchase of " + productId), productId);
    }
}
