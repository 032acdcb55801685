/*
 * Abstract base for store back ends. Subclasses supply connect, product query, purchase, restore
 * and transaction finish. Optional operations default to handing the listener a "not supported"
 * result with code -2, synchronously on the calling thread. The two internal product methods send
 * the store's products to the product endpoint, cache the returned products in maps keyed by
 * market product id, fetch the balance, and call the listener on the main thread.
 * getProductInfo(String) reads only those caches, so it returns null until a product request has
 * succeeded.
 */
package com.galvivo.impl.iapv4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galvivo.IAPV4;
import com.galvivo.ResultAPI;
import com.galvivo.base.LoggerImpl;
import com.galvivo.impl.IAPV4Impl;
import com.galvivo.impl.iap.MarketProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

////////////////////////////////////////////////////////////////////
//
// BaseMarketAPI
//
////////////////////////////////////////////////////////////////////

public abstract class BaseMarketAPI
{

    //// Field Definition
    protected IAPV4Impl.IAPV4Market market;
    protected Context context;

    /**
     * Reset to false by onDestroy and exposed through isInitialized().
     */
    protected boolean isInitialized = false;
    /// marketPid - key
    protected HashMap<String, IAPV4.IAPV4Product> consumableProductList;
    /**
     * Keyed by marketPid like the consumable map, and replaced as a whole by
     * internalSubscriptionProductInfo on each successful response.
     */
    protected HashMap<String, IAPV4.IAPV4Product> subscriptionProductList;


    //// =============================================================
    ////						InApp Life Cycle
    //// =============================================================
    public abstract void marketConnect(IAPV4.IAPV4MarketInfoListener listener);
    public abstract void getProductInfo(IAPV4.IAPV4ProductInfoListener listener);

    public abstract void purchase(String productId, String orderNo, IAPV4.IAPV4PurchaseListener listener);
    public abstract void restore(IAPV4.IAPV4RestoreListener listener);

    /**
     * Default for stores without subscriptions: the listener gets the -2 result, a null list and
     * balance 0 before this method returns.
     */
    public void getSubscriptionProductInfo(IAPV4.IAPV4ProductInfoListener _listener) {
        LoggerImpl.wB(null, "[HiveIAP] NotSupportMarket getSubscriptionProductInfo");
        _listener.onIAPV4ProductInfo(new ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null, 0);
    }

    public void purchaseSubscriptionUpdate(String _productId, String _oldProductId, String _orderNo, IAPV4.IAPV4PurchaseListener _listener) {
        LoggerImpl.wB(null, "[HiveIAP] NotSupportMarket purchaseSubscriptionUpdate");
        _listener.onIAPV4Purchase(new ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null);

    }

    public void restoreSubscription(IAPV4.IAPV4RestoreListener _listener) {
        LoggerImpl.wB(null, "[HiveIAP] NotSupportMarket restoreSubscription");
        _listener.onIAPV4Restore(new ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"),  null);
    }

    public abstract void transactionFinish(String productId, IAPV4.IAPV4TransactionFinishListener listener);

    /**
     * Builds one failure per requested id so the result list lines up index by index with
     * productIds. For example, 3 ids yield 3 results. A null or empty list still yields a single
     * result so the caller sees the failure, and productIds is passed back as given, even when
     * null.
     */
    public void transactionMultiFinish(List<String> productIds, IAPV4.IAPV4TransactionMultiFinishListener _listener) {
        LoggerImpl.wB(null, "[HiveIAP] NotSupportMarket transactionMultiFinish");
        List<ResultAPI> results = new ArrayList<ResultAPI>();
        if(productIds != null && productIds.size() > 0){
            for(int i=0; i<productIds.size(); i++){
                results.add(new ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"));
            }
        }else{
            results.add(new ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"));
        }
        _listener.onIAPV4TransactionMultiFinish(results, productIds);
    }

    /**
     * Balance 0 comes with the failure result, so callers must check the result before using the
     * value.
     */
    public void getBalanceInfo(IAPV4.IAPV4BalanceInfoListener listener){
        LoggerImpl.wB(null, "[HiveIAP] NotSupportMarket balance");
        listener.onIAPV4Balance(new ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), 0);
    }

    public void showMarketSelection(IAPV4.IAPV4MarketInfoListener listener){
        LoggerImpl.wB(null, "[HiveIAP] NotSupportMarket showPayment");
        listener.onIAPV4MarketInfo(new ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null);
    }

    public void showCharge(IAPV4.IAPV4BalanceInfoListener _listener){
        LoggerImpl.wB(null, "[HiveIAP] NotSupportMarket showCharge");
        _listener.onIAPV4Balance(new ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), 0);
    }

    //// =============================================================
    ////						Activity Life Cycle
    //// =============================================================
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){}
    public void onResume(Activity activity){}
    public void onPause(Activity activity){}
    /**
     * Only the flag is cleared; both product caches keep their contents, so getProductInfo(String)
     * can still find products after this.
     */
    public void onDestroy(Activity activity) {
        isInitialized = false;
    }

    //// =============================================================
    ////						Getter & Setter
    //// =============================================================

    public boolean isInitialized() {
        return isInitialized;
    }

    public boolean isGetConsumableProductList() {
        // An empty map counts as "not fetched" just like null.
        return (consumableProductList != null && consumableProductList.size() > 0) ? true : false;
    }

    public boolean isGetSubscriptionProductList() {
        return (subscriptionProductList != null && subscriptionProductList.size() > 0) ? true : false;
    }

    /**
     * Searches the consumable cache first, then the subscription cache. A marketPid present in
     * both maps resolves to the consumable entry.
     */
    public IAPV4.IAPV4Product getProductInfo(String _productId) {
        LoggerImpl.vB(null, "[HiveIAP] getProductInfo (marketPid) :" + _productId);
        // Neither cache has entries, which also returns null; only the warning log tells this case
        // apart from an id that is simply not found.
        if (!isGetConsumableProductList() && !isGetSubscriptionProductList()) {
            LoggerImpl.wB(null, "[HiveIAP] getProductInfo error : product list is null. plz first getProductInfo()");
            return null;
        }

        IAPV4.IAPV4Product iapv4Product = null;
        if(isGetConsumableProductList()) {
            iapv4Product = consumableProductList.get(_productId);
        }

        if(iapv4Product != null) {
            return iapv4Product;
        }

        if(isGetSubscriptionProductList()) {
            iapv4Product = subscriptionProductList.get(_productId);
        }

        if(iapv4Product != null) {
            return iapv4Product;
        }

        // The id is in neither cache.
        return null;
    }

    /**
     * subLogTag only labels logs and error messages. The flow is: serialize products to JSON,
     * request "consumable" products, cache the response, fetch the balance, then call the listener
     * once.
     */
    protected void internalProductInfo(final String subLogTag, MarketProduct[] _consumableProductList, final IAPV4.IAPV4ProductInfoListener _listener) {
        LoggerImpl.vB(null, "[HiveIAP] internal " + subLogTag + " productInfo");
        // Every listener call in this method, including those from the network callback, is posted
        // through this main-looper handler, so the caller always gets its answer on the main
        // thread and never before this method returns.
        final Handler handler = new Handler(Looper.getMainLooper());

        JSONObject param = new JSONObject();
        JSONArray products = new JSONArray();

        try {
            // A null array is not an error: an empty "market_product_list" is still sent to the
            // server.
            if(_consumableProductList != null) {
                for(MarketProduct product : _consumableProductList) {
                    products.put(product.toJSONObject());
                }
            }
            param.put("market_product_list", products);
        } catch (JSONException e) {
            LoggerImpl.wB(null, "[HiveIAP] " + subLogTag + " productInfo Error : " + e.toString());
            // The JSON failure is posted rather than called directly, keeping the listener
            // asynchronous on every path.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    _listener.onIAPV4ProductInfo(new ResultAPI(-1, ResultAPI.Code.IAPV4ProductInfoJsonException, "[HiveIAP] " + subLogTag + " productInfo Error : " + e.toString()), null, 0);
                }
            });
            return;
        } 

        // The callback thread is decided by IAPV4Network, which is why each branch below posts to
        // the handler.
        IAPV4Network.getInstance().product("consumable", param, new IAPV4Network.OnRequestNetworkTaskListener() {
            @Override
            public void onRequestNetworkTaskListener(IAPV4Network.Gateway.REQUEST_NETWORK_API api, final IAPV4Network.Response response) {
                LoggerImpl.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_PRODUCT: "+response);
                LoggerImpl.iR(null, "[HiveIAP] onRequestNetworkTaskListener REQUEST_PRODUCT: "+(response != null ? response.mResult : ""));

                // No response at all is reported as a -5 network error with a null list and
                // balance 0.
                if(response == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            _listener.onIAPV4ProductInfo(new ResultAPI(-5, ResultAPI.Code.IAPV4NetworkError, "[HiveIAP] " + subLogTag + " productInfo response error"), null, 0);
                        }
                    });
                    return;
                }

                if(response.isSuccess()) {
                    // A response that reports success but is not a product response is also
                    // treated as a -5 network error, before any cache is touched.
                    if(!(response instanceof IAPV4Network.ResponseProduct)) {
                        LoggerImpl.wB(null, "[HiveIAP] " + subLogTag + " REQUEST_PRODUCT ResponseProduct instance error");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                _listener.onIAPV4ProductInfo(new ResultAPI(-5, ResultAPI.Code.IAPV4NetworkError, "[HiveIAP] " + subLogTag + " ResponseProduct instance error"), null, 0);
                            }
                        });
                        return;
                    }

                    final IAPV4Network.ResponseProduct responseProduct = (IAPV4Network.ResponseProduct) response;
                    LoggerImpl.dB(null, "[HiveIAP] " + subLogTag + " ProductInfo REQUEST_PRODUCT was successful. " + responseProduct.mResult);

                    // A fresh map replaces the old one, so products from an earlier request are
                    // dropped. If the response repeats a marketPid, the later product wins.
                    consumableProductList = new HashMap<String, IAPV4.IAPV4Product>();
                    for(IAPV4.IAPV4Product iapv4Product : responseProduct.productList ) {
                        consumableProductList.put(iapv4Product.marketPid, iapv4Product);
                    }

                    ///// balance
                    IAPV4Impl.getInstance().getBalanceInfo(new IAPV4.IAPV4BalanceInfoListener(){
                        // The balance result code is ignored: the listener gets the product
                        // response's result plus whatever value the balance call returned. A
                        // failed balance lookup therefore does not fail the product request.
                        @Override
                        public void onIAPV4Balance(ResultAPI result, final int value) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    _listener.onIAPV4ProductInfo(responseProduct.mResult, responseProduct.productList, value);
                                }
                            });
                        }
                    });

                    return;
                }
                else {
                    // A server-side failure is passed through unchanged with a null list and
                    // balance 0, and the cached map is left as it was.
                    LoggerImpl.wB(null, "[HiveIAP] " + subLogTag + " REQUEST_PRODUCT error: " + response.mResult);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            _listener.onIAPV4ProductInfo(response.mResult, null, 0);
                        }
                    });
                }
            }
        });
    }



    /**
     * Same flow as internalProductInfo, but it requests "subscription" products and fills
     * subscriptionProductList. The two caches are updated independently of each other.
     */
    protected void internalSubscriptionProductInfo(final String subLogTag, MarketProduct[] _subscriptionProductList, final IAPV4.IAPV4ProductInfoListener _listener) {
        LoggerImpl.vB(null, "[HiveIAP] internal " + subLogTag + " productInfo");
        final Handler handler = new Handler(Looper.getMainLooper());

        JSONObject param = new JSONObject();
        JSONArray products = new JSONArray();

        try {
            if(_subscriptionProductList != null) {
                for(MarketProduct product : _subscriptionProductList) {
                    products.put(product.toJSONObject());
                }
            }
            param.put("market_product_list", products);
        } catch (JSONException e) {
            LoggerImpl.wB(null, "[HiveIAP] " + subLogTag + " productInfo Error : " + e.toString());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    _listener.onIAPV4ProductInfo(new ResultAPI(-1, ResultAPI.Code.IAPV4ProductInfoJsonException, "[HiveIAP] " + subLogTag + " productInfo Error : " + e.toString()), null, 0);
                }
            });
            return;
        }

        // The request type string selects subscription products; the response handling below
        // mirrors the consumable version step for step.
        IAPV4Network.getInstance().product("subscription", param, new IAPV4Network.OnRequestNetworkTaskListener() {
            @Override
            public void onRequestNetworkTaskListener(IAPV4Network.Gateway.REQUEST_NETWORK_API api, final IAPV4Network.Response response) {
                LoggerImpl.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_PRODUCT: "+response);
                LoggerImpl.iR(null, "[HiveIAP] onRequestNetworkTaskListener REQUEST_PRODUCT: "+(response != null ? response.mResult : ""));

                if(response == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            _listener.onIAPV4ProductInfo(new ResultAPI(-5, ResultAPI.Code.IAPV4NetworkError, "[HiveIAP] " + subLogTag + " productInfo response error"), null, 0);
                        }
                    });
                    return;
                }

                if(response.isSuccess()) {
                    if(!(response instanceof IAPV4Network.ResponseProduct)) {
                        LoggerImpl.wB(null, "[HiveIAP] " + subLogTag + " REQUEST_PRODUCT ResponseProduct instance error");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                _listener.onIAPV4ProductInfo(new ResultAPI(-5, ResultAPI.Code.IAPV4NetworkError, "[HiveIAP] " + subLogTag + " ResponseProduct instance error"), null, 0);
                            }
                        });
                        return;
                    }

                    final IAPV4Network.ResponseProduct responseProduct = (IAPV4Network.ResponseProduct) response;
                    LoggerImpl.dB(null, "[HiveIAP] " + subLogTag + " ProductInfo REQUEST_PRODUCT was successful. " + responseProduct.mResult);

                    // A new map on every success, so subscriptions missing from this response
                    // disappear from the cache.
                    subscriptionProductList = new HashMap<String, IAPV4.IAPV4Product>();
                    for(IAPV4.IAPV4Product iapv4Product : responseProduct.productList ) {
                        subscriptionProductList.put(iapv4Product.marketPid, iapv4Product);
                    }

                    ///// balance
                    IAPV4Impl.getInstance().getBalanceInfo(new IAPV4.IAPV4BalanceInfoListener(){
                        @Override
                        public void onIAPV4Balance(ResultAPI result, final int value) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    _listener.onIAPV4ProductInfo(responseProduct.mResult, responseProduct.productList, value);
                                }
                            });
                        }
                    });

                    return;
                }
                else {
                    LoggerImpl.wB(null, "[HiveIAP] " + subLogTag + " REQUEST_PRODUCT error: " + response.mResult);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            _listener.onIAPV4ProductInfo(response.mResult, null, 0);
                        }
                    });
                }
            }
        });
    }

}
