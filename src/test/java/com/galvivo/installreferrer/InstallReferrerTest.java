/*
 * Checks that an install referrer, whether from the INSTALL_REFERRER broadcast or from the Play
 * Store's referrer service, ends up stored in Property and posted to /auth/referrer. Both paths
 * start ReferrerService, which referrerServiceSends finds among the services the host application
 * started and runs by hand, since Robolectric does not run started services itself.
 */
package com.galvivo.installreferrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.galvivo.SdkTestCase;
import com.galvivo.base.Property;
import com.galvivo.impl.AnalyticsImpl;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/** The install referrer, from the INSTALL_REFERRER broadcast or the Play referrer to the stand-in. */
public class InstallReferrerTest extends SdkTestCase {

    /** Runs the ReferrerService that was started and checks that the referrer is stored and sent. */
    private void referrerServiceSends(String referrer) throws Exception {
        // Runs the main looper so the receiver and any posted work have started the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = null;
        // If the service was started more than once, the last intent is kept.
        for (Intent intent : shadowOf(host.getApplication()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(ReferrerService.class.getName())) {
                started = intent;
            }
        }
        assertNotNull(started);
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(ReferrerService.class, started).create().startCommand(0, 1);
        // The sent flag is stored as the string true once the referrer has gone out.
        await(() -> "true".equals(Property.getInstance().getValue("auth.is_sent_referrer")));
        assertEquals(referrer, Property.getInstance().getValue("auth.referrer"));
        assertEquals(referrer, backend.received("/auth/referrer").get(0).json().getString("referrer"));
    }

    @Test
    public void broadcastReferrerIsStoredAndSent() throws Exception {
        host.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=broadcast"));
        referrerServiceSends("utm_source=broadcast");
    }

    @Test
    public void playReferrerOfAFirstInstallIsStoredAndSent() throws Exception {
        // A Play Store with the install referrer service.
        ShadowPackageManager packageManager = shadowOf(host.getPackageManager());
        // A Play Store package, its referrer service registered under the bind action, and a
        // binding that returns the stub below.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.versionCode = 80837300;
        packageManager.installPackage(playStore);
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(host.getApplication()).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", "utm_source=play");
                return details;
            }
        });

        // Initializing analytics is what starts the referrer query on this path; no broadcast is
        // sent.
        AnalyticsImpl.getInstance().initialize();
        referrerServiceSends("utm_source=play");
    }
}
