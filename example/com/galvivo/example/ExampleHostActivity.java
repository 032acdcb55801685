/*
 * Forwards every Activity lifecycle, result and configuration callback to the matching static hook
 * on HiveActivity, the way a game's main Activity hosts the SDK. Each hook runs after the matching
 * super call, so the framework has finished its own work when the SDK sees the event. Every hook
 * is passed this Activity as the host. attachBaseContext is the exception: it swaps the base
 * context before the framework stores it, so the Activity's resources and configuration come from
 * whatever context HiveActivity returns.
 */
package com.galvivo.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galvivo.HiveActivity;

/** The example host game: an Activity that forwards its lifecycle to HiveActivity, as a game does. */
public class ExampleHostActivity extends Activity {

    @Override
    protected void attachBaseContext(Context baseContext) {
        // The wrapped context has to reach super here, because a ContextWrapper accepts its base
        // context only once and a later swap is not possible.
        super.attachBaseContext(HiveActivity.attachBaseContext(baseContext));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the window exists and any saved state has been restored
        // when the SDK sees the Activity.
        HiveActivity.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        HiveActivity.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        HiveActivity.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HiveActivity.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HiveActivity.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        HiveActivity.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HiveActivity.onDestroy(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        HiveActivity.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HiveActivity.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is forwarded, the host's own included, so results of Activities the
        // SDK started reach it without any filtering here.
        HiveActivity.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HiveActivity.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HiveActivity.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super, so anything the SDK writes goes into the same Bundle the framework has
        // already filled.
        HiveActivity.onSaveInstanceState(this, outState);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // This is the two-argument overload that Android passes with the new Configuration.
        HiveActivity.onMultiWindowModeChanged(this, isInMultiWindowMode, newConfig);
    }
}
