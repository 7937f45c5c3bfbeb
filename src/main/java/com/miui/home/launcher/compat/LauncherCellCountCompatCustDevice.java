/*
 * Fixes this device's launcher grid and display density: columns may range from 4 to 5 with a
 * default of 5, while rows are held at exactly 6 because the minimum, maximum and default are all
 * the same.
 */
package com.miui.home.launcher.compat;

import android.content.Context;

public class LauncherCellCountCompatCustDevice extends LauncherCellCountCompatDevice {
    protected int getCellCountXDefFromDevice(Context context) {
        return 5;
    }

    protected int getCellCountXMaxFromDevice(Context context) {
        return 5;
    }

    protected int getCellCountXMinFromDevice(Context context) {
        return 4;
    }

    protected int getCellCountYDefFromDevice(Context context) {
        return 6;
    }

    protected int getCellCountYMaxFromDevice(Context context) {
        return 6;
    }

    protected int getCellCountYMinFromDevice(Context context) {
        return 6;
    }

    /**
     * Returns a constant density value that is independent of any Context, unlike the cell-count
     * getters.
     */
    protected int getDefaultDensity() {
        return 440;
    }
}
