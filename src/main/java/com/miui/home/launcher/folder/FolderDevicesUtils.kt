/*
 * Exposes DeviceLevel's lite-version flag through a static method that Java can call.
 */
package com.miui.home.launcher.folder

import com.mi.mibridge.DeviceLevel

class FolderDevicesUtils {
    companion object {
        @JvmStatic
        fun isLiteDevices(): Boolean {
            return DeviceLevel.IS_MIUI_LITE_VERSION
        }
    }
}
