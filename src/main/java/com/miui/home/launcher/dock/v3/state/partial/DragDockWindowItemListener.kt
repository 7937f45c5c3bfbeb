/*
 * Turns item-window drag callbacks into dock Transactions pushed onto the shared subject, one
 * transaction per callback. Drag start emits hidePart. Reset and a drag ending off the screen both
 * emit the same makeTransaction(0f, 0f, 1f). A drag ending on the screen emits belowScreen with
 * the BelowLauncher(-1L) layer.
 */
package com.miui.home.launcher.dock.v3.state.partial

import com.miui.home.launcher.dock.v3.dependencies.DockItemWindowDragListener
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.DockLayer
import com.miui.home.launcher.dock.v3.view.Transaction

import io.reactivex.subjects.Subject

/**
 * define callback for drag item window behaviour
 */
class DragDockWindowItemListener(
        private val transaction: Subject<Transaction>,
        private val transactionComposer: TransactionComposer
) : DockItemWindowDragListener {
    override fun onItemWindowDragStart() {
        transaction.onNext(transactionComposer.hidePart(0f, 1f))
    }

    override fun onItemWindowDragReset() {
        transaction.onNext(transactionComposer.makeTransaction(0f, 0f, 1f))
    }

    /**
     * isToScreen picks the transaction; false restores the same transaction as
     * onItemWindowDragReset.
     */
    override fun onItemWindowDragEnd(isToScreen: Boolean) {
        if (isToScreen) {
            transaction.onNext(transactionComposer.belowScreen(0f, 1f, layer = DockLayer.BelowLauncher(-1L)))
        } else {
            transaction.onNext(transactionComposer.makeTransaction(0f, 0f, 1f))
        }
    }

}
