package com.galvivo.base;

import android.util.Log;

import com.galvivo.Const;
import com.galvivo.impl.ConfigurationImpl;

/**
 * The SDK's log. Every form writes to android.util.Log when Configuration's useLog is on; a null
 * tag becomes Const.TAG. The B forms are the SDK's internal logs, the R forms its release logs.
 */
public class LoggerImpl {

    private static boolean isOn() {
        return Boolean.TRUE.equals(ConfigurationImpl.getInstance().getUseLog());
    }

    private static void log(int priority, String tag, String message) {
        if (isOn()) {
            Log.println(priority, tag == null ? Const.TAG : tag, String.valueOf(message));
        }
    }

    public static void v(String message) { log(Log.VERBOSE, null, message); }
    public static void i(String message) { log(Log.INFO, null, message); }
    public static void w(String message) { log(Log.WARN, null, message); }
    public static void e(String message) { log(Log.ERROR, null, message); }

    public static void d(String tag, String message) { log(Log.DEBUG, tag, message); }
    public static void i(String tag, String message) { log(Log.INFO, tag, message); }
    public static void w(String tag, String message) { log(Log.WARN, tag, message); }

    public static void vB(String tag, String message) { log(Log.VERBOSE, tag, message); }
    public static void dB(String tag, String message) { log(Log.DEBUG, tag, message); }
    public static void iB(String tag, String message) { log(Log.INFO, tag, message); }
    public static void wB(String tag, String message) { log(Log.WARN, tag, message); }
    public static void eB(String tag, String message) { log(Log.ERROR, tag, message); }

    public static void iR(String tag, String message) { log(Log.INFO, tag, message); }
    public static void dR(String tag, String message) { log(Log.DEBUG, tag, message); }

    /** A public API was called, with its arguments. */
    public static void apiCalledLog(String tag, String message) { log(Log.INFO, tag, "[API Call] " + message); }

    /** A public API returns, with its result. */
    public static void apiReturnLog(String tag, String message) { log(Log.INFO, tag, "[API Return] " + message); }
}
