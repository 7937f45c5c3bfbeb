/*
 * Hides the dock while a folder is open and moves it between launcher layers around the restore.
 * Entering saves a composer tag. When enableWindowViewSwitch is off, a non-animated move above the
 * launcher is emitted ahead of the alpha-0 fade. Exiting picks one of two orderings of layer moves
 * and the pop.
 */
package com.miui.home.launcher.dock.v3.state.partial

import com.miui.home.launcher.DragController
import com.miui.home.launcher.dock.v3.DockConfig
import com.miui.home.launcher.dock.v3.OpenFolder
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.DockLayer
import com.miui.home.launcher.dock.v3.view.Transaction
import com.miui.home.launcher.dock.v3.view.TransactionTag
import com.miui.home.launcher.statechart.Reason

import io.reactivex.subjects.Subject

class FolderState(
    private val transactionComposer: TransactionComposer,
    private val dockConfig: DockConfig,
    private val transaction: Subject<Transaction>,
    private val dragController: DragController,
) : CountState<OpenFolder>("FolderState") {

    private lateinit var transactionTag: TransactionTag

    /**
     * dockConfig.enableWindowViewSwitch is read again on exit, so if it changes while the folder
     * is open, exit takes a different branch than enter did.
     */
    override fun onEnter(param: OpenFolder) {
        super.onEnter(param)
        transactionTag = transactionComposer.pushState()
        if (dockConfig.enableWindowViewSwitch) {
            transaction.onNext(
                transactionComposer.makeTransaction(
                    alpha =0f)
            )
        } else {
            // Lock layer
            transaction.onNext(
                transactionComposer.makeTransaction(
                    layer = DockLayer.AboveLauncher(-1L),
                    animated = false
                )
            )
            transaction.onNext(
                transactionComposer.makeTransaction(
                    alpha =0f)
            )
        }
    }

    override fun onExit(reason: Reason) {
        super.onExit(reason)
        // An ongoing drag or the window-view switch takes the short path: the dock moves below the
        // launcher, then the pop runs. Otherwise, the dock is put above the launcher and popped
        // there, and only after that is it sent below.
        if (dragController.isDragging || dockConfig.enableWindowViewSwitch) {
            // Unlock layer
            transaction.onNext(
                transactionComposer.makeTransaction(
                    layer = DockLayer.BelowLauncher(-1L),
                    animated = false
                )
            )
            transactionComposer.popTransaction(
                tag = transactionTag)?.let { transaction.onNext(it) }
        } else {
            // Reset Dock
            transaction.onNext(
                transactionComposer.makeTransaction(
                    layer = DockLayer.AboveLauncher(-1L),
                    animated = false
                )
            )
            // The layer argument asks for the popped transaction at AboveLauncher, so the move
            // below comes only from the emission after it.
            transactionComposer.popTransaction(
                tag = transactionTag,
                layer = DockLayer.AboveLauncher(-1L))?.let { transaction.onNext(it) }
            transaction.onNext(
                transactionComposer.makeTransaction(
                    layer = DockLayer.BelowLauncher(-1L),
                    animated = false)
            )
        }
    }
}
