/*
 * Picks the default column count for a specific device. The device's fixed value applies only when
 * the screen runs at the density the subclass declares and the theme does not override
 * config_cell_count_x. Otherwise it falls back to the resource value from
 * LauncherCellCountCompatResource. Subclasses supply only the density and the fixed count.
 */
package com.miui.home.launcher.compat;

import android.content.Context;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;

public abstract class LauncherCellCountCompatDevice extends LauncherCellCountCompatResource {

    protected abstract int getDefaultDensity();
    protected abstract int getCellCountXDefFromDevice(Context context);

    @Override
    public final int getCellCountXDef(Context context) {
        if (shouldUseDeviceValue(context, R.integer.config_cell_count_x)) {
            return getCellCountXDefFromDevice(context);
        } else {
            return super.getCellCountXDef(context);
        }
    }

    private boolean shouldUseDeviceValue(Context context, int id) {
        // Example: a subclass returning 480 reports its own count at 480 dpi with no theme entry,
        // but the resource count at 440 dpi or when the theme sets the key.
        return context.getResources().getConfiguration().densityDpi == getDefaultDensity()
               && !DeviceConfig.getThemeValues().mIntegers.containsKey(id);
    }
}
