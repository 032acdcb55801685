/*
 * Tests the analytics log queue against the back-end from SdkTestCase. Setup shortens the send
 * cycle, marks the sender ready, drains logs left queued by earlier tests, clears what the
 * back-end has received, then runs AnalyticsImpl.initialize() as a first run, so each test starts
 * with an empty queue and only this run's first-open log on record. Tests queue logs through
 * Analytics, await a remaining count of zero, then read what reached /analytics/log through
 * sentLogs.
 */
package com.galvivo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvivo.Analytics;
import com.galvivo.Configuration;
import com.galvivo.SdkTestCase;
import com.galvivo.base.Property;
import com.galvivo.impl.analytics.AnalyticsLogTransfer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendStandIn;

/** Analytics logs, from Analytics and AnalyticsImpl.initialize() to the stand-in's log endpoint. */
public class AnalyticsLogTest extends SdkTestCase {

    /**
     * The configured queue limit, saved so a test that lowers it cannot change later tests.
     */
    private int queueLimit;

    @Before
    public void initializeAnalytics() throws Exception {
        queueLimit = Configuration.getAnalyticsQueueLimit();
        // 0.05 s gives a 50 ms cycle, so await loops end quickly.
        Configuration.setAnalyticsSendCycleSeconds(0.05f);
        AnalyticsImpl.getInstance().setTransferReadyState(true);
        // Other tests' logs are still queued: send them first.
        AnalyticsLogTransfer.getInstance().initialize();
        await(() -> Analytics.getRemainAnalyticsLogCount() == 0);
        // Cleared only after the drain, or stale logs would be counted by sentLogs.
        backend.received.clear();
        // A first run: this test's app storage is new.
        AnalyticsImpl.getInstance().initialize();
        // Waits until the first-open log has gone out, so tests can find it among the received
        // requests.
        await(() -> Analytics.getRemainAnalyticsLogCount() == 0);
    }

    @After
    public void restoreQueueLimit() {
        Configuration.setAnalyticsQueueLimit(queueLimit);
    }

    /** The logs the stand-in received, of one type ("user" or "hive"), checking the send limit. */
    private List<JSONObject> sentLogs(String type) throws Exception {
        // Walks requests in arrival order and entries in batch order, so log order is kept; each
        // batch must also stay within the send limit.
        List<JSONObject> logs = new ArrayList<>();
        for (BackendStandIn.Request request : backend.received("/analytics/log")) {
            JSONArray entries = request.json().getJSONArray("logs");
            assertTrue(entries.length() <= Configuration.getAnalyticsSendLimit());
            for (int i = 0; i < entries.length(); i++) {
                if (entries.getJSONObject(i).getString("type").equals(type)) {
                    logs.add(entries.getJSONObject(i).getJSONObject("log"));
                }
            }
        }
        return logs;
    }

    @Test
    public void logsReachTheEndpoint() throws Exception {
        // The Map overload sends log 1 and the JSONObject overload logs 2 to 7.
        assertTrue(Analytics.sendAnalyticsLog(Collections.<String, Object>singletonMap("n", 1)));
        for (int n = 2; n <= 7; n++) {
            assertTrue(Analytics.sendAnalyticsLog(new JSONObject().put("n", n)));
        }
        await(() -> Analytics.getRemainAnalyticsLogCount() == 0);

        List<JSONObject> logs = sentLogs("user");
        assertEquals(7, logs.size());
        for (int i = 0; i < 7; i++) {
            // Order must match sending order even when the logs arrive in several batches.
            assertEquals(i + 1, logs.get(i).getInt("n"));
        }
    }

    @Test
    public void firstRunSendsInstallAndNewVersionUpdate() throws Exception {
        // At this point the only hive log is the first-open log sent during setup.
        List<JSONObject> logs = sentLogs("hive");
        assertEquals(1, logs.size());
        assertEquals("hive_first_open", logs.get(0).getString("category"));
        assertEquals("install", logs.get(0).getString("installType"));

        Property property = new Property("AnalyticsImpl");
        property.loadProperties();
        assertEquals("Install", property.getValue("recentlySentType"));
        // An older stored version makes the next initialize treat this run as an update.
        property.setValue("appVer", "0.9");
        AnalyticsImpl.getInstance().initialize();
        // The same version again sends no first-open log.
        AnalyticsImpl.getInstance().initialize();
        await(() -> Analytics.getRemainAnalyticsLogCount() == 0);

        logs = sentLogs("hive");
        // Install plus one update: the repeated initialize adds nothing.
        assertEquals(2, logs.size());
        assertEquals("update", logs.get(1).getString("installType"));
    }

    @Test
    public void logsWaitForTheSenderAndSurviveAPause() throws Exception {
        // With the sender not ready, logs stay queued.
        AnalyticsImpl.getInstance().setTransferReadyState(false);
        assertTrue(Analytics.sendAnalyticsLog(new JSONObject().put("n", 1)));
        // An empty log is refused.
        assertFalse(Analytics.sendAnalyticsLog(new JSONObject()));
        Analytics.sendUserEntryFunnelsLogs("905", "entry");
        Analytics.sendUserEntryFunnelsLogs("905", "entry");
        // Of these three funnel calls only the first is expected to queue: the repeat and the
        // non-numeric section leave the count unchanged.
        Analytics.sendUserEntryFunnelsLogs("not a number", null);
        Configuration.setAnalyticsQueueLimit(2);
        // The queue already holds two logs (user log 1 and one funnel), so log 2 is refused.
        assertFalse(Analytics.sendAnalyticsLog(new JSONObject().put("n", 2)));
        Thread.sleep(300);
        // Six send cycles passed while the sender was not ready, and nothing was sent.
        assertEquals(2, Analytics.getRemainAnalyticsLogCount());
        int requests = backend.received("/analytics/log").size();

        hostController.pause();
        // The count reads 0 after the pause, yet the asserts below show the logs still arrive
        // after resume.
        assertEquals(0, Analytics.getRemainAnalyticsLogCount());
        AnalyticsImpl.getInstance().setTransferReadyState(true);
        hostController.resume();
        await(() -> Analytics.getRemainAnalyticsLogCount() == 0);

        assertTrue(backend.received("/analytics/log").size() > requests);
        assertEquals(1, sentLogs("user").get(0).getInt("n"));
        List<JSONObject> hiveLogs = sentLogs("hive");
        JSONObject funnel = hiveLogs.get(hiveLogs.size() - 1);
        assertEquals("hive_user_entry_log", funnel.getString("category"));
        assertEquals(905, funnel.getInt("sectionId"));
        assertEquals("entry", funnel.getString("tag3"));
        // Only install and the one funnel log: the refused funnel calls never reached the
        // back-end.
        assertEquals(2, hiveLogs.size());
    }
}
