/*
 * Saves and reads the push sender ids as one comma-joined Property value.
 */
package com.galvivo.impl.push;

import android.content.Context;
import android.text.TextUtils;

import com.galvivo.base.Property;

/**
 * Stores the push settings in the app's storage (the shared Property).
 */
public class PushConfig {
    private static final String SENDER_IDS = "push.sender_ids";

    public static String[] loadSenderIDs(Context context) {
        // Loads the stored properties first if nothing has loaded them yet, so an early read still
        // sees saved ids.
        if (!Property.getInstance().isLoaded()) {
            Property.getInstance().loadProperties(context);
        }
        String senderIDs = Property.getInstance().getValue(SENDER_IDS);
        // "a,b" gives {"a","b"}; nothing stored gives an empty array.
        return TextUtils.isEmpty(senderIDs) ? new String[0] : senderIDs.split(",");
    }

    public static void saveSenderIDs(Context context, String[] senderIDs) {
        Property.getInstance().setValue(SENDER_IDS, TextUtils.join(",", senderIDs));
        Property.getInstance().writeProperties(context);
    }
}
