/*
 * Gives the big folder icon height from DeviceConfig's widget size spec for the available area, or
 * 0 when context is null.
 */
package com.miui.home.launcher.folder

import android.content.Context
import com.miui.home.launcher.DeviceConfig

class BigFolderConfig {
    companion object {
        fun bigFolderIconHeight(context: Context?, availableWidth: Int, availableHeight: Int): Int {
            return context?.let { DeviceConfig.getMiuiWidgetSizeSpec(availableWidth, availableHeight, true).toInt() } ?: 0
        }
    }
}
