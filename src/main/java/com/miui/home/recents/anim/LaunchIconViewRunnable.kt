/*
 * Performs a deferred icon launch: reports the clicked intent, tag and view to the manager as an
 * activity start, then moves the manager into its app state.
 */
package com.miui.home.recents.anim

import com.miui.home.common.MiuiHomeLog
import com.miui.home.recents.event.IconClickEventInfo

class LaunchIconViewRunnable(
    private val info: IconClickEventInfo,
    private val manager: StateManager,
) : Runnable {
    override fun run() {
        MiuiHomeLog.debug(
            "AnimStateManager",
            "launchIconView launchIconRunnable run, view=" + info.view
        )
        manager.onLauncherStartActivity(info.intent, info.tag, info.view)
        manager.gotoState(manager.appState)
    }
}
