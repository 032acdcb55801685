// Stand-in for the Adjust SDK's Adjust (not served); only the members ProviderAdjust calls. It
// records each call in received, so a test can see what arrived.
package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public static void onCreate(AdjustConfig config) {
        received.add("onCreate " + config.appToken + " " + config.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        received.add("trackEvent " + event.eventToken + (event.currency == null ? "" : " " + event.revenue + " " + event.currency + " " + event.orderId));
    }

    public static void onResume() {
        received.add("onResume");
    }

    public static void onPause() {
        received.add("onPause");
    }

    public static void setEnabled(boolean enabled) {
        received.add("setEnabled " + enabled);
    }

    public static void setReferrer(String referrer, Context context) {
        received.add("setReferrer " + referrer);
    }

    public static void addSessionCallbackParameter(String key, String value) {
        received.add("addSessionCallbackParameter " + key + " " + value);
    }
}
