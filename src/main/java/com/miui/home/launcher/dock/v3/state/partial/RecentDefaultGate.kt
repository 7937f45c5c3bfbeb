/*
 * Gates GestureToRecent events for the recents transition. It blocks only while appState is
 * current and its lifecycle is below STARTED.
 */
package com.miui.home.launcher.dock.v3.state.partial

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.miui.home.launcher.dock.v3.GestureToRecent
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.statechart.Result
import com.miui.home.launcher.statechart.State

class RecentDefaultGate(
        private val appState: MainStateManagerFactoryCreateAppState,
        private val lifecycleOwner: LifecycleOwner,
        private val transactionComposer: TransactionComposer
) : (GestureToRecent, State<*, Unit>, Unit) -> Result<RecentParam> {
    override fun invoke(
            gestureToRecent: GestureToRecent,
            currentState: State<*, Unit>,
            unit: Unit
    ): Result<RecentParam> = when {
        // When allowed, RecentParam.Default carries a snapshot of the composer state taken at gate
        // time, together with a fixed true flag.
        currentState == appState &&
                lifecycleOwner.lifecycle.currentState < Lifecycle.State.STARTED -> Result.Disallow()
        else -> Result.Allow(RecentParam.Default(transactionComposer.state(), true))
    }
}
