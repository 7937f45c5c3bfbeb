/*
 * Checks, while in appState, whether the lifecycle reached RESUMED and if so forces appState out
 * by sending LauncherStart. While the recents view is showing, it re-posts itself on
 * appState.handler every 1000 ms instead of deciding. When recents is hidden and the state is not
 * RESUMED, it ends without re-posting.
 */
package com.miui.home.launcher.dock.v3.state.partial

import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.miui.home.launcher.dock.v3.LauncherStart
import com.miui.home.recents.RecentsService

class VerifyLifecycleStateTask(
        private val recentsService: RecentsService,
        private val appState: MainStateManagerFactoryCreateAppState,
        private val lifecycleOwner: LifecycleOwner
) : Runnable {

    override fun run() {
        if (recentsService.isRecentViewShowing) {
            // 最近任务界面显示时，稍后再检查
            appState.handler.postDelayed(this, 1000)
        } else if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.RESUMED) {
            // 强制退出 appState
            Log.w("Dock_MainStateManager", "resumed state in appState, force exit appState")
            val launcherStart = LauncherStart()
            appState.sendEvent(launcherStart)
        }
    }
}
