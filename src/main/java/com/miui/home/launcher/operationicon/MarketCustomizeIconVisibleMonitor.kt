/*
 * Routes launcher resume, workspace screen changes and overlay changes to exposure reporting, but
 * only while the launcher is in the NORMAL or ALL_APPS state. Only resume also triggers the
 * throttled cache refresh, and it does so in any state.
 */
package com.miui.home.launcher.operationicon

import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.LauncherState

class MarketCustomizeIconVisibleMonitor private constructor() {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MarketCustomizeIconVisibleMonitor()
        }
    }

    fun onLauncherResume(launcher: BaseLauncher) {
        MarketCustomizeIconManager.onLauncherResume()
        if (isAppExposeState(launcher)) {
            CustomizeIconEventTracker.instance.onLauncherExpose(launcher)
        }
    }

    fun onWorkspaceScreenChanged(launcher: BaseLauncher) {
        if (isAppExposeState(launcher)) {
            CustomizeIconEventTracker.instance.onLauncherExpose(launcher)
        }
    }

    fun onOverlayChanged(launcher: BaseLauncher) {
        if (isAppExposeState(launcher)) {
            CustomizeIconEventTracker.instance.onLauncherExpose(launcher)
        }
    }

    private fun isAppExposeState(launcher: BaseLauncher)
            : Boolean = launcher.isInState(LauncherState.NORMAL) || launcher.isInState(LauncherState.ALL_APPS)
}
