/*
 * Holds shared constants: a logging tag and the SDK version string.
 */
package com.galvivo;

public class Const {

	public static final String TAG = "HIVE";

    /**
     * Configuration.getHiveSDKVersion returns this value directly.
     */
    public static final String HIVE_SDK_VERSION = "4.14.4";
}
