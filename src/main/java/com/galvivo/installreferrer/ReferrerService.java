/*
 * Stores an install-referrer string and reports it to the server on a background worker thread. On
 * Android O and later, onCreate posts a minimal foreground notification. onHandleIntent saves the
 * referrer into Property under "auth.referrer" and then calls SendToReferrer, which sets
 * "auth.is_sent_referrer" to "true" once the server answers with errno 0.
 */
package com.galvivo.installreferrer;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.galvivo.ResultAPI;
import com.galvivo.base.HttpClient;
import com.galvivo.base.Property;
import com.galvivo.impl.auth.Provision;

public class ReferrerService extends IntentService {

    public ReferrerService() {
        // The name only labels the worker thread that runs onHandleIntent.
        super("HiveReferrerService");
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public ReferrerService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // IMPORTANCE_NONE is the lowest importance a channel can have, which keeps the
            // required notification as unobtrusive as possible.
            NotificationChannel defaultNotificationChannel = new NotificationChannel("HIVE_SERVICE",
                    "HIVE_SERVICE", NotificationManager.IMPORTANCE_NONE);
            notificationManager.createNotificationChannel(defaultNotificationChannel);

            Context context = getApplicationContext();
            Resources resources = context.getResources();
            // The small icon comes from a chain of fallbacks: a drawable named
            // ic_c2s_notification_small_icon, then ic_stat_ic_notification, then the app's own
            // icon, and finally the platform default when the app declares none. getIdentifier
            // returns 0 when a name is not found.
            int iconResId = resources.getIdentifier("ic_c2s_notification_small_icon", "drawable", context.getPackageName());
            if (iconResId == 0) {
                iconResId = resources.getIdentifier("ic_stat_ic_notification", "drawable", context.getPackageName());
            }
            if (iconResId == 0) {
                if (context.getApplicationInfo().icon == 0) {
                    iconResId = android.R.drawable.sym_def_app_icon;
                } else {
                    iconResId = context.getApplicationInfo().icon;
                }
            }

            Notification notification = new NotificationCompat.Builder(this, "HIVE_SERVICE")
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setAutoCancel(true)
                    .setSmallIcon(iconResId)
                    .build();

            // This must be called soon after startForegroundService. The notification ID is the
            // hash of the class's simple name, so it is the same on every start.
            startForeground(ReferrerService.this.getClass().getSimpleName().hashCode(), notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("Hive", "ReferrerService onHandleIntent");

        String referrerData = intent.getStringExtra("referrer");
        // Intents without a referrer are dropped without storing or sending anything.
        if (TextUtils.isEmpty(referrerData)) {
            Log.w("Hive", "ReferrerService - referrer is empty");
            return;
        }

        Context context = getApplicationContext();
        // The service may start in a process where Property has not been loaded yet, so it is
        // loaded before the value is set.
        if (!Property.getInstance().isLoaded()) {
            Property.getInstance().loadProperties(context);
        }
        Property.getInstance().setValue("auth.referrer", referrerData);

        // When autosave is off, the value is written explicitly so that it is persisted before the
        // network request.
        if (!Property.getInstance().isAutosave()) {
            Property.getInstance().writeProperties(context);
        }

        SendToReferrer(context);
    }

    /**
     * Public and static, so it can be called without this service running. A failed request or a
     * nonzero errno is only logged and leaves the sent flag unset.
     */
    public static void SendToReferrer(final Context context) {
        Log.i("Hive", "request Send Referrer");
        Provision.getInstance().referrer(new HttpClient.HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI resultAPI, HttpClient.HttpClientResponse httpClientResponse) {
                if (resultAPI.isSuccess()) {

                    Provision.ResponseReferrer responseReferrer = new Provision.ResponseReferrer(httpClientResponse.content);
                    if (responseReferrer.errno == 0) {
                        if (!Property.getInstance().isLoaded()) {
                            Property.getInstance().loadProperties(context);
                        }
                        Property.getInstance().setValue("auth.is_sent_referrer", "true");
                        if (!Property.getInstance().isAutosave()) {
                            Property.getInstance().writeProperties(context);
                        }
                        Log.i("Hive", "Send Referrer success");
                    } else {
                        Log.w("Hive", "Send Referrer failed : " + responseReferrer.error);
                    }
                } else {
                    Log.w("Hive", "Send Referrer failed : " + resultAPI.toString());
                }
            }
        });
    }
}
