package com.galvivo.base;

/** Base of the SDK's public data classes (Account, AuthInitResult, AuthMaintenanceInfo, Tracker). */
public class DataModel {
}
