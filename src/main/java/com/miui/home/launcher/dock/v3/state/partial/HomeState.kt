/*
 * Keeps the dock in step with the launcher desktop. On entry it registers a touch-move listener
 * and a split-screen listener and tells the state observer. It also schedules a lifecycle check
 * for one second later and sets the screen orientation to unspecified after a delay that depends
 * on how the desktop was reached. Handled events and both listeners push Transaction values, built
 * by the shared composer, into the same subject. Exit removes both listeners and clears the
 * split-screen cache, while the pending lifecycle check is removed only when LauncherStart is
 * handled.
 */
package com.miui.home.launcher.dock.v3.state.partial

import android.content.pm.ActivityInfo
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.dock.v3.DockConfig
import com.miui.home.launcher.dock.v3.GestureToHome
import com.miui.home.launcher.dock.v3.LaptopModeChange
import com.miui.home.launcher.dock.v3.LauncherStart
import com.miui.home.launcher.dock.v3.LauncherStop
import com.miui.home.launcher.dock.v3.RecentViewShow
import com.miui.home.launcher.dock.v3.dependencies.DockSoscSplitScreenController
import com.miui.home.launcher.dock.v3.dependencies.WorkspaceStatusService
import com.miui.home.launcher.dock.v3.state.LauncherOrientationController
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.DockTouchMoveHelper
import com.miui.home.launcher.dock.v3.view.Transaction
import com.miui.home.launcher.statechart.HandleEvent
import com.miui.home.launcher.statechart.Reason
import com.miui.home.recents.RecentsService

import io.reactivex.subjects.Subject

/**
 * A HandlerState that takes a DesktopParam on entry; handler and sendEvent come from that base
 * class.
 */
class HomeState(
    private val transactionComposer: TransactionComposer,
    private val transaction: Subject<Transaction>,
    workspaceStatusService: WorkspaceStatusService,
    dockConfig: DockConfig,
    lifecycleOwner: LifecycleOwner,
    private val touchMoveHelper: DockTouchMoveHelper,
    private val stateObserver: MainStateObserver,
    private val soscController: DockSoscSplitScreenController,
    private val recentsService: RecentsService,
    private val orientationController: LauncherOrientationController,
) : HandlerState<DesktopParam, Unit>("HomeState") {

    /**
     * Has a cached dock state that handleLauncherStart restores and onExit sets to null.
     */
    private val splitScreenListener = MainStateManagerFactoryCreateDesktopStateSplitScreenListener(transactionComposer, transaction)
    /**
     * Gets touch moves only between onEnter and onExit, because only those two methods add and
     * remove it.
     */
    private val touchMoveListener = MainStateManagerFactoryCreateDesktopStateTouchMoveListener(
        workspaceStatusService,
        dockConfig,
        transaction,
        transactionComposer
    )

    // Leaves the home state if the launcher is still only CREATED shortly after entering it
    private val verifyLifecycleStateTask = Runnable {
        // Runs on the handler 1000 ms after onEnter unless handleLauncherStart removes it first.
        if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.CREATED) {
            Log.w("Dock_MainStateManager", "created state in desktopState, force exit homeState")
            sendEvent(LauncherStop())
        }
    }

    @HandleEvent
    fun handleLauncherStart(event: LauncherStart) {
        // Removing the pending check means a launcher that has started is not forced out of the
        // home state by LauncherStop.
        handler.removeCallbacks(verifyLifecycleStateTask)
        splitScreenListener.restoreCacheState()
    }

    /**
     * Returns true only when the event leaves laptop mode, and returns false when it enters laptop
     * mode.
     */
    @HandleEvent
    fun handleLaptopModeChange(event: LaptopModeChange): Boolean {
        if (!event.isEnterLaptop) {
            // First snaps the dock below the screen without animation, cancelling pending work,
            // then sends a transaction with ratioY 0.
            transaction.onNext(transactionComposer.belowScreen(animated = false, cancelPendings = true))
            transaction.onNext(transactionComposer.makeTransaction(ratioY = 0f))
            return true
        }
        return false
    }

    @HandleEvent
    fun handleGestureToHome(event: GestureToHome) {
        // A gesture to home resets the dock's vertical ratio to 0.
        transaction.onNext(transactionComposer.makeTransaction(ratioY = 0f))
    }

    override fun onEnter(param: DesktopParam) {
        super.onEnter(param)
        // Order on entry is touch listener, observer, split-screen listener, lifecycle check,
        // recents check, then orientation; onExit undoes the first three.
        touchMoveHelper.addMoveListener(touchMoveListener)
        stateObserver.onEnterDesktop(param)
        soscController.addSoscSplitScreenListener(splitScreenListener)
        handler.postDelayed(verifyLifecycleStateTask, 1000)
        // RecentViewShow is sent only when recents is still showing and the entry was not
        // triggered by a gesture.
        if (recentsService.isRecentViewShowing && !param.triggerByGesture) {
            sendEvent(RecentViewShow())
        }
        // fromRecents is checked first, so it gives 600 ms even when DeviceConfig would give 1000
        // ms; otherwise the delay is 1000 ms or 1400 ms.
        val smoothScreenOrientationRotationDelay = if (param.fromRecents) {
            600L
        } else if (DeviceConfig.isRemoveFloatingIconAndBackToCenter()) {
            1000L
        } else {
            1400L
        }
        orientationController.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, smoothScreenOrientationRotationDelay)
    }

    override fun onExit(reason: Reason) {
        super.onExit(reason)
        // The cache is cleared before the split-screen listener is removed, so nothing cached here
        // survives into the next entry.
        splitScreenListener.setCacheDockState(null)
        touchMoveHelper.removeMoveListener(touchMoveListener)
        stateObserver.onExitDesktop()
        soscController.removeSoscSplitScreenListener(splitScreenListener)
    }
}
