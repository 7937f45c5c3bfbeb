/*
 * Chooses the default column count from one of two integer resources. When the theme map contains
 * config_cell_count_x, that resource is read. Otherwise config_cell_count_x_max is returned, so
 * the grid defaults to the larger value.
 */
package com.miui.home.launcher.compat;

import android.content.Context;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;

public class LauncherCellCountCompatJP extends LauncherCellCountCompatResource {
    @Override
    public int getCellCountXDef(Context context) {
        return isValuesOverrideByTheme(R.integer.config_cell_count_x) ?
                context.getResources().getInteger(R.integer.config_cell_count_x) :
                context.getResources().getInteger(R.integer.config_cell_count_x_max);
    }

    private boolean isValuesOverrideByTheme(int id) {
        return DeviceConfig.getThemeValues().mIntegers.containsKey(id);
    }
}
