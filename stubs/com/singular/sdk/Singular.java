// Stand-in for the Singular SDK's Singular (not served); only the members ProviderSingular calls.
// It records each call in received, so a test can see what arrived.
package com.singular.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Singular {
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public static boolean init(Context context, SingularConfig config) {
        received.add("init " + config.apiKey);
        return true;
    }

    public static boolean event(String name) {
        received.add("event " + name);
        return true;
    }

    public static boolean customRevenue(String eventName, String currency, double amount) {
        received.add("customRevenue " + eventName + " " + amount + " " + currency);
        return true;
    }

    public static void setCustomUserId(String customUserId) {
        received.add("setCustomUserId " + customUserId);
    }

    public static void limitDataSharing(boolean shouldLimitDataSharing) {
        received.add("limitDataSharing " + shouldLimitDataSharing);
    }
}
