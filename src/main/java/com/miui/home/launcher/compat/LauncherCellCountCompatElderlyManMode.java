/*
 * Gives the elderly mode a fixed grid width: the minimum, maximum and default column counts are
 * all 3. The default row count is -1. One shared instance is reached through getInstance().
 */
package com.miui.home.launcher.compat;

import com.miui.home.common.gridconfig.LauncherCellCount;

public class LauncherCellCountCompatElderlyManMode extends LauncherCellCount {

    private LauncherCellCountCompatElderlyManMode(){
    }

    public static LauncherCellCountCompatElderlyManMode getInstance() {
        return LauncherCellCountCompatElderlyManModeInstance.INSTANCE;
    }

    @Override
    public int getCellCountXMin() {
        return 3;
    }

    @Override
    public int getCellCountXMax() {
        return 3;
    }

    @Override
    public int getCellCountXDef() {
        return 3;
    }

    @Override
    public int getCellCountYDef() {
        return -1;
    }

    /**
     * The holder class builds INSTANCE on first use of getInstance(), and the JVM's class
     * initialization builds it once per class loader. The private constructor blocks other
     * instances.
     */
    private static class LauncherCellCountCompatElderlyManModeInstance {
        private static final LauncherCellCountCompatElderlyManMode INSTANCE = new LauncherCellCountCompatElderlyManMode();
    }

}
