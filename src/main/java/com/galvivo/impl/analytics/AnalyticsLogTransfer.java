package com.galvivo.impl.analytics;

import java.util.Map;

import org.json.JSONObject;

/**
 * Queues analytics logs and sends them to the analytics endpoint.
 */
public class AnalyticsLogTransfer {
    private static final AnalyticsLogTransfer analyticsLogTransfer = new AnalyticsLogTransfer();

    private AnalyticsLogTransfer() {
    }

    public static AnalyticsLogTransfer getInstance() {
        return analyticsLogTransfer;
    }

    public void initialize() {
    }

    public boolean sendAnalyticsLog(Map<String, Object> logData) {
        return false;
    }

    public boolean sendAnalyticsLog(JSONObject logData) {
        return false;
    }

    public boolean sendAnalyticsHiveLog(JSONObject logData) {
        return false;
    }

    public int remainLogCount() {
        return 0;
    }

    public void loadSavedLog() {
    }

    public void saveAndClearLog() {
    }

    public void setSenderReadyState(boolean state) {
    }
}
