package com.galvivo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galvivo.base.Property;
import com.galvivo.example.ExampleHostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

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
        // hive_config.xml must be read before the stand-in sets the current zone's server address.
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

    /** Signs a player in as a game does: AuthV4 with QQ, whose stand-in login screen the user answers. */
    protected AuthV4.PlayerInfo signInPlayer(String user) throws InterruptedException {
        signOutPlayer();
        AuthV4.PlayerInfo[] player = {null};
        AuthV4.signIn(AuthV4.ProviderType.QQ, (result, info) -> player[0] = info);
        await(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).callOnActivityResult(login.requestCode, Activity.RESULT_OK, new Intent().putExtra("userName", user));
        await(() -> player[0] != null);
        shadowOf(host).clearNextStartedActivities();
        return player[0];
    }

    protected void signOutPlayer() throws InterruptedException {
        boolean[] done = {false};
        AuthV4.signOut(result -> done[0] = true);
        await(() -> done[0]);
    }

    /** The first WebView in a view tree, as a page's redirect is driven on it. */
    protected static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts the SDK's next HiveInternalActivity, as Android would, and waits for its dialog. */
    protected ActivityController<HiveInternalActivity> internal(String action) throws Exception {
        ActivityController<HiveInternalActivity> controller = start(action);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return controller;
    }

    protected ActivityController<HiveInternalActivity> start(String action) throws Exception {
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return Robolectric.buildActivity(HiveInternalActivity.class, intent).setup();
    }

    /** The page of the latest dialog sends its web view to url. */
    protected static boolean redirect(String url) {
        WebView webView = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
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
