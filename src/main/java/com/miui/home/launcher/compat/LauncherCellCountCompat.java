/*
 * Lazily creates one process-wide LauncherCellCount, choosing its implementation once by build
 * flags and device type; every later call returns that same object.
 */
package com.miui.home.launcher.compat;

import android.util.Log;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.gridconfig.LauncherCellCount;
import com.miui.home.common.utils.DeviceTypeUtils;

public abstract class LauncherCellCountCompat extends LauncherCellCount {

    private static volatile LauncherCellCount sInstance;
    private static final Object sInstanceLock = new Object();

    public static LauncherCellCount getInstance() {
        // The check and the creation both happen under the lock, so concurrent first calls build
        // only one instance.
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                // Either build flag takes priority over the fold check, and all other devices get
                // the Min variant.
                if (DeviceConfigs.IS_SB_BUILD || DeviceConfigs.IS_KDDI_BUILD) {
                    sInstance = new LauncherCellCountDefaultMax();
                } else if(DeviceTypeUtils.isFoldDevice()) {
                    sInstance = new LauncherCellCountCompatDeviceFold();
                } else {
                    sInstance = new LauncherCellCountDefaultMin();
                }

                Log.e("Launcher.CellCount", "new compat:" + sInstance.getClass().getName());
            }
            return sInstance;
        }
    }
}
