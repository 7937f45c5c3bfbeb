/*
 * Reads the device's multi-display form factor once, when the class loads, from a system property.
 * Every query is then answered from that cached type.
 */
package miui.util;

import android.os.SystemProperties;

public final class MiuiMultiDisplayTypeInfo {
    public static final int DEVICE_PHONE_TYPE = 1;
    public static final int DEVICE_REAR_PHONE_TYPE = 2;
    public static final int DEVICE_FOLD_INSIDE_TYPE = 3;
    public static final int DEVICE_FLIP_TYPE = 4;
    public static final int DEVICE_FOLD_OUTSIDE_TYPE = 5;
    private static final int sDeviceStateInfo;
    private static final int sDeviceType;
    static {
        sDeviceStateInfo = SystemProperties.getInt("persist.sys.multi_display_type", DEVICE_PHONE_TYPE);
        // Only the low byte holds the type and higher bits are dropped, so a property value of
        // 0x105 yields 5, DEVICE_FOLD_OUTSIDE_TYPE. A missing property gives DEVICE_PHONE_TYPE.
        sDeviceType = sDeviceStateInfo & 0xFF;
    }

    public static int getDeviceType() {
        return sDeviceType;
    }

    public static boolean isFoldDeviceInside() {
        return sDeviceType == DEVICE_FOLD_INSIDE_TYPE;
    }

    public static boolean isFoldDeviceOutside() {
        return sDeviceType == DEVICE_FOLD_OUTSIDE_TYPE;
    }

    /**
     * True for both inside (3) and outside (5) folds.
     */
    public static boolean isFoldDevice() {
        return sDeviceType == DEVICE_FOLD_INSIDE_TYPE || sDeviceType == DEVICE_FOLD_OUTSIDE_TYPE;
    }

    public static boolean isRearDevice() {
        return sDeviceType == DEVICE_REAR_PHONE_TYPE;
    }

    public static boolean isFlipDevice() {
        return sDeviceType == DEVICE_FLIP_TYPE;
    }
}
