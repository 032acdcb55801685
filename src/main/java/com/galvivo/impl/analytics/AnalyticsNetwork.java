/*
 * Builds a fixed-layout binary record of one concurrent-user report and posts it synchronously on
 * the calling thread. The record holds the current time in seconds, the app index, the account vid
 * and did, a session id, the play time and a length-prefixed server id. It is posted to the
 * activate endpoint, and once more to the standby endpoint if that post fails. Whichever response
 * comes last is passed to the listener.
 */
package com.galvivo.impl.analytics;

import android.text.TextUtils;

import com.galvivo.ResultAPI;
import com.galvivo.base.HIVETime;
import com.galvivo.base.HttpClient;
import com.galvivo.base.UrlManager;
import com.galvivo.impl.AuthV4Impl;
import com.galvivo.impl.ConfigurationImpl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AnalyticsNetwork {

    public static AnalyticsNetwork getInstance() {
        return AnalyticsNetwork.analyticsNetwork;
    }

    private static AnalyticsNetwork analyticsNetwork = new AnalyticsNetwork();

    private AnalyticsNetwork() {
    }

    /**
     * Taken from the first report's timestamp in seconds and kept for the rest of the process.
     */
    private static long sessionId = 0;

    void concurrent(long playTime, HttpClient.HttpRequestListener requestListener) {
        boolean isFailedStatus = false;
        long timestamp = HIVETime.HIVEGetHIVETime().getTime() / 1000;
        if (sessionId == 0) {
            sessionId = timestamp;
        }
        AuthV4Impl.AccountV4 accountInfo = AuthV4Impl.getAccountV4();
        long index = ConfigurationImpl.getInstance().getAppIndex();
        long vid = 0;
        long did = 0;
        // Missing ids are sent as 0; a non-numeric id makes Long.parseLong throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(accountInfo.vid)) {
            vid = Long.parseLong(accountInfo.vid);
        }
        if (!TextUtils.isEmpty(accountInfo.did)) {
            did = Long.parseLong(accountInfo.did);
        }


        String serverId = ConfigurationImpl.getInstance().getServerId();
        int serverIdLength = serverId.length();
        // 49 bytes are six longs (48) plus the one-byte length; a server id "kr" gives 51.
        ByteBuffer buffer = ByteBuffer.allocate(49 + serverIdLength);
        // Every field is little-endian.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putLong(timestamp);
        buffer.putLong(index);
        buffer.putLong(vid);
        buffer.putLong(did);
        buffer.putLong(sessionId);
        buffer.putLong(playTime);
        buffer.put((byte) serverIdLength);
        if (!TextUtils.isEmpty(serverId)) {
            buffer.put(serverId.getBytes());
        }

        HttpClient httpClient = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.CCU_ACTIVATE) + "/ccu");
        // Built-in retry is off because the fallback below does the one retry by hand.
        httpClient.setRetry(false);

        httpClient.setContentTypeHeader(HttpClient.HttpContentType.OCTET_STREAM.getValue());
        httpClient.addHeader("Content-Length", String.valueOf(49 + serverIdLength));
        httpClient.setHttpConnectTimeout(15);
        httpClient.setHttpReadTimeout(15);
        HttpClient.HttpClientResponse httpResponse = httpClient.requestHttp(buffer.array(), null);
        // The status class decides: 204 gives 2 and passes, 500 gives 5 and fails.
        switch (httpResponse.code / 100) {
            case 1:
            case 2:
                break;
            default:
                isFailedStatus = true;
                break;
        }
        // Retry once against the standby server on a non-1xx/2xx status or connection failure
        if (isFailedStatus || httpResponse.resultApi.code == ResultAPI.Code.CommonHTTPConnectionException) {
            // The same client is reused, with the same headers and body, against the standby URL.
            httpClient.setUrl(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.CCU_STANDBY) + "/ccu");
            httpResponse = httpClient.requestHttp(buffer.array(), null);
        }
        // After a fallback the listener sees only the standby response.
        requestListener.onHttpRequest(httpResponse.resultApi, httpResponse);
    }
}
