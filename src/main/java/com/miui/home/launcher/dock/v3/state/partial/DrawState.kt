/*
 * Hides the dock while the drawer is open. Entering saves a composer tag and emits a fade to alpha
 * 0. Exiting pops back to that tag and emits the returned transaction only when it is non-null.
 */
package com.miui.home.launcher.dock.v3.state.partial

import com.miui.home.launcher.dock.v3.OpenDrawer
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.Transaction
import com.miui.home.launcher.dock.v3.view.TransactionTag
import com.miui.home.launcher.statechart.Reason

import io.reactivex.subjects.Subject

class DrawState(
    private val transactionComposer: TransactionComposer,
    private val transaction: Subject<Transaction>
) : CountState<OpenDrawer>("DrawerState") {

    private lateinit var transactionTag: TransactionTag

    override fun onEnter(param: OpenDrawer) {
        super.onEnter(param)
        transactionTag = transactionComposer.pushState()
        transaction.onNext(
            transactionComposer.makeTransaction(
                alpha = 0f)
        )
    }

    override fun onExit(reason: Reason) {
        super.onExit(reason)
        // transactionTag is lateinit, so exiting before any enter throws.
        transactionComposer.popTransaction(
            tag = transactionTag
        )?.let { transaction.onNext(it) }
    }

}
