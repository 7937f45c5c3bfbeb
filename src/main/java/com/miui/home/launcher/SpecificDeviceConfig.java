package com.miui.home.launcher;

import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.common.utils.DeviceTypeUtils;

/**
 * Device traits that change how the launcher manages its own process.
 */
public class SpecificDeviceConfig {
    /** A tablet, or another big-screen device, that counts as low on memory. */
    public static boolean isBigScreenLowMemory() {
        return (DeviceTypeUtils.isPadDevice() || DeviceConfig.IS_FOLD_DEVICE) && DeviceLevelUtils.isLowMemoryDevices();
    }
}
