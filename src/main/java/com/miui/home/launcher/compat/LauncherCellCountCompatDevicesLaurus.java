/*
 * With the screen at 320 dpi and no theme override, the parent reports 4 default columns.
 */
package com.miui.home.launcher.compat;

import android.content.Context;

public class LauncherCellCountCompatDevicesLaurus extends LauncherCellCountCompatDevice {
    @Override
    protected int getDefaultDensity() {
        return 320;
    }

    @Override
    protected int getCellCountXDefFromDevice(Context context) {
        return 4;
    }
}
