/*
 * Defines power resource ids as single-bit flags from 1 (bit 0) to 32 (bit 5), so several combine
 * in one int with OR and are tested with AND.
 */
package com.miui.whetstone.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PowerResources {

    /**
     * Source retention means this annotation exists only at compile time and is absent from
     * compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResourceIds {
    }

    public static final int RESOURCE_ID_AUDIO = 1 << 0;
    /**
     * Alarm
     */
    public static final int RESOURCE_ID_ALARM = 1 << 1;
    public static final int RESOURCE_ID_DEVICE_IDLE = 1 << 2;
    /**
     * GPS
     */
    public static final int RESOURCE_ID_GPS = 1 << 3;
    public static final int RESOURCE_ID_INTERACTIVE = 1 << 4;
    public static final int RESOURCE_ID_FOCUS_WINDOW = 1 << 5;
}
