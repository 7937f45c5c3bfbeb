/*
 * Handles super-key input by pushing dock Transactions onto the shared subject, built from the
 * composer's current state.
 */
package com.miui.home.launcher.dock.v3.state.partial

import com.miui.home.launcher.dock.v3.isVisibleFor
import com.miui.home.launcher.dock.v3.dependencies.KeyboardInputListener
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.DockLayer
import com.miui.home.launcher.dock.v3.view.Transaction

import io.reactivex.subjects.Subject

class KeyboardInputListenerImpl(
        private val transactionComposer: TransactionComposer,
        private val transaction: Subject<Transaction>
) : KeyboardInputListener {

    /**
     * Only runs the interface's default behaviour for a double click.
     */
    override fun onSuperKeyDoubleClick() {
        super.onSuperKeyDoubleClick()
    }

    /**
     * Toggles the dock. If the current state is visible for the AboveApp layer, it emits a single
     * belowScreen with BelowLauncher(-1L). Otherwise it emits two transactions.
     */
    override fun onSuperKeyClick() {
        if (transactionComposer.state().isVisibleFor(DockLayer.AboveApp())) {
            transaction.onNext(transactionComposer.belowScreen(layer = DockLayer.BelowLauncher(-1L)))
        } else {
            // Emitted before the AboveApp(0L) transaction below, so subscribers receive the
            // belowScreen step first.
            transaction.onNext(transactionComposer.belowScreen(
                    0f,
                    1f))
            transaction.onNext(transactionComposer.makeTransaction(
                    0f,
                    0f,
                    1f,
                    1f,
                    DockLayer.AboveApp(0L)))
        }
    }
}
