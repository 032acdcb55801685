package com.galvivo;

import android.app.Activity;

/**
 * Host for the Hive membership login web view (action "AuthV4WebViewDialogHiveLogin").
 */
public class HiveInternalNonClearActivity extends Activity {
}
