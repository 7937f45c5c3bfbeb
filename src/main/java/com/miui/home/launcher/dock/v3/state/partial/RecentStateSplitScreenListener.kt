/*
 * Reacts to split-screen callbacks in the recents state by pushing dock transactions. It reads
 * RecentState's param and task-menu flag to decide whether to act.
 */
package com.miui.home.launcher.dock.v3.state.partial

import android.util.Log

import com.miui.home.launcher.dock.v3.dependencies.SoscSplitScreenListenerWrapper
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.DockLayer
import com.miui.home.launcher.dock.v3.view.Transaction

import io.reactivex.subjects.Subject

class RecentStateSplitScreenListener(
    private val transaction: Subject<Transaction>,
    private val transactionComposer: TransactionComposer,
    private val recentState: RecentState,
) : SoscSplitScreenListenerWrapper {

    override fun setSplitScreenResizing(isResizing: Boolean) {
        // A param that is not RecentParam.Default, or is null, gives null here, so the showDock
        // check is skipped and only hierarchy decides.
        val recentParam = recentState.param as? RecentParam.Default
        if (recentParam != null && !recentParam.showDock) return
        // The dock is raised to AboveLauncher only when resizing starts and the current layer's
        // hierarchy is exactly 2. The end of a resize does nothing.
        if (isResizing && transactionComposer.state().dockLayer.hierarchy == 2) {
            transaction.onNext(
                transactionComposer.layerTo(DockLayer.AboveLauncher(), true, false)
            )
        }
    }

    override fun onDockShowBySoscState() {
        val recentParam = recentState.param as? RecentParam.Default
        // Skips when a Default param has showDock false or the task menu is showing; otherwise the
        // dock is shown at ratioY 0.
        if ((recentParam != null && !recentParam.showDock) ||
            recentState.isTaskMenuShowing
            ) {
            Log.i("Dock_MainStateManager", "recentState onDockShowBySoscState: skip (task menu showing or showDock=false)")
            return
        }
        transaction.onNext(transactionComposer.makeTransaction(ratioY = 0f))
        Log.i("Dock_MainStateManager", "recentState onDockShowBySoscState")
    }

    override fun onDockHideBySoscState() {
        Log.i("Dock_MainStateManager", "recentState onDockHideBySoscState")
        // Hiding has no showDock or task-menu check and always animates the dock below the screen.
        transaction.onNext(transactionComposer.belowScreen(animated = true))
    }

}
