/*
 * Hides the dock while the split-screen layout changes and puts its vertical offset back
 * afterwards. cacheDockState is the state shared across the callbacks: onDockHideBySoscState saves
 * the composer's current state and then sends the dock below the screen. The show, state-changed
 * and restore paths re-send the saved translationY. onSoScStateChanged and restoreCacheState clear
 * the saved value after using it, and setCacheDockState lets the owner seed or clear it.
 */
package com.miui.home.launcher.dock.v3.state.partial

import android.app.ActivityManager
import android.graphics.Rect
import android.util.Log

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.miui.home.launcher.dock.v3.dependencies.SoscSplitScreenListenerWrapper
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.DockState
import com.miui.home.launcher.dock.v3.view.Transaction

import io.reactivex.subjects.Subject

class MainStateManagerFactoryCreateDesktopStateSplitScreenListener(
    private val transactionComposer: TransactionComposer,
    private val transactionSubject: Subject<Transaction>,
) : SoscSplitScreenListenerWrapper {

    /**
     * Null means nothing is saved; the show and state-changed callbacks then pass a null
     * translationY to makeTransaction.
     */
    private var cacheDockState: DockState? = null

    fun setCacheDockState(dockState: DockState?) {
        this.cacheDockState = dockState
    }

    override fun onDockHideBySoscState() {
        Log.i("Dock_MainStateManager", "desktopState onDockHideBySoscState")
        // The state is captured before the hiding transaction is sent, so the saved offset is the
        // one from before the hide.
        cacheDockState = transactionComposer.state()
        transactionSubject.onNext(
            transactionComposer.belowScreen(animated = true)
        )
    }

    override fun onDockShowBySoscState() {
        Log.i("Dock_MainStateManager", "desktopState onDockShowBySoscState")
        // The cache is not cleared here, so a later onSoScStateChanged or restoreCacheState
        // re-applies the same offset.
        transactionSubject.onNext(
            transactionComposer.makeTransaction(translationY = cacheDockState?.translationY)
        )
    }

    override fun onSoScStateChanged(
        rootBounds: Rect,
        lotBounds: Rect,
        robBounds: Rect,
        dividerPosition: Int,
        topTaskInfo: ActivityManager.RunningTaskInfo?,
        secondTaskInfo: ActivityManager.RunningTaskInfo?,
        isHorizontalSplit: Boolean,
        soscVersion: Int,
        rotation: Int,
        imeVisible: Boolean
    ) {
        Log.i("Dock_MainStateManager", "desktopState onSoScStateChanged")
        transactionSubject.onNext(
            transactionComposer.makeTransaction(translationY = cacheDockState?.translationY)
        )
        cacheDockState = null
    }

    override fun setSplitScreenResizing(isResizing: Boolean) {
        // Restores only when isOS3 is false and resizing has just ended; a resize start does
        // nothing.
        if (!SoscSplitScreenController.isOS3() && !isResizing) {
            restoreCacheState()
        }
    }

    fun restoreCacheState() {
        // The guard stops a transaction from being sent when nothing was cached, and clearing
        // afterwards makes a second call do nothing.
        if (cacheDockState != null) {
            transactionSubject.onNext(
                transactionComposer.makeTransaction(
                    translationY = cacheDockState?.translationY
                )
            )
            cacheDockState = null
        }
    }
}
