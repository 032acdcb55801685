/*
 * Holds one pending purchase log: the target URL, the JSON body to post, and the revenue record
 * for analytics. It is Serializable so the whole queue can be written to a file. Equality compares
 * only the URL and the body.
 */
package com.galvivo.impl.iapv4;

import android.text.TextUtils;

import com.galvivo.impl.AnalyticsImpl;

import java.io.Serializable;

class IAPV4LogRequestData implements Serializable{
    private String url;
    private String originalJson;
    private AnalyticsImpl.AnalyticsRevenue analyticsRevenue;

    IAPV4LogRequestData(String url, String originalJson, AnalyticsImpl.AnalyticsRevenue analyticsRevenue) {
        this.url = url;
        this.originalJson = originalJson;
        this.analyticsRevenue = analyticsRevenue;
    }

    public String getUrl() {
        return url;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public AnalyticsImpl.AnalyticsRevenue getAnalyticsRevenue() {
        return analyticsRevenue;
    }

    /**
     * The revenue record is ignored, so two entries with the same URL and JSON are equal even if
     * their revenue differs. TextUtils.equals also treats two null fields as equal.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof IAPV4LogRequestData) {
            IAPV4LogRequestData requestData = (IAPV4LogRequestData)o;

            return (TextUtils.equals(this.url, requestData.url) &&
                TextUtils.equals(this.originalJson, requestData.originalJson)) ? true : false;
        }

        return false;
    }
}
