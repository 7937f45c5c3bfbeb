/*
 * Cell-count configuration that fixes the column count at 4 for default, minimum and maximum, with
 * 7 rows by default; other values are inherited.
 */
package com.miui.home.launcher.compat;

import com.miui.home.common.gridconfig.LauncherCellCount;

public class LauncherCellCountCompatDeviceFold extends LauncherCellCount {
    @Override
    public int getCellCountXDef() {
        return 4;
    }

    @Override
    public int getCellCountXMax() {
        return 4;
    }

    @Override
    public int getCellCountXMin() {
        return 4;
    }

    @Override
    public int getCellCountYDef() {
        return 7;
    }
}
