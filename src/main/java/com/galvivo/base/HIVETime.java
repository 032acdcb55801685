package com.galvivo.base;

import java.util.Date;

/** The SDK's clock: the current time, and the same as a timestamp date. */
public class HIVETime {

    public static Date HIVEGetHIVETime() {
        return new Date();
    }

    public static Date HIVEGetHIVETimeTimestamp() {
        return new Date(System.currentTimeMillis());
    }
}
