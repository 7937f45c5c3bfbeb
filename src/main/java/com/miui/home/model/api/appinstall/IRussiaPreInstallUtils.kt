/*
 * Hooks for preinstalled-app entries: removal by deep link, reporting removal with network data,
 * and binding an added shortcut; assign instance first.
 */
package com.miui.home.model.api.appinstall

import com.miui.home.data.IShortcutInfo

interface IRussiaPreInstallUtils {
    fun onAppInfoRemoved(deepLink: String?)
    fun notifyRemoveFromLauncher(deepLink: String?, networkData: String?)
    fun onBindAddedShortcut(shortcutInfo: IShortcutInfo)

    companion object {
        lateinit var instance: IRussiaPreInstallUtils
    }
}
