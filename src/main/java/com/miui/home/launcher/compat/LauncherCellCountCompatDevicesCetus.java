/*
 * Declares 440 dpi as the density at which the parent substitutes 4 default columns.
 */
package com.miui.home.launcher.compat;

import android.content.Context;

public class LauncherCellCountCompatDevicesCetus extends LauncherCellCountCompatDevice {
    @Override
    protected int getDefaultDensity() {
        return 440;
    }

    @Override
    protected int getCellCountXDefFromDevice(Context context) {
        return 4;
    }
}
