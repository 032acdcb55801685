package com.galvivo;

/**
 * Host for the Hive membership login web view (action "AuthV4WebViewDialogHiveLogin"): handles its
 * action as HiveInternalActivity does.
 */
public class HiveInternalNonClearActivity extends HiveInternalActivity {
}
