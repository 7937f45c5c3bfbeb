/*
 * At exactly 480 dpi and with no theme override, the parent returns 4 default columns.
 */
package com.miui.home.launcher.compat;

import android.content.Context;

public class LauncherCellCountCompatDeviceLotus extends LauncherCellCountCompatDevice {
    @Override
    protected int getDefaultDensity() {
        return 480;
    }

    @Override
    protected int getCellCountXDefFromDevice(Context context) {
        return 4;
    }
}
