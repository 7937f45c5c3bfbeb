/*
 * Classifies device performance from two miuix DeviceUtils levels, each read once when the class
 * loads.
 */
package com.miui.home.search;

import android.util.Log;

import miuix.device.DeviceUtils;

public class DeviceLevelUtils {
    //对应folme体系，5.0的灵动动效分级
    public static int sDeviceLevelFromFolmeVersion5 = DeviceUtils.getComputilityLevel();
    //原生设备基础性能分档
    public static int sCpuLevel = DeviceUtils.getDeviceLevel(DeviceUtils.DEV_STANDARD_VERSION, DeviceUtils.TYPE_CPU);

    public static boolean isAdvanceDevice() {
        // A computility level of -1 falls back to the CPU level. Otherwise only levels 4, 5 and 6
        // count: 5 gives true, and 3 gives false even when the CPU level is 2.
        if (sDeviceLevelFromFolmeVersion5 == -1) {
            return isHighLevelDevice();
        }
        return sDeviceLevelFromFolmeVersion5 == 6
                || sDeviceLevelFromFolmeVersion5 == 5
                || sDeviceLevelFromFolmeVersion5 == 4;
    }

    public static boolean isHighLevelDevice() {
        // Only a CPU level of exactly 2 counts as high.
        boolean isHighLevelDevice = sCpuLevel == 2;
        Log.d("DeviceLevelUtils", "isHighLevelDevice:" + isHighLevelDevice + " sCpuLevel:" + sCpuLevel);
        return isHighLevelDevice;
    }
}
