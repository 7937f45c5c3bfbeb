/*
 * Classifies the device once at class load as pad, foldable or phone, and answers type queries
 * from that cached value.
 */
package com.miui.home.common.utils;

import com.miui.launcher.utils.SystemProperties;

import miui.os.Build;

public class DeviceTypeUtils {
    public static final DeviceType DEVICE = getDeviceType();
    public static final boolean IS_FOLD_DEVICE = DEVICE == DeviceType.FOLDABLE_DEVICE;
    /**
     * Digest of Build.DEVICE; that one device is reported as special and excluded from
     * isFoldDevice.
     */
    private static boolean sIsSpecialFDevice = "1c0e9b21d085b736a5ae566134f34153".equals(Md5Utils.getMd5(Build.DEVICE.getBytes()));

    /**
     * The tablet flag wins over the display-type property, so a tablet whose property is 2 is
     * still PAD.
     */
    public static DeviceType getDeviceType() {
        if (Build.IS_TABLET) {
            return DeviceType.PAD;
        } else if (SystemProperties.getInt("persist.sys.muiltdisplay_type", 0) == 2) {
            return DeviceType.FOLDABLE_DEVICE;
        } else {
            return DeviceType.PHONE;
        }
    }

    public static boolean isPhone() {
        return DEVICE == DeviceType.PHONE;
    }

    public static boolean isPadDevice() {
        return Build.IS_TABLET;
    }

    public static boolean isSpecialDevice() {
        return sIsSpecialFDevice;
    }

    public static boolean isFoldDevice() {
        return IS_FOLD_DEVICE && !isSpecialDevice();
    }
}
