/*
 * Moves the dock aside during uninstall. Entering saves a composer tag and emits the composer's
 * belowScreen transaction. Exiting pops to that tag and emits the result only if it is non-null.
 */
package com.miui.home.launcher.dock.v3.state.partial

import com.miui.home.launcher.dock.v3.BeginUninstall
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.Transaction
import com.miui.home.launcher.dock.v3.view.TransactionTag
import com.miui.home.launcher.statechart.Reason

import io.reactivex.subjects.Subject

class UninstallState(
    private val transactionComposer: TransactionComposer,
    private val transaction: Subject<Transaction>,

    ) : CountState<BeginUninstall>("UninstallState") {

    private lateinit var transactionTag: TransactionTag

    override fun onEnter(param: BeginUninstall) {
        super.onEnter(param)
        // Entering again overwrites the lateinit tag, so only the latest tag is popped on exit.
        transactionTag = transactionComposer.pushState()
        transaction.onNext(
            transactionComposer.belowScreen()
        )
    }

    override fun onExit(reason: Reason) {
        super.onExit(reason)
        transactionComposer.popTransaction(
            tag = transactionTag
        )?.let { transaction.onNext(it) }
    }

}
