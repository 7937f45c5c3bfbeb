/*
 * Sets the dock's look for edit mode. Entering saves a tag and emits two transactions in a row,
 * and exiting emits a scale reset before popping to the saved tag.
 */
package com.miui.home.launcher.dock.v3.state.partial

import com.miui.home.launcher.dock.v3.EnableEdit
import com.miui.home.launcher.dock.v3.WorkspaceScale
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.Transaction
import com.miui.home.launcher.dock.v3.view.TransactionTag
import com.miui.home.launcher.statechart.HandleEvent
import com.miui.home.launcher.statechart.Reason

import io.reactivex.subjects.Subject

class EditorState(
    private val transactionComposer: TransactionComposer,
    private val transaction: Subject<Transaction>,
):CountState<EnableEdit>("EditorState") {
    private lateinit var transactionTag: TransactionTag
    override fun onEnter(param: EnableEdit) {
        super.onEnter(param)
        transactionTag = transactionComposer.pushState()
        transaction.onNext(
            transactionComposer.makeTransaction(
                scale = 0.8f,
                alpha =0f)
        )
        // Right after the default-animated shrink to 0.8, this non-animated transaction sets scale
        // back to 1 while alpha stays 0.
        transaction.onNext(
            transactionComposer.makeTransaction(
                scale = 1f,
                alpha =0f,
                animated = false)
        )
    }

    override fun onExit(reason: Reason) {
        super.onExit(reason)
        // Scale is set to 0.8 without animation before the pop, so the popped transaction is
        // applied from that scale rather than from the 1 left on enter.
        transaction.onNext(
            transactionComposer.makeTransaction(
                scale = 0.8f,
                animated = false)
        )
        transactionComposer.popTransaction(
            tag = transactionTag)?.let{ transaction.onNext(it) }
    }

    // Swallows workspace scale events while editing
    @HandleEvent
    fun handleWorkspaceScale(event: WorkspaceScale) {

    }
}
