package com.galvivo.impl.analytics;

import com.galvivo.base.HttpClient;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.Property;
import com.galvivo.base.UrlManager;
import com.galvivo.impl.ConfigurationImpl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues the user's and the SDK's analytics logs and, once the sender is ready, sends at most
 * Configuration's send limit of them to the analytics endpoint every send cycle. A log stays queued
 * until its send succeeds; the queue holds at most Configuration's queue limit.
 */
public class AnalyticsLogTransfer {
    private static final String TAG = AnalyticsLogTransfer.class.getSimpleName();
    private static final String KEY_LOGS = "logs";
    private static final AnalyticsLogTransfer analyticsLogTransfer = new AnalyticsLogTransfer();

    private final LinkedList<JSONObject> logQueue = new LinkedList<>();
    /** The logs of the send in progress, counted as remaining until it succeeds. */
    private final List<JSONObject> sendingLogs = new ArrayList<>();
    /** Keeps the queue while the activity is paused. */
    private final Property savedLog = new Property(TAG);
    private boolean isSenderReady = false;
    private Timer timer;

    private AnalyticsLogTransfer() {
    }

    public static AnalyticsLogTransfer getInstance() {
        return analyticsLogTransfer;
    }

    /** Starts the send cycle, once. */
    public void initialize() {
        synchronized (this) {
            if (timer != null) {
                return;
            }
            timer = new Timer(TAG);
        }
        scheduleSend();
    }

    /** The cycle is read again for each send, so a change applies from the next one. */
    private void scheduleSend() {
        long cycle = (long) (ConfigurationImpl.getInstance().getAnalyticsSendCycleSeconds() * 1000);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    sendLogs();
                } catch (Exception e) {
                    LoggerImpl.wB(TAG, "send failed : " + e);
                }
                scheduleSend();
            }
        }, cycle);
    }

    private void sendLogs() throws JSONException {
        JSONArray logs = new JSONArray();
        synchronized (this) {
            if (!isSenderReady || logQueue.isEmpty()) {
                return;
            }
            int count = Math.min(ConfigurationImpl.getInstance().getAnalyticsSendLimit(), logQueue.size());
            for (int i = 0; i < count; i++) {
                sendingLogs.add(logQueue.removeFirst());
                logs.put(sendingLogs.get(i));
            }
        }
        JSONObject body = new JSONObject();
        body.put("appId", ConfigurationImpl.getInstance().getAppId());
        body.put(KEY_LOGS, logs);
        HttpClient.HttpClientResponse response = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.ANALYTICS_LOG)).requestHttp(body, null);
        synchronized (this) {
            if (!response.resultApi.isSuccess()) {
                LoggerImpl.wB(TAG, "send failed : " + response.resultApi);
                logQueue.addAll(0, sendingLogs);
            }
            sendingLogs.clear();
        }
    }

    public boolean sendAnalyticsLog(Map<String, Object> logData) {
        return logData != null && sendAnalyticsLog(new JSONObject(logData));
    }

    public boolean sendAnalyticsLog(JSONObject logData) {
        return offer("user", logData);
    }

    public boolean sendAnalyticsHiveLog(JSONObject logData) {
        return offer("hive", logData);
    }

    /** Queues a log with its type (the user's or the SDK's); false when it is empty or the queue is full. */
    private synchronized boolean offer(String type, JSONObject logData) {
        if (logData == null || logData.length() == 0
                || logQueue.size() + sendingLogs.size() >= ConfigurationImpl.getInstance().getAnalyticsQueueLimit()) {
            return false;
        }
        try {
            logQueue.add(new JSONObject().put("type", type).put("log", logData));
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    public synchronized int remainLogCount() {
        return logQueue.size() + sendingLogs.size();
    }

    /** Puts the logs saved on pause back at the head of the queue. */
    public void loadSavedLog() {
        JSONArray logs = readSavedLog();
        if (logs.length() == 0) {
            return;
        }
        savedLog.setValue(KEY_LOGS, null);
        synchronized (this) {
            for (int i = logs.length() - 1; i >= 0; i--) {
                logQueue.addFirst(logs.optJSONObject(i));
            }
        }
    }

    /** Adds the queued logs to the saved ones and empties the queue. */
    public void saveAndClearLog() {
        JSONArray logs = readSavedLog();
        synchronized (this) {
            for (JSONObject log : logQueue) {
                logs.put(log);
            }
            logQueue.clear();
        }
        savedLog.setValue(KEY_LOGS, logs.length() == 0 ? null : logs.toString());
    }

    private JSONArray readSavedLog() {
        savedLog.loadProperties();
        try {
            return new JSONArray(savedLog.getValue(KEY_LOGS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public synchronized void setSenderReadyState(boolean state) {
        isSenderReady = state;
    }
}
