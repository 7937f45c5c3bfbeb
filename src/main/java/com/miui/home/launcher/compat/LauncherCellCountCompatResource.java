/*
 * Reads the default column count straight from the config_cell_count_x integer resource.
 */
package com.miui.home.launcher.compat;

import android.content.Context;

import com.miui.home.R;

public class LauncherCellCountCompatResource extends LauncherCellCountCompat {
    @Override
    public int getCellCountXDef(Context context) {
        return context.getResources().getInteger(R.integer.config_cell_count_x);
    }
}
