package com.galvivo.impl.push;

import android.content.Context;

/**
 * Stores the push settings.
 */
public class PushConfig {

    public static String[] loadSenderIDs(Context context) {
        return null;
    }

    public static void saveSenderIDs(Context context, String[] senderIDs) {
    }
}
