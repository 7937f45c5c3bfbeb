/*
 * Gates GestureHolding events that lead to recents, returning Disallow or RecentParam.Gesture
 * built from the composer's current state.
 */
package com.miui.home.launcher.dock.v3.state.partial

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.miui.home.launcher.dock.v3.GestureHolding
import com.miui.home.launcher.dock.v3.dependencies.WorkspaceStatusService
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.statechart.Result
import com.miui.home.launcher.statechart.State

class RecentGestureGate(
        private val appState: MainStateManagerFactoryCreateAppState,
        private val lifecycleOwner: LifecycleOwner,
        private val workspaceStatusService: WorkspaceStatusService,
        private val transactionComposer: TransactionComposer
) : (GestureHolding, State<*, Unit>, Unit) -> Result<RecentParam> {
    override fun invoke(
            gestureHolding: GestureHolding,
            currentState: State<*, Unit>,
            unit: Unit
    ): Result<RecentParam> = when {
        // && binds tighter than ||, so a positive overlayScrollProgress blocks in any state. For
        // example, progress 0.3 gives Disallow even outside appState. The Allow flag is true only
        // when the gesture starts from appState.
        currentState == appState && lifecycleOwner.lifecycle.currentState < Lifecycle.State.STARTED ||
                workspaceStatusService.overlayScrollProgress > 0 ->
            Result.Disallow()
        else -> Result.Allow(RecentParam.Gesture(transactionComposer.state(), currentState == appState))
    }
}
