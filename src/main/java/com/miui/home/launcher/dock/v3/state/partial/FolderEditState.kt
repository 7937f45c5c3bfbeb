/*
 * Hides the dock while a folder is being edited, with no animation in either direction. Entering
 * saves a composer tag and sets alpha 0, and exiting pops to that tag.
 */
package com.miui.home.launcher.dock.v3.state.partial

import com.miui.home.launcher.dock.v3.BeginEditFolder
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.Transaction
import com.miui.home.launcher.dock.v3.view.TransactionTag
import com.miui.home.launcher.statechart.Reason

import io.reactivex.subjects.Subject

class FolderEditState(
    private val transactionComposer: TransactionComposer,
    private val transaction: Subject<Transaction>,
):CountState<BeginEditFolder>("FolderEditState") {

    private lateinit var transactionTag: TransactionTag

    override fun onEnter(param: BeginEditFolder) {
        super.onEnter(param)
        transactionTag = transactionComposer.pushState()
        transaction.onNext(
            transactionComposer.makeTransaction(
                alpha = 0f,
                animated = false)
        )
    }

    override fun onExit(reason: Reason) {
        super.onExit(reason)
        // Unlike DrawState, this pop passes animated = false, so leaving folder editing restores
        // the dock at once. A null result emits nothing.
        transactionComposer.popTransaction(
            tag = transactionTag,
            animated = false
        )?.let { transaction.onNext(it) }
    }

}
