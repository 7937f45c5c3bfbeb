/*
 * Reports stack layout support: true only when neither fold device flag is set and the computility
 * level is at least 5.
 */
package com.miui.home.recents.util

import com.miui.home.common.device.DeviceConfigs
import miuix.device.DeviceUtils

object RecentsLayoutUtil {
    fun isSupportStackLayout(): Boolean {
        return !DeviceConfigs.IS_FOLD_DEVICE2 && !DeviceConfigs.IS_FOLD_DEVICE3 && DeviceUtils.getComputilityLevel() >= 5
    }
}
