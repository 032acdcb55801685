/*
 * Runs a WeChat Pay purchase through the WeChat open SDK and reports the outcome to a
 * caller-supplied listener as a JSON object. purchaseLebiOnWechat reads the order from a URI's
 * query parameters, keeps the listener, order id and svc value in static fields, signs a PayReq
 * and sends it. The result arrives later in an Intent that onActivityCreated or
 * onActivityNewIntent hands to handleIntent, which calls mIWXAPIPayHandler. Each reported outcome
 * clears that shared order state, so one purchase is tracked at a time and a second call
 * overwrites the first's listener. A single IWXAPI is created lazily and reused for the life of
 * the process.
 */
package com.galvivo.impl.iapv4.lebi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galvivo.Configuration;
import com.galvivo.base.LoggerImpl;
import com.galvivo.impl.iap.wechat.WXPayConstants;
import com.galvivo.impl.iap.wechat.WXPayUtil;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LebiOnWXPay {
    /**
     * Created once by getIWXAPI and then kept; any context or appId passed on later calls is
     * ignored.
     */
    private static IWXAPI mIWXAPI;
    public interface OnWXPayListener {
        void onPurchaseSuccess(JSONObject jsonData);
        void onPurchaseCancel(JSONObject jsonData);
        void onPurchaseFail(JSONObject jsonData);
    }

    /**
     * Order state shared between purchaseLebiOnWechat and the asynchronous pay response;
     * resetOrder clears it after each reported outcome.
     */
    private static OnWXPayListener mOnWXPayListener;
    private static String mOrderId;
    private static String mSvc;

    private static void resetOrder() {
        mOnWXPayListener = null;
        mOrderId = null;
        mSvc = null;
    }

    /**
     * Maps the SDK response to listener calls: errCode -2 goes to cancel, 0 goes to success, and
     * any other code or a response that is not a PayResp goes to failure. If building the cancel
     * or success JSON throws, the listener receives null instead of a partial object.
     */
    private static IWXAPIEventHandler mIWXAPIPayHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq req) {
            LoggerImpl.iB("WeChat", "mIXAPIPayHandler : onReq!!!!!!!");
        }

        @Override
        public void onResp(BaseResp resp) {
            LoggerImpl.iB("WeChat", "mIXAPIPayHandler : onResp!!!!!!!");

            if(resp instanceof PayResp) {
                PayResp payResp = (PayResp)resp;
                LoggerImpl.iB("WeChat",  ":: errCode : " + resp.errCode);
                LoggerImpl.iB("WeChat",  ":: errStr : " + resp.errStr);
                LoggerImpl.iB("WeChat",  ":: transaction : " + resp.transaction);
                LoggerImpl.iB("WeChat",  ":: openId : " + resp.openId);

                switch(payResp.errCode) {
                    // user cancelled
                    case -2: {
                        JSONObject jsonData = new JSONObject();
                        try {
                            jsonData.put("errCode", resp.errCode);
                            jsonData.put("errStr", resp.errStr);
                            jsonData.put("transcation", resp.transaction);
                            jsonData.put("openId", resp.openId);
                            jsonData.put("appId", LebiStore.wechatAppId);
                            jsonData.put("orderId", mOrderId);
                            jsonData.put("isSvc", mSvc);
                        } catch (Exception e) {
                            jsonData = null;
                            LoggerImpl.iB("WeChat",  ":: generating jsonData exception : ");
                            e.printStackTrace();
                        }
                        if (mOnWXPayListener != null) {
                            mOnWXPayListener.onPurchaseCancel(jsonData);
                        }
					    // Reset comes after the callback because the JSON above was built from
					    // mOrderId and mSvc before they are cleared.
					    resetOrder();
                        break;
                    }

                    // success
                    case 0: {
                        JSONObject jsonData = new JSONObject();
                        try {
                            jsonData.put("errCode", resp.errCode);
                            jsonData.put("errStr", resp.errStr);
                            jsonData.put("transcation", resp.transaction);
                            jsonData.put("openId", resp.openId);
                            jsonData.put("appId", LebiStore.wechatAppId);
                            jsonData.put("orderId", mOrderId);
                            jsonData.put("isSvc", mSvc);
                        } catch (Exception e) {
                            jsonData = null;
                            LoggerImpl.iB("WeChat",  ":: generating jsonData exception : ");
                            e.printStackTrace();
                        }

                        if (mOnWXPayListener != null) {
                            mOnWXPayListener.onPurchaseSuccess(jsonData);
                        }
                        resetOrder();
                        break;
                    }
                    default: {
                        callOnPurchaseFailBack(mOnWXPayListener);
                        break;
                    }
                }
            } else {
                callOnPurchaseFailBack(mOnWXPayListener);
            }
        }
    };

    /**
     * For an Intent delivered to an already running activity; the null context makes getIWXAPI
     * fall back to Configuration.getContext() if the API does not exist yet.
     */
    public static void onActivityNewIntent(Intent intent) {
        LoggerImpl.iB("WeChat", "WeChatImpl : onActivityNewIntent");
        LoggerImpl.iB("WeChat", "mIWXAPI.handleIntent : " + getIWXAPI(null).handleIntent(intent, mIWXAPIPayHandler));
    }

    public static void onActivityCreated(Activity activity) {
        LoggerImpl.iB("WeChat", "WeChatImpl : onActivityCreated");
        LoggerImpl.iB("WeChat", "mIWXAPI.handleIntent : " + getIWXAPI(activity).handleIntent(activity.getIntent(), mIWXAPIPayHandler));
    }

    /**
     * Failure JSON carries errCode as the string "-1", unlike the numeric codes sent for success
     * and cancel. Order state is reset even when there is no listener.
     */
    static void callOnPurchaseFailBack(OnWXPayListener listener) {
        if (listener != null) {
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("errCode", "-1");
                jsonData.put("appId", LebiStore.wechatAppId);
                jsonData.put("orderId", mOrderId);
                jsonData.put("isSvc", mSvc);
            } catch (JSONException e) {
                jsonData = null;
                e.printStackTrace();
            }
            listener.onPurchaseFail(jsonData);
        }
        resetOrder();
    }

    public static IWXAPI getIWXAPI(Activity activity) {
        return getIWXAPI(activity, null);
    }

    /**
     * Falls back to Configuration.getContext() when context is null and registers
     * LebiStore.wechatAppId when appId is null; both only matter on the first call.
     */
    public static IWXAPI getIWXAPI(Context context, String appId) {
        if (mIWXAPI == null) {
            mIWXAPI = WXAPIFactory.createWXAPI(context != null ? context : Configuration.getContext(), appId);
			mIWXAPI.registerApp((appId != null ? appId : LebiStore.wechatAppId));
        }
        return mIWXAPI;
    }

    public static boolean isWechatAppInstalled(Context context) {
        return getIWXAPI(context, LebiStore.wechatAppId).isWXAppInstalled();
    }

    /**
     * cash and money must be integer strings, or Integer.valueOf throws NumberFormatException
     * before any listener call. The package parameter must be present because startsWith is called
     * on it. The listener is stored first so each failure path below can report through it.
     */
    public static void purchaseLebiOnWechat(Activity activity, Uri uriData, OnWXPayListener listener) {

        mOnWXPayListener = listener;

        String partnerId = uriData.getQueryParameter("partnerid");
        String prepayId = uriData.getQueryParameter("prepay_id");
        String packageValue = uriData.getQueryParameter("package");
        int cash = Integer.valueOf(uriData.getQueryParameter("cash"));
        int money = Integer.valueOf(uriData.getQueryParameter("money"));
        String orderId = uriData.getQueryParameter("orderid");
        String timestamp = uriData.getQueryParameter("timestamp");
        String sign = uriData.getQueryParameter("sign");
        String nonceStr = uriData.getQueryParameter("nonce_str");
        String svc = uriData.getQueryParameter("svc");

        mOrderId = orderId;
        mSvc = svc;

        IWXAPI api = getIWXAPI(activity, LebiStore.wechatAppId);

        if(api.isWXAppInstalled()) {
            PayReq request = new PayReq();
            request.appId = LebiStore.wechatAppId;
            request.nonceStr = WXPayUtil.generateNonceStr();
            // prefix "Sign=" when the server response lacks it
            request.packageValue = (!packageValue.startsWith("Sign=") ? "Sign=" : "") + packageValue;

            request.partnerId = partnerId;
            request.prepayId = prepayId;
            // Adds 28800 to the current timestamp and keeps only the first 10 characters of the
            // decimal string.
            request.timeStamp = String.valueOf(Long.valueOf(WXPayUtil.getCurrentTimestamp()) + 28800).substring(0, 10);

            long currentTimestamp = WXPayUtil.getCurrentTimestamp();
            String timestampPlus8Hours = String.valueOf(currentTimestamp + 28800);
            String timestampPlus28800000 = String.valueOf(currentTimestamp + 28800000);


            //signature 계산
            SortedMap<String, String> parameters = new TreeMap<>();
            // TreeMap sorts by key, so the signature covers the six fields in name order: appid,
            // noncestr, package, partnerid, prepayid, timestamp. These puts read the request
            // fields, so they must follow the assignments above.
            parameters.put("appid", request.appId);
            parameters.put("noncestr", request.nonceStr);
            parameters.put("package", request.packageValue);
            parameters.put("partnerid", request.partnerId);
            parameters.put("prepayid", request.prepayId);
            parameters.put("timestamp", request.timeStamp);

            try {
                // If signing throws, failure is reported and nothing is sent to WeChat.
                request.sign = WXPayUtil.generateSignature(parameters, LebiStore.wechatPaymentKey, WXPayConstants.SignType.HMACSHA256);
            } catch (Exception e) {
                e.printStackTrace();
                callOnPurchaseFailBack(mOnWXPayListener);
                return;
            }

            LoggerImpl.dB(null, "request.checkArgs() : " + request.checkArgs());

            // 미디어 데이타로 결제 요청 직전에 orderId를 아래와 같이 WXPayEntryActivity로 넘겨줌
            if (api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
                WXPayEntryActivity.setOrderId(orderId);

                // false means the request was not handed to WeChat, so failure is reported at
                // once; on true the result comes back later through mIWXAPIPayHandler.
                if (!api.sendReq(request)) {
                    callOnPurchaseFailBack(mOnWXPayListener);
                }
            } else {
                // The installed WeChat supports an API level below the one needed for payment.
                callOnPurchaseFailBack(mOnWXPayListener);
            }
        } else {
            // WeChat is not installed, so no request is attempted.
            callOnPurchaseFailBack(mOnWXPayListener);
        }
    }
}
