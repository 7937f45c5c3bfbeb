/*
 * Reports whether the current build's device name is on a fixed list of low-density devices.
 */
package com.miui.home.launcher.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class DensityUtils {
    private static List<String> sLowDensityDeviceList = new ArrayList<>();

    static {
        sLowDensityDeviceList.add("spark");
        sLowDensityDeviceList.add("flare");
    }

    public static boolean isLowDensityDevice() {
        // Exact, case-sensitive match of Build.DEVICE against the list.
        return sLowDensityDeviceList.contains(Build.DEVICE);
    }
}
