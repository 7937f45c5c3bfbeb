package com.mi.mibridge;

/**
 * Stand-in for the OS's device-tier bridge (not served): RAM and the lite-build flag come from the
 * OS stand-in; the platform publishes no performance tier, so every tier query answers UNKNOWN.
 */
public class DeviceLevel {
    public static final int UNKNOWN = -1;
    public static final int LOW = 1;
    public static final int MIDDLE = 2;
    public static final int HIGH = 3;
    public static final int TOTAL_RAM = miui.util.DeviceLevel.TOTAL_RAM;
    public static final boolean IS_MIUI_LITE_VERSION = miui.util.DeviceLevel.IS_MIUI_LITE_VERSION;

    private DeviceLevel() {
    }

    /** The device's tier for the given kind (CPU, GPU …): unknown here. */
    public static int getDeviceLevel(int type) {
        return UNKNOWN;
    }
}
