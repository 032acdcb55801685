/*
 * Checks that Analytics events reach the tracker SDKs: Adjust and Singular here record each call
 * as a string in a static received list, and AppsFlyer is observed through its verbose log
 * captured by ShadowLog. The test runs Auth.initialize for install and then update, sends mapped
 * and unmapped events, then toggles the Adjust tracker and the under-13 age gate, checking the
 * recorded calls each time.
 */
package com.galvivo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerLib;
import com.galvivo.Analytics;
import com.galvivo.Auth;
import com.galvivo.Configuration;
import com.galvivo.SdkTestCase;
import com.galvivo.base.Property;
import com.singular.sdk.Singular;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** Tracker events from Analytics to AppsFlyer (served) and the Adjust and Singular stand-ins. */
public class TrackerTest extends SdkTestCase {

    /** AppsFlyer's own verbose log names each event it sends. */
    private static boolean appsFlyerSent(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Matches any captured line whose tag starts with AppsFlyer and whose message ends
            // with the event name.
            if (item.tag.startsWith("AppsFlyer") && item.msg.endsWith("sendTrackingWithEvent: " + event)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void mappedEventsReachEnabledTrackers() throws Exception {
        // Without verbose logging the sendTrackingWithEvent lines are never written.
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
        Analytics.setEnableTracker(Analytics.TrackingType.ADJUST, true);
        // A first run's Auth.initialize starts the tracker, then sends it Install and Open; a new app version, Update.
        Adjust.received.clear();
        Auth.initialize(null);
        assertEquals(Arrays.asList("onCreate sampleAdjustAppToken sandbox", "trackEvent ins001", "trackEvent opn001"), Adjust.received);
        Property property = new Property("AnalyticsImpl");
        property.loadProperties();
        // An older stored version turns the next initialize's Install event into Update.
        property.setValue("appVer", "0.9");
        Adjust.received.clear();
        Auth.initialize(null);
        assertEquals(Arrays.asList("onCreate sampleAdjustAppToken sandbox", "trackEvent upd001", "trackEvent opn001"), Adjust.received);
        Adjust.received.clear();
        // Cleared so the lists below hold only the following events.
        Singular.received.clear();

        Analytics.sendTutorialComplete();
        // No tracker mapping, so it must add nothing to either list.
        Analytics.sendEvent("NotMapped");
        AnalyticsImpl.AnalyticsRevenue revenue = new AnalyticsImpl.AnalyticsRevenue();
        revenue.price = "1.99";
        revenue.currency = "USD";
        revenue.refId = "order-1";
        AnalyticsImpl.getInstance().sendRevenueEvent(revenue);
        assertEquals(Arrays.asList("trackEvent tut001", "trackEvent pur001 1.99 USD order-1"), Adjust.received);
        assertEquals(Arrays.asList("event sng_complete_tutorial", "customRevenue sng_purchase 1.99 USD"), Singular.received);
        // AppsFlyer logs from its own work, so the main looper is run until both lines appear.
        await(() -> appsFlyerSent("af_tutorial_completion") && appsFlyerSent("af_purchase"));

        Analytics.setEnableTracker(Analytics.TrackingType.ADJUST, false);
        Adjust.received.clear();
        Analytics.sendTutorialComplete();
        // A disabled tracker must get no events; it is re-enabled for the age-gate checks.
        assertTrue(Adjust.received.isEmpty());
        Analytics.setEnableTracker(Analytics.TrackingType.ADJUST, true);

        Configuration.setAgeGateU13(true);
        assertTrue(Adjust.received.contains("setEnabled false"));
        // The age gate is expected to turn Adjust off and limit Singular data sharing; it is reset
        // because the setting is static.
        assertTrue(Singular.received.contains("limitDataSharing true"));
        Configuration.setAgeGateU13(false);
    }
}
