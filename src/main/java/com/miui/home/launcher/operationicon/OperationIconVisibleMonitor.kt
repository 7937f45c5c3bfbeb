/*
 * Routes launcher lifecycle events to operation-icon tracking and refreshing. Resume, workspace
 * screen changes and overlay changes report an exposure to OperationIconEventTracker only while
 * the launcher is in NORMAL or ALL_APPS state. Stopping triggers the throttled
 * OperationIconRefresher refresh, unless the launcher is in editing mode.
 */
package com.miui.home.launcher.operationicon

import com.miui.home.launcher.Application
import com.miui.home.launcher.Launcher
import com.miui.home.launcher.LauncherState

class OperationIconVisibleMonitor private constructor() {
    fun onLauncherResume(launcher: Launcher) {
        if(isAppExposeState(launcher)) {
            OperationIconEventTracker.instance.onLauncherExpose(launcher)
        }
    }

    fun onLauncherStop(launcher: Launcher) {
        // No refresh is started while the launcher is being edited.
        if(launcher.isInEditing) {
            return
        }

        val launcherModel = Application.getInstance().model
        // Without a loaded model there is nothing to reload, so the refresh is skipped.
        if(launcherModel != null){
            OperationIconRefresher.instance.refreshIcon(launcherModel)
        }
    }

    fun onWorkspaceScreenChanged(launcher: Launcher) {
        if(isAppExposeState(launcher)) {
            OperationIconEventTracker.instance.onLauncherExpose(launcher)
        }
    }

    fun onOverlayChanged(launcher: Launcher) {
        if(isAppExposeState(launcher)) {
            OperationIconEventTracker.instance.onLauncherExpose(launcher)
        }
    }

    private fun isAppExposeState(launcher: Launcher) : Boolean {
        // Only these two states count as the user seeing app icons.
        return launcher.isInState(LauncherState.NORMAL) || launcher.isInState(LauncherState.ALL_APPS)
    }

    companion object {
        val instance: OperationIconVisibleMonitor by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            OperationIconVisibleMonitor()
        }
    }
}
