/*
 * Runs the manager's pending launchIconRunnable, if any, then clears it so a later callback cannot
 * run the same launch again.
 */
package com.miui.home.recents.anim

import com.miui.home.common.MiuiHomeLog

class LaunchIconViewCallbackRunnable(
    private val manager: StateManager,
) : Runnable {
    override fun run() {
        MiuiHomeLog.debug(
            "AnimStateManager",
            "launchIconView callback, current= " + manager.windowElement?.launcherTargetView
        )
        manager.launchIconRunnable?.run()
        manager.launchIconRunnable = null
    }
}
