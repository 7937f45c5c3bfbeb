/*
 * Moves the dock in the recents state as the user drags, sending a transaction with the new
 * vertical ratio on each move.
 */
package com.miui.home.launcher.dock.v3.state.partial

import com.miui.home.launcher.dock.v3.DockConfig
import com.miui.home.launcher.dock.v3.dependencies.TouchEvent
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.DockLayer
import com.miui.home.launcher.dock.v3.view.DockTouchMoveListener
import com.miui.home.launcher.dock.v3.view.Transaction

import io.reactivex.subjects.Subject

class RecentStateTouchMoveListener(
    private val dockConfig: DockConfig,
    private val transactionComposer: TransactionComposer,
    private val transaction: Subject<Transaction>,
) : DockTouchMoveListener {

    override fun onMoveTo(source: TouchEvent.Source, dockRatioY: Float) {
        // With enableWindowViewSwitch on, negative ratios are clamped: for example -0.3 becomes 0.
        // With it off, -0.3 is passed on unchanged.
        val ratio = if (dockConfig.enableWindowViewSwitch) dockRatioY.coerceAtLeast(0f) else dockRatioY
        val state = transactionComposer.state()
        transaction.onNext(
            transactionComposer.makeTransaction(
                ratioY = ratio,
                layer = state.dockLayer.coerceAtLeast(DockLayer.AboveLauncher()))
        )
    }

}
