/*
 * Holds static helpers for Base64-wrapped Java serialization, reflective JSON-to-object mapping,
 * display and status-bar sizes, and build, locale and carrier facts. It also provides main-thread
 * dispatch and applies the stored system UI flags. The advertising id is its only shared state: a
 * background thread started by updateAdvertisingId writes it and getAdvertisingId reads it. The id
 * therefore reads null until that thread has stored a value. Serialization, JSON mapping, the app
 * version and the carrier codes report failure as null.
 */
package com.galvivo.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.galvivo.impl.ConfigurationImpl;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Base64;
import java.util.Locale;

/** Device, display, version and country facts, and small helpers the SDK shares. */
public class Android {

    /**
     * Null until updateAdvertisingId's thread stores a value; each later call can overwrite it.
     */
    private static String advertisingId;

    /** Java serialization as Base64 text, or null when the object cannot be serialized. */
    public static String serialize(Object object) {
        // Any exception yields null after a warning, including NotSerializableException for an
        // object graph with a non-serializable member.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            // This uses the java.util basic Base64 encoder, whose output has no line breaks;
            // deserialize decodes it with the matching basic decoder.
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (Exception e) {
            LoggerImpl.wB(null, "[Android] serialize failed : " + e);
            return null;
        }
    }

    public static Object deserialize(String serialized) {
        // A null or malformed string makes the decoder throw inside the try, so the result is
        // null; the stream is closed either way.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(serialized)))) {
            return in.readObject();
        } catch (Exception e) {
            LoggerImpl.wB(null, "[Android] deserialize failed : " + e);
            return null;
        }
    }

    /** The size of the app's window area. */
    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /** The size of the whole screen, system bars included. */
    public static Point getRealDisplaySize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the framework's dimension by name; an id of 0 means it is absent, and the
        // height is then reported as 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** A new T with each public field set from the JSON value of the same name. */
    public static <T> T fromJSON(JSONObject json, Class<T> clazz) {
        try {
            // Needs an accessible no-arg constructor; otherwise the call throws, is caught, and
            // the whole result is null.
            T object = clazz.getDeclaredConstructor().newInstance();
            for (Field field : clazz.getFields()) {
                // Static fields are skipped. A missing key, a JSON null or a null json leaves the
                // field at its default, so a null json yields a default object.
                if (Modifier.isStatic(field.getModifiers()) || json == null || json.isNull(field.getName())) {
                    continue;
                }
                Object value = json.get(field.getName());
                if (field.getType() == String.class) {
                    // Any JSON value becomes its string form, e.g. the number 42 becomes "42".
                    field.set(object, String.valueOf(value));
                } else if (field.getType() == int.class || field.getType() == Integer.class) {
                    // getInt converts numeric strings, e.g. "7" becomes 7; a non-numeric value
                    // throws, and the whole call returns null.
                    field.set(object, json.getInt(field.getName()));
                } else if (field.getType() == long.class || field.getType() == Long.class) {
                    field.set(object, json.getLong(field.getName()));
                } else if (field.getType() == boolean.class || field.getType() == Boolean.class) {
                    field.set(object, json.getBoolean(field.getName()));
                } else if (field.getType().isInstance(value)) {
                    field.set(object, value);
                }
            }
            return object;
        } catch (Exception e) {
            LoggerImpl.wB(null, "[Android] fromJSON failed : " + e);
            return null;
        }
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getOSVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Reads the advertising id from Google Play services' AdvertisingIdClient, off the main thread,
     * when the host app ships that library; without it the id stays unknown (null).
     */
    public static void updateAdvertisingId(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loaded by reflection, so the SDK does not need the library at compile time;
                    // a missing class is caught as a Throwable below.
                    Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, activity.getApplicationContext());
                    // getAdvertisingIdInfo blocks and may not run on the main thread, which is why
                    // this runs on its own thread.
                    advertisingId = (String) info.getClass().getMethod("getId").invoke(info);
                } catch (Throwable e) {
                    LoggerImpl.dB(null, "[Android] advertising id unavailable : " + e);
                }
            }
        }).start();
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs before this method returns; from any other thread
        // it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static String getAppVersion(Context context) {
        try {
            // If the package lookup fails, the app version is reported as null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String getNetworkOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager is reported as null.
        return telephonyManager == null ? null : telephonyManager.getNetworkOperator();
    }

    /** The first three digits of the network operator, or null when there is none. */
    public static String getMobileCountryCode(Context context) {
        String operator = getNetworkOperator(context);
        // For example, "45005" gives "450"; strings shorter than three characters give null.
        return TextUtils.isEmpty(operator) || operator.length() < 3 ? null : operator.substring(0, 3);
    }

    /** The digits after the country code, or null when there are none. */
    public static String getMobileNetworkCode(Context context) {
        String operator = getNetworkOperator(context);
        // For example, "45005" gives "05"; an operator of exactly three characters gives null.
        return TextUtils.isEmpty(operator) || operator.length() <= 3 ? null : operator.substring(3);
    }

    /** Applies the system UI flags that Configuration.setSystemUI holds. */
    public static void setSystemUiVisibility(View decorView) {
        // Replaces the view's whole visibility value with the stored flags; it does not merge with
        // the current ones.
        decorView.setSystemUiVisibility(ConfigurationImpl.getInstance().getSystemUI());
    }
}
