/*
 * Grid-width limits that allow 4 or 5 columns and default to the larger value, 5. The default row
 * count is -1.
 */
package com.miui.home.launcher.compat;

import com.miui.home.common.gridconfig.LauncherCellCount;

public class LauncherCellCountDefaultMax extends LauncherCellCount {

    @Override
    public int getCellCountXMin() {
        return 4;
    }

    @Override
    public int getCellCountXMax() {
        return 5;
    }

    @Override
    public int getCellCountXDef() {
        return 5;
    }

    @Override
    public int getCellCountYDef() {
        return -1;
    }
}
