/*
 * Decides whether a GestureToHome event may move the dock state machine to the desktop, returning
 * Disallow or Allow with a DesktopParam. The when branches are checked top to bottom and the first
 * match wins. A gesture is blocked while appState is current and its lifecycle is below STARTED,
 * or while global gesture is off and the recents view is showing.
 */
package com.miui.home.launcher.dock.v3.state.partial

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.miui.home.launcher.dock.v3.DockConfig
import com.miui.home.launcher.dock.v3.GestureToHome
import com.miui.home.launcher.dock.v3.dependencies.GestureTriggerMode
import com.miui.home.launcher.statechart.Result
import com.miui.home.launcher.statechart.State
import com.miui.home.recents.RecentsService

class DesktopGestureGate(
        private val appState: MainStateManagerFactoryCreateAppState,
        private val lifecycleOwner: LifecycleOwner,
        private val dockConfig: DockConfig,
        private val recentsService: RecentsService,
        private val recentState: RecentState
) : (GestureToHome, State<*, Unit>, Unit) -> Result<DesktopParam> {
    /**
     * The second DesktopParam flag is true only when leaving recentState, so a NO_GESTURE event
     * from recentState yields DesktopParam(false, true).
     */
    override fun invoke(
            event: GestureToHome,
            currentState: State<*, Unit>,
            unit: Unit
    ): Result<DesktopParam> = when {
        // appState 状态下，lifecycle 未到 STARTED 时，阻断回桌面
        currentState == appState && lifecycleOwner.lifecycle.currentState < Lifecycle.State.STARTED -> Result.Disallow()

        // 全局手势未开启且最近任务界面显示时，不能触发进 launcher 动作
        !dockConfig.enableGlobalGesture.invoke() && recentsService.isRecentViewShowing -> Result.Disallow()
        else -> Result.Allow(DesktopParam(
                // 由手势触发时才走转场动画
                event.triggerMode != GestureTriggerMode.NO_GESTURE,
                currentState == recentState))
    }
}
