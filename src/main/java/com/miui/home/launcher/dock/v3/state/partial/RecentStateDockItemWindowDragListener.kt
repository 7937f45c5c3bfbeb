/*
 * Drives the dock in the recents state while an item window is dragged. Starting a drag sends the
 * composer's hidePart transaction. Both ending and resetting the drag return the dock to ratioY 0.
 */
package com.miui.home.launcher.dock.v3.state.partial

import com.miui.home.launcher.dock.v3.dependencies.DockItemWindowDragListener
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.Transaction

import io.reactivex.subjects.Subject

class RecentStateDockItemWindowDragListener(
    private val transaction: Subject<Transaction>,
    private val transactionComposer: TransactionComposer,
) : DockItemWindowDragListener {

    override fun onItemWindowDragStart() {
        transaction.onNext(transactionComposer.hidePart())
    }

    override fun onItemWindowDragEnd(inHotSeat: Boolean) {
        // The dock returns to ratioY 0 whatever inHotSeat holds.
        transaction.onNext(transactionComposer.makeTransaction(ratioY = 0f))
    }

    override fun onItemWindowDragReset() {
        transaction.onNext(transactionComposer.makeTransaction(ratioY = 0f))
    }
}
