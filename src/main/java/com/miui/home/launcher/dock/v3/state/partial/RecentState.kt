/*
 * Drives the dock while recents is shown: the event handlers and the enter and exit hooks build
 * dock transactions through transactionComposer and publish them on the transaction subject.
 * onEnter stores the param, pushes a composer state and keeps its tag, and onExit pops with that
 * tag, so the two calls must pair. A Default param with showDock false makes the task-menu and
 * focus handlers do nothing. Split-screen and, for some gestures, touch-move listeners are
 * attached in onEnter and detached in onExit, and stateObserver is told of both.
 */
package com.miui.home.launcher.dock.v3.state.partial

import android.content.pm.ActivityInfo
import android.util.Log

import com.miui.home.launcher.dock.v3.ControlPanelStatusEvent
import com.miui.home.launcher.dock.v3.DockConfig
import com.miui.home.launcher.dock.v3.GestureToRecent
import com.miui.home.launcher.dock.v3.RecentTaskMenuChange
import com.miui.home.launcher.dock.v3.RecentViewAnimationComplete
import com.miui.home.launcher.dock.v3.ShareApp
import com.miui.home.launcher.dock.v3.isVisibleFor
import com.miui.home.launcher.dock.v3.WindowFocusChanged
import com.miui.home.launcher.dock.v3.dependencies.DockSoscSplitScreenController
import com.miui.home.launcher.dock.v3.state.LauncherOrientationController
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.DockLayer
import com.miui.home.launcher.dock.v3.view.DockTouchMoveHelper
import com.miui.home.launcher.dock.v3.view.Transaction
import com.miui.home.launcher.dock.v3.view.TransactionTag
import com.miui.home.launcher.statechart.HandleEvent
import com.miui.home.launcher.statechart.Reason
import com.miui.home.recents.RecentsService

import io.reactivex.subjects.Subject

class RecentState(
    private val dockConfig: DockConfig,
    private val transactionComposer: TransactionComposer,
    private val transaction: Subject<Transaction>,
    private val recentsService: RecentsService,
    private val touchMoveHelper: DockTouchMoveHelper,
    private val soscController: DockSoscSplitScreenController,
    private val stateObserver: MainStateObserver,
    private val orientationController: LauncherOrientationController
) : HandlerState<RecentParam, Unit>("RecentState") {

    /**
     * Listeners are built once and reused on every entry.
     */
    private val touchMoveListener = RecentStateTouchMoveListener(dockConfig, transactionComposer, transaction)
    private val splitScreenListener = RecentStateSplitScreenListener(transaction, transactionComposer, this)
    private val dockItemWindowDragListener =
        RecentStateDockItemWindowDragListener(transaction, transactionComposer)
    /**
     * Set on every onEnter and read by the handlers, so an event that arrives before the first
     * entry throws UninitializedPropertyAccessException.
     */
    lateinit var param: RecentParam
        private set
    /**
     * Returned by pushState in onEnter and handed back to popTransaction in onExit.
     */
    private lateinit var transactionTag: TransactionTag
    /**
     * Updated before the hidden-dock guard, so it stays current whatever showDock is.
     */
    var isTaskMenuShowing = false

    @HandleEvent
    fun handleTaskMenuChange(event: RecentTaskMenuChange) {
        isTaskMenuShowing = event.isShow

        // The explicit cast is needed because param is a var, so Kotlin cannot smart-cast it.
        if (param is RecentParam.Default && !(param as RecentParam.Default).showDock) return

        // Showing the menu sends the dock below the screen; hiding it emits a transaction built
        // with default arguments.
        if (event.isShow) {
            transaction.onNext(
                transactionComposer.belowScreen()
            )
        } else {
            transaction.onNext(
                transactionComposer.makeTransaction()
            )
        }
    }

    @HandleEvent
    fun handleWindowFocusChanged(event: WindowFocusChanged) {
        (param as? RecentParam.Default)?.run {
            // This return is non-local and leaves the whole handler, not just the run block.
            if (!showDock) return
        }
        // Gaining focus redraws the dock, keeping pending transactions, unless the recent menu is
        // open, in which case nothing is emitted; losing focus lifts the dock above the launcher.
        if (event.hasFocus && !recentsService.isRecentMenuShowing) {
            transaction.onNext(
                transactionComposer.makeTransaction(
                    cancelPendings = false
                )
            )
        } else if (!event.hasFocus) {
            transaction.onNext(
                transactionComposer.layerTo(DockLayer.AboveLauncher())
            )
        }
    }

    @HandleEvent
    fun handleControlPanelExpanded(event: ControlPanelStatusEvent) {
        // A collapsing panel emits nothing.
        if (event.isExpanded) {
            Log.i("Dock_MainStateManager", "handleControlPanelExpanded change dock layer to above launcher")
            transaction.onNext(
                transactionComposer.layerTo(DockLayer.AboveLauncher())
            )
        }
    }

    @HandleEvent
    fun handleShareApp(event: ShareApp) {
        // Sharing always animates the dock below the screen, whatever param is.
        transaction.onNext(
            transactionComposer.belowScreen(
                animated = true
            )
        )
    }

    @HandleEvent
    fun handleRecentViewAnimation(event: RecentViewAnimationComplete) {
        if (!dockConfig.enableWindowViewSwitch) {
            return
        }
        // Drops every runnable posted on handler, including the delayed show from
        // handleGestureToRecent, so the dock is shown once, now.
        handler.removeCallbacksAndMessages(null)
        transaction.onNext(
            transactionComposer.makeTransaction(
                alpha = 1f,
                layer = transactionComposer.state().dockLayer.copy(0L)
                    .coerceAtLeast(DockLayer.AboveLauncher(0L)),
                cancelPendings = false
            )
        )
    }

    @HandleEvent
    fun handleGestureToRecent(event: GestureToRecent): Boolean {
        if (!dockConfig.enableWindowViewSwitch) {
            return false
        }

        // Returns true only when window-view switching is on and the dock is not visible above the
        // launcher.
        if (!transactionComposer.state().isVisibleFor(DockLayer.AboveLauncher())) {

            // Hiding first without animation means the dock reappears after 600 ms, unless
            // handleRecentViewAnimation cancels the wait first.
            transaction.onNext(
                transactionComposer.belowScreen( animated = false)
            )

            // Bring the dock back above the launcher after a short delay
            handler.postDelayed({
                transaction.onNext(
                    transactionComposer.makeTransaction(
                        alpha = 1f,
                        layer = DockLayer.AboveLauncher(0L),
                        cancelPendings = false
                    )
                )
            }, 600L)

            return true
        }
        return false
    }

    override fun onEnter(param: RecentParam) {
        super.onEnter(param)
        // Stored before any transaction is emitted, so the handlers see the param of this entry.
        this.param = param
        // Each entry pushes exactly once; onExit pops with this tag.
        transactionTag = transactionComposer.pushState()
        when (param) {
            is RecentParam.Default -> {
                // A visible Default dock goes to full alpha, cancelling pending transactions, on
                // its own layer raised to at least AboveLauncher(0L).
                if (param.showDock) {
                    transaction.onNext(
                        transactionComposer.makeTransaction(
                            alpha = 1f,
                            layer = param.state.dockLayer.copy(0L)
                                .coerceAtLeast(DockLayer.AboveLauncher(0L)),
                            cancelPendings = true
                        )
                    )
                } else {
                    transaction.onNext(
                        transactionComposer.belowScreen()
                    )
                }
            }

            is RecentParam.Gesture -> {
                // Only with switching off or a gesture from an app is param.state applied at once
                // without animation and touch moves followed; otherwise the gesture and animation
                // handlers bring the dock in.
                if (!dockConfig.enableWindowViewSwitch || param.fromApp) {
                    transaction.onNext(
                        transactionComposer.makeTransaction(
                            state = param.state,
                            layer = param.state.dockLayer.copy(0L)
                                .coerceAtLeast(DockLayer.AboveLauncher()),
                            animated = false
                        )
                    )
                    touchMoveHelper.addMoveListener(touchMoveListener)
                }
            }
        }

        soscController.addSoscSplitScreenListener(splitScreenListener)
        stateObserver.onEnterRecent(param)
        // Locks the screen orientation while recents is shown.
        orientationController.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED, 0L)
    }

    override fun onExit(reason: Reason) {
        super.onExit(reason)
        // A gesture from an app or switching on gives BelowLauncher(0L); otherwise
        // BelowLauncher(250L), so a Default param with switching off yields 250L.
        val newTransaction = transactionComposer.popTransaction(
            transactionTag,
            layer = if (param is RecentParam.Gesture && (param as RecentParam.Gesture).fromApp || dockConfig.enableWindowViewSwitch)
                DockLayer.BelowLauncher(0L)
            else
                DockLayer.BelowLauncher(250L)
        )
        // A null result emits nothing, but the listeners are still detached below.
        if (newTransaction != null) {
            transaction.onNext(newTransaction.apply {
                // An invisible dock goes below the launcher right away
                if (alpha == 0f) {
                    this.dockLayer = DockLayer.BelowLauncher(-1L)
                }
            })
        }
        // Runs on every exit, including exits where onEnter never added this listener.
        touchMoveHelper.removeMoveListener(touchMoveListener)
        soscController.removeSoscSplitScreenListener(splitScreenListener)
        stateObserver.onExitRecent()
    }

}
