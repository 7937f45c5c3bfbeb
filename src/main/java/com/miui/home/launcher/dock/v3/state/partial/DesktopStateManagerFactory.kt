/*
 * Assembles the dock's desktop state stack from one Context, a logger and six states. Every state
 * receives the same transaction subject and composer, so all their output lands in one stream.
 * Each state is registered with the event class that enters it and the one that exits it, and the
 * first class matches the CountState parameter the state declares. FolderState alone also gets the
 * drag controller and dock config, and DesktopState alone gets the split-screen controller.
 */
package com.miui.home.launcher.dock.v3.state.partial

import com.miui.home.launcher.DragController
import com.miui.home.launcher.dock.v3.BeginEditFolder
import com.miui.home.launcher.dock.v3.BeginUninstall
import com.miui.home.launcher.dock.v3.CloseDrawer
import com.miui.home.launcher.dock.v3.CloseFolder
import com.miui.home.launcher.dock.v3.DisableEdit
import com.miui.home.launcher.dock.v3.DockConfig
import com.miui.home.launcher.dock.v3.DockStateLogger
import com.miui.home.launcher.dock.v3.EnableEdit
import com.miui.home.launcher.dock.v3.EndEditFolder
import com.miui.home.launcher.dock.v3.EndUninstall
import com.miui.home.launcher.dock.v3.EnterDesktop
import com.miui.home.launcher.dock.v3.ExitDesktop
import com.miui.home.launcher.dock.v3.OpenDrawer
import com.miui.home.launcher.dock.v3.OpenFolder
import com.miui.home.launcher.dock.v3.dependencies.DockSoscSplitScreenController
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.Transaction
import com.miui.home.launcher.statechart.StateStack

import io.reactivex.subjects.Subject

object DesktopStateManagerFactory {
    /**
     * Each call builds fresh state instances and a fresh Context, so separate stacks share nothing
     * except the arguments passed in.
     */
    fun create(
        soscController: DockSoscSplitScreenController,
        transaction: Subject<Transaction>,
        transactionComposer: TransactionComposer,
        dragController: DragController,
        dockConfig: DockConfig
    ): StateStack = StateStack.Builder<Context>("DesktopStateManager")
        .context { Context() }
        .eventLogger(DockStateLogger("Dock_DesktopStateManager"))
        .state(DesktopState(transaction, transactionComposer, soscController), EnterDesktop::class.java, ExitDesktop::class.java)
        .state(DrawState(transactionComposer, transaction), OpenDrawer::class.java, CloseDrawer::class.java)
        .state(FolderState(transactionComposer, dockConfig,transaction, dragController), OpenFolder::class.java, CloseFolder::class.java)
        .state(FolderEditState(transactionComposer, transaction), BeginEditFolder::class.java, EndEditFolder::class.java)
        .state(EditorState(transactionComposer, transaction), EnableEdit::class.java, DisableEdit::class.java)
        .state(UninstallState(transactionComposer,transaction), BeginUninstall::class.java, EndUninstall::class.java)
        .build()
}
