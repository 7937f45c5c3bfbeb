/*
 * Decides whether a widget, identified by its component name, counts as affected by a package
 * removal. The decision uses ChinaMobileWidgetProviderHelper's mapping. For example, if the name
 * maps to com.aicd.client, removing com.aicd.client matches at once. Removing the com.greenpoint
 * package matches only when com.aicd.client is no longer installed.
 */
package com.miui.home.launcher

import android.util.Log

import com.miui.home.common.device.DeviceConfigs

object ChinaMobileWidgetUtil {
    fun isMatchedChinaMobileWidget(
        widgetComponentName: String,
        removedPackageName: String
    ): Boolean {
        // Unmapped widgets, and devices where isChinaMobileDevice is false, never match.
        if (!DeviceConfigs.isChinaMobileDevice()) return false
        val aicdPackageName =
            ChinaMobileWidgetProviderHelper.chinaMobileWidgetMap[widgetComponentName] ?: return false

        if (removedPackageName == aicdPackageName) {
            Log.i(
                "ChinaMobileWidgetUtil",
                "isMatchedChinaMobileWidget matched = true, widgetComponentName = $widgetComponentName, removedPackageName = $removedPackageName"
            )
            return true
        }
        // Removing the CMCC app matches when the mapped package is no longer installed
        if ("com.greenpoint.android.mc10086.activity" == removedPackageName) {
            val isInstalled = AppInstallHelper.isAppInstalled(aicdPackageName)
            val isUninstalled = !isInstalled
            // The provider is also told about the missing package before the result is returned.
            if (!isInstalled) {
                ChinaMobileWidgetProviderHelper.notifyChinaMobileWidgetAppUninstalled(
                    aicdPackageName
                )
            }
            Log.i(
                "ChinaMobileWidgetUtil",
                "isMatchedChinaMobileWidget from cmcc, uninstalled = $isUninstalled, widgetComponentName = $widgetComponentName, removedPackageName = $removedPackageName"
            )
            return isUninstalled
        }
        return false
    }
}
