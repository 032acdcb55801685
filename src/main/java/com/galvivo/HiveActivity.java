/*
 * Forwards the host activity's lifecycle events to the SDK's singleton modules (auth, purchases,
 * push, promotion, analytics, provider). The host calls each static method from its own matching
 * callback. onCreate must come first: it records the activity, hands it to HiveContext and
 * Configuration, chains a default crash handler, and registers one application-wide callback that
 * counts started activities to switch concurrent-user logging on and off. recentActivity is shared
 * static state, refreshed on create, start, restart and resume and read by the crash handler. On
 * resume and on a new intent, deep-link data or an "action" extra goes to promotion processing and
 * is removed once consumed.
 */
package com.galvivo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvivo.base.Android;
import com.galvivo.base.HiveContext;
import com.galvivo.base.HiveRemoteLoggerV2;
import com.galvivo.base.LoggerImpl;
import com.galvivo.impl.AnalyticsImpl;
import com.galvivo.impl.AuthImpl;
import com.galvivo.impl.AuthV4Impl;
import com.galvivo.impl.ConfigurationImpl;
import com.galvivo.impl.IAPImpl;
import com.galvivo.impl.IAPV4Impl;
import com.galvivo.impl.PlatformHelperImpl;
import com.galvivo.impl.PromotionImpl;
import com.galvivo.impl.ProviderImpl;
import com.galvivo.impl.PushImpl;
import com.galvivo.impl.SocialFacebookImpl;
import com.galvivo.impl.SocialHiveImpl;

public class HiveActivity {
    /**
     * Only assigned, never cleared in this class, so after pause, stop or destroy it can still
     * point at an activity that is no longer live.
     */
    private static Activity recentActivity;
    /** The application whose activity lifecycle is counted, so a recreated activity does not count it twice. */
    private static Application countedApplication;
    /** The crash handler installed by onCreate, so a recreated activity does not chain another one. */
    private static Thread.UncaughtExceptionHandler crashHandler;

    /**
     * Returns null until onCreate, onStart, onRestart or onResume has been called at least once.
     */
    public static Activity getRecentActivity() {
        return recentActivity;
    }

    /**
     * Call from the host's onCreate before the other methods here; the shared context is set
     * before push and provider are told about creation.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        recentActivity = activity;
        HiveContext.setResourceContext(activity);
        Configuration.setContext(activity);
        // The returned instance is discarded; the call is made only for what getInstance itself
        // does.
        SocialFacebookImpl.getInstance();

        PushImpl.getInstance().onCreate(activity, savedInstanceState);

        ProviderImpl.onActivityCreated(activity, savedInstanceState);

        // Keep the handler that was installed before, so this one can pass crashes on to it
        // instead of replacing it. When that is already this SDK's handler, nothing is added.
        final Thread.UncaughtExceptionHandler previousHnadler = Thread.getDefaultUncaughtExceptionHandler();
        // Example: on the first onCreate crashHandler is null, so a handler is installed around
        // whatever default was present. When the activity is recreated, the default is still
        // crashHandler, so nothing is added and crashes are not routed through this handler twice.
        // If other code has replaced the default since then, the condition is true and a new
        // handler wraps that one.
        if (crashHandler == null || previousHnadler != crashHandler) {
            // Assigning inside the call keeps crashHandler identical to the installed default,
            // which is what the check above compares against.
            Thread.setDefaultUncaughtExceptionHandler(crashHandler = new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread t, Throwable e) {
                    // Analytics gets a pause for recentActivity, the latest activity rather than
                    // the one that installed the handler, before the crash goes any further;
                    // getInstance is null-checked here only.
                    AnalyticsImpl analytics = AnalyticsImpl.getInstance();
                    if (analytics != null) {
                        analytics.onPause(recentActivity);
                    }
                
                    // Each installed handler passes on to the default that existed when it was
                    // created.
                    if (previousHnadler != null) {
                        previousHnadler.uncaughtException(t, e);
                    } else {
                        // With no earlier handler, the stack trace is printed and the process ends
                        // itself with killProcess and then System.exit.
                        e.printStackTrace();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }
            });
        }

        // onCreate only logs the deep link; promotion processing happens in onResume, which reads
        // the same intent.
        Intent intent = activity.getIntent();
        if (intent != null && intent.getDataString() != null) {
            LoggerImpl.iB("MainActivity", "onCreate::intent.getDataString : " + intent.getDataString());
        }
        // The callbacks below count started activities across the whole application, not just this
        // one, and are registered once per application.
        if (activity.getApplication() != countedApplication) {
            countedApplication = activity.getApplication();
            activity.getApplication().registerActivityLifecycleCallbacks(new HiveActivityLifecycleCallbacks());
        }
    }

    /**
     * Modules are notified before the intent is inspected, so promotion is resumed before
     * processURI runs.
     */
    public static void onResume(Activity activity) {
        recentActivity = activity;
        AnalyticsImpl.getInstance().onResume(activity);
        IAPImpl.getInstance().onResume(activity);
        IAPV4Impl.getInstance().onResume(activity);
        Android.updateAdvertisingId(activity);
        PushImpl.getInstance().onResume(activity);
        PromotionImpl.getInstance().onResume(activity);
        HiveRemoteLoggerV2.getInstance().onResume(activity);
        ProviderImpl.onActivityResumed(activity);

        // A data string takes precedence; the "action" extra is checked only when there is none.
        // Example: if processURI accepts the data, setData(null) clears it, so a second onResume
        // with the same intent skips the data string and falls through to the extra or the "no
        // value" branch.
        Intent intent = activity.getIntent();
        if (intent != null && intent.getDataString() != null) {
            LoggerImpl.iB("MainActivity", "onResume::intent.getDataString : " + intent.getDataString());
            // The URI is left on the intent when processURI returns false, so it is offered again
            // on the next resume.
            if (PromotionImpl.getInstance().processURI(intent.getDataString())){
                intent.setData(null);
            }
        } else if (intent != null && intent.getStringExtra("action") != null) {
            LoggerImpl.iB("MainActivity", "onResume::intent.getStringExtra(\"action\") :" + intent.getStringExtra("action"));
            // getExtras cannot be null here, because getStringExtra just returned a value for
            // "action".
            if (PromotionImpl.getInstance().processURI(intent.getExtras().getString("action"))) {
                intent.removeExtra("action");
            }
        } else {
            LoggerImpl.iB("MainActivity", "onResume::intent has no value");
        }
    }

    /**
     * Start is forwarded only to auth, purchase V4, provider and push.
     */
    public static void onStart(Activity activity) {
        recentActivity = activity;
        AuthImpl.getInstance().onStart(activity);
        AuthV4Impl.getInstance().onStart(activity);
        IAPV4Impl.getInstance().onStart(activity);
        ProviderImpl.onActivityStarted();
        PushImpl.getInstance().onStart(activity);
    }

    /**
     * Restart only refreshes recentActivity; no module is notified.
     */
    public static void onRestart(Activity activity) {
        recentActivity = activity;
    }

    /**
     * recentActivity is not cleared on pause, so it stays the paused activity until another one
     * resumes.
     */
    public static void onPause(Activity activity) {
        AnalyticsImpl.getInstance().onPause(activity);
        IAPImpl.getInstance().onPause(activity);
        IAPV4Impl.getInstance().onPause(activity);
        PushImpl.getInstance().onPause(activity);
    }

    public static void onStop(Activity activity) {
        AuthImpl.getInstance().onStop(activity);
        AuthV4Impl.getInstance().onStop(activity);
        ProviderImpl.onActivityStopped();
        PushImpl.getInstance().onStop(activity);
    }

    /**
     * Destroy reaches push, purchases, provider and auth V4, but not AuthImpl or analytics.
     */
    public static void onDestroy(Activity activity) {
        PushImpl.getInstance().onDestroy(activity);
        IAPImpl.getInstance().onDestroy(activity);
        IAPV4Impl.getInstance().onDestroy(activity);
        ProviderImpl.onActivityDestroyed();
        AuthV4Impl.getInstance().onDestroy(activity);
    }

    /**
     * Focus changes are accepted but nothing is done with them.
     */
    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    /**
     * Meant for the host's attachBaseContext, so resources resolve in the language that
     * ConfigurationImpl reports; the returned wrapper should be passed to super.attachBaseContext,
     * as HiveInternalActivity does.
     */
    public static ContextWrapper attachBaseContext(Context baseContext) {
        return HiveContext.wrap(baseContext, ConfigurationImpl.getInstance().getHiveLanguage());
    }

    /**
     * Handles the passed intent directly rather than activity.getIntent(), with the same
     * data-before-extra precedence as onResume; the remote logger sees it before promotion, while
     * provider and push see it afterwards, possibly with its data or "action" already removed.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        HiveRemoteLoggerV2.getInstance().onNewIntent(intent);
        if (intent != null && intent.getDataString() != null) {
            LoggerImpl.iB("MainActivity", "onNewIntent::intent.getDataString : " + intent.getDataString());
            if (PromotionImpl.getInstance().processURI(intent.getDataString())) {
                intent.setData(null);
            }
        } else if (intent != null && intent.getStringExtra("action") != null) {
            LoggerImpl.iB("MainActivity", "onNewIntent::intent.getStringExtra(\"action\") :" + intent.getStringExtra("action"));
            if (PromotionImpl.getInstance().processURI(intent.getExtras().getString("action"))) {
                intent.removeExtra("action");
            }
        } else {
            LoggerImpl.iB("MainActivity", "onNewIntent::intent has no value");
        }

        // Provider and push receive the same intent object whether or not promotion consumed it.
        ProviderImpl.onActivityNewIntent(intent);
        PushImpl.getInstance().onNewIntent(activity, intent);
    }

    /**
     * Every listed module receives every result in this fixed order whatever the requestCode;
     * ProviderImpl gets it without the activity.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AuthImpl.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        IAPImpl.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        IAPV4Impl.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        SocialHiveImpl.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        PlatformHelperImpl.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        PromotionImpl.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        ProviderImpl.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only auth, Hive social and the platform helper receive permission results.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        AuthImpl.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        SocialHiveImpl.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        PlatformHelperImpl.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Compares against the orientation in HiveContext's resource context, set in onCreate, and
     * updates HiveContext only when they differ; the promotion view is resized on every change
     * either way.
     */
    public static void onConfigurationChanged(Activity activity, android.content.res.Configuration newConfig) {
        android.content.res.Configuration configuration = HiveContext.getResourceContext().getResources().getConfiguration();
        if (configuration.orientation != newConfig.orientation) {
            HiveContext.updateOrientation(newConfig.orientation);
        }

        // Runs for any configuration change, not just orientation.
        PromotionImpl.getInstance().resizePromotionView();
    }

    /**
     * Only the provider writes into the saved state.
     */
    public static void onSaveInstanceState(Activity activity, Bundle outState){
        ProviderImpl.onActivitySaveInstanceState(outState);
    }

    /**
     * Entering or leaving multi-window mode only resizes the promotion view.
     */
    public static void onMultiWindowModeChanged(Activity activity, boolean isInMultiWindowMode, android.content.res.Configuration newConfig) {
        PromotionImpl.getInstance().resizePromotionView();
    }

    /**
     * Registered once per Application, so it sees every activity of the app, not just those that
     * call into HiveActivity.
     */
    private static class HiveActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Number of activities started and not yet stopped across the application.
         */
        private int showActivityCount = 0;

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            // Example: A starts (1, logging on), B starts (2), A stops (1), B stops (0, logging
            // off). Because Android starts the incoming activity before stopping the outgoing one,
            // switching screens inside the app never drops the count to zero.
            showActivityCount++;
            if (1 == showActivityCount) {
                AnalyticsImpl.getInstance().activateConCurrentUserLog();
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            // Reaching zero means no activity of the app is visible, so concurrent-user logging is
            // turned off until the next start.
            showActivityCount--;
            if (0 == showActivityCount) {
                AnalyticsImpl.getInstance().deactivateConcurrentUserLog();
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }
}
