package com.galvivo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvivo.base.Property;
import com.galvivo.example.ExampleHostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

/** Starts the back-end stand-in and the example host game, as a game starts the SDK. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected BackendStandIn backend;
    protected ActivityController<ExampleHostActivity> hostController;
    protected ExampleHostActivity host;

    @Before
    public void startHost() throws Exception {
        // Lets the first test of a run read hive_config.xml before the server setting is changed.
        Configuration.setContext(RuntimeEnvironment.getApplication());
        backend = BackendStandIn.start();
        hostController = Robolectric.buildActivity(ExampleHostActivity.class).setup();
        host = hostController.get();
        // The shared store is static: start each test from this run's empty app storage.
        Property.getInstance().loadProperties(host);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
