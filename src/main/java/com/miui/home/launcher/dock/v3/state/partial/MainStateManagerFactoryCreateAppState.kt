/*
 * Drives the dock while an app is in the foreground, as a statechart state named "AppState" that
 * turns events into Transaction objects and sends them to transactionSubject. onEnter pushes a
 * composer state and stores its tag, sends a starting transaction chosen by the AppParam variant,
 * registers the touch, keyboard and drag listeners, tells stateObserver, and schedules the
 * lifecycle check. Most event handlers then send the dock below the screen at BelowLauncher(-1).
 * onExit pops the tagged transaction and unregisters the same three listeners. transactionTag is
 * the state shared between methods, so onEnter must run before openDrawer or onExit.
 */
package com.miui.home.launcher.dock.v3.state.partial

import androidx.lifecycle.LifecycleOwner

import com.miui.home.launcher.dock.v3.ClickCreateSameWindow
import com.miui.home.launcher.dock.v3.ClickSmallWindow
import com.miui.home.launcher.dock.v3.DockConfig
import com.miui.home.launcher.dock.v3.GestureStart
import com.miui.home.launcher.dock.v3.GestureToApp
import com.miui.home.launcher.dock.v3.HideDock
import com.miui.home.launcher.dock.v3.LaunchAIAssistant
import com.miui.home.launcher.dock.v3.LaunchApp
import com.miui.home.launcher.dock.v3.LaunchGlobalSearch
import com.miui.home.launcher.dock.v3.LauncherStart
import com.miui.home.launcher.dock.v3.LauncherStop
import com.miui.home.launcher.dock.v3.OpenDrawer
import com.miui.home.launcher.dock.v3.OrientationChanged
import com.miui.home.launcher.dock.v3.ReasonShareApp
import com.miui.home.launcher.dock.v3.halfVisible
import com.miui.home.launcher.dock.v3.dependencies.DockItemWindowDragService
import com.miui.home.launcher.dock.v3.dependencies.GestureTriggerMode
import com.miui.home.launcher.dock.v3.dependencies.KeyboardInputService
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

class MainStateManagerFactoryCreateAppState(
    private val dockConfig: DockConfig,
    private val transactionComposer: TransactionComposer,
    private val transactionSubject: Subject<Transaction>,
    private val orientationController: LauncherOrientationController,
    recentsService: RecentsService,
    lifecycleOwner: LifecycleOwner,
    private val touchMoveHelper: DockTouchMoveHelper,
    private val keyboardInputService: KeyboardInputService?,
    private val dragDockWindowItemService: DockItemWindowDragService,
    private val stateObserver: MainStateObserver,
) : HandlerState<AppParam, Unit>("AppState") {

    /**
     * The listener is handed this state, and onEnter resets its first-move tick to 0 on every
     * entry so no tick from an earlier visit carries over.
     */
    private val touchMoveListener = TouchMoveListenerImpl(
        dockConfig,
        transactionComposer,
        transactionSubject,
        orientationController,
        this
    )
    private val dragDockWindowItemListener =
        DragDockWindowItemListener(transactionSubject, transactionComposer)
    private val verifyLifecycleStateTask =
        VerifyLifecycleStateTask(recentsService, this, lifecycleOwner)
    private val keyboardInputListener = KeyboardInputListenerImpl(
        transactionComposer,
        transactionSubject
    )
    /**
     * Written in onEnter, replaced in openDrawer and read in onExit; reading it before onEnter has
     * run throws UninitializedPropertyAccessException.
     */
    private lateinit var transactionTag: TransactionTag

    @HandleEvent
    fun openDrawer(event: OpenDrawer) {
        // Pops the tag from entry and pushes a fresh one, so the tag that onExit later pops refers
        // to the state pushed here.
        transactionComposer.popState(transactionTag)
        transactionTag = transactionComposer.pushState()
    }

    @HandleEvent
    fun onGestureStart(event: GestureStart) {

        // Only the HALF_APP trigger mode moves the dock, animated, below the screen; other modes
        // leave it where it is.
        if (event.triggerMode == GestureTriggerMode.HALF_APP) {
            transactionSubject.onNext(
                transactionComposer.belowScreen(animated = true)
            )
        }
    }

    override fun onEnter(param: AppParam) {
        super.onEnter(param)
        touchMoveListener.setFirstMoveTick(0L)
        // The push happens before any transaction is sent, and onExit pairs it with popTransaction
        // on the same tag.
        transactionTag = transactionComposer.pushState()
        when (param) {
            is AppParam.Default -> {
                // With enter and exit animations removed, pending transactions are cleared and the
                // dock jumps straight to its current layer, capped at AboveLauncher(0): a higher
                // layer drops to it and a lower one is kept.
                if (dockConfig.removeAppEnterExitAnimation) {
                    transactionComposer.clearTransactions()
                    transactionSubject.onNext(
                        transactionComposer.layerTo(
                            param.state.dockLayer.coerceAtMost(DockLayer.AboveLauncher(0)),
                            true,
                            true
                        )
                    )
                } else {
                    // With animations on, the dock starts hidden below the screen at
                    // BelowLauncher(-1).
                    transactionSubject.onNext(
                        transactionComposer.belowScreen(
                            layer = DockLayer.BelowLauncher(-1),
                        )
                    )
                }
            }

            is AppParam.Gesture -> {
                // A hiding up type is checked before visibility, so upType 4 hides the dock even
                // when the state is half visible. A half-visible state with upType 1 shows the
                // dock fully at translationY 0 and alpha 1 above the app.
                if (checkNeedHideDock(param.upType)) {
                    transactionSubject.onNext(
                        transactionComposer.belowScreen(
                            layer = DockLayer.BelowLauncher(-1)
                        ),
                    )
                } else if (param.state.halfVisible()) {
                    transactionSubject.onNext(
                        transactionComposer.makeTransaction(
                            translationY = 0f,
                            alpha = 1f,
                            layer = DockLayer.AboveApp()
                        )
                    )
                } else {
                    transactionSubject.onNext(
                        transactionComposer.belowScreen(
                            layer = DockLayer.BelowLauncher(-1)
                        )
                    )
                }
            }
        }
        // Each listener added here is removed one for one in onExit.
        touchMoveHelper.addMoveListener(touchMoveListener)
        keyboardInputService?.addListener(keyboardInputListener)
        dragDockWindowItemService.addItemWindowDragListener(dragDockWindowItemListener)

        stateObserver.onEnterApp()
        // The first lifecycle check runs 1500 after entry. GestureToApp and LauncherStart
        // reschedule it at 1000, and LauncherStop cancels it.
        handler.postDelayed(verifyLifecycleStateTask, 1500L)
        orientationController.setScreenOrientation(-1, 1000L)
    }

    override fun onExit(reason: Reason) {
        super.onExit(reason)
        // The dock returns to BelowLauncher(0), animated unless animations are removed; a null
        // result means nothing is sent.
        val pop = transactionComposer.popTransaction(
            transactionTag,
            layer = DockLayer.BelowLauncher(0),
            animated = !dockConfig.removeAppEnterExitAnimation
        )
        if (pop != null) {
            // A fully transparent popped transaction, or an exit caused by ReasonShareApp, is
            // forced to BelowLauncher(-1) and animated, overriding the layer and animation flag
            // passed to popTransaction.
            if (pop.alpha == 0f || reason == ReasonShareApp) {
                pop.dockLayer = DockLayer.BelowLauncher(-1)
                pop.animated = true
            }
            transactionSubject.onNext(pop)
        }
        touchMoveHelper.removeMoveListener(touchMoveListener)
        keyboardInputService?.removeListener(keyboardInputListener)
        dragDockWindowItemService.removeItemWindowDragListener(dragDockWindowItemListener)
        stateObserver.onExitApp()
    }

    @HandleEvent
    fun handleGestureToApp(event: GestureToApp) {
        // Removing first means a repeated event restarts the 1000 delay instead of queueing a
        // second run.
        handler.removeCallbacks(verifyLifecycleStateTask)
        handler.postDelayed(verifyLifecycleStateTask, 1000L)

        // Uses the same up-type rule as a gesture entry; any other up type leaves the dock as it
        // is.
        if (checkNeedHideDock(event.upType)) {
            transactionSubject.onNext(
                transactionComposer.belowScreen(
                    layer = DockLayer.BelowLauncher(-1)
                ),
            )
        }
        // Repeats the orientation call made in onEnter, since a gesture back into an app does not
        // re-enter this state.
        orientationController.setScreenOrientation(-1, 1000L)
    }

    @HandleEvent
    fun handleLaunchApp(event: LaunchApp) {
        transactionSubject.onNext(
            transactionComposer.belowScreen(
                layer = DockLayer.BelowLauncher(-1)
            ),
        )
    }

    @HandleEvent
    fun handleLauncherStart(event: LauncherStart): Boolean {
        handler.removeCallbacks(verifyLifecycleStateTask)
        handler.postDelayed(verifyLifecycleStateTask, 1000L)
        return false
    }

    @HandleEvent
    fun handleLauncherStop(event: LauncherStop) {
        handler.removeCallbacks(verifyLifecycleStateTask)
    }

    @HandleEvent
    fun handleLaunchGlobalSearch(event: LaunchGlobalSearch) {
        transactionSubject.onNext(
            transactionComposer.belowScreen(
                layer = DockLayer.BelowLauncher(-1)
            ),
        )
    }

    @HandleEvent
    fun handleLaunchAIAssistant(event: LaunchAIAssistant) {
        transactionSubject.onNext(
            transactionComposer.belowScreen(
                layer = DockLayer.BelowLauncher(-1)
            ),
        )
    }

    @HandleEvent
    fun handleOrientationChange(event: OrientationChanged) {
        transactionSubject.onNext(
            transactionComposer.belowScreen(
                layer = DockLayer.BelowLauncher(-1)
            ),
        )
    }

    @HandleEvent
    fun hideDock(event: HideDock) {
        transactionSubject.onNext(
            transactionComposer.belowScreen(
                layer = DockLayer.BelowLauncher(-1)
            ),
        )
    }

    @HandleEvent
    fun handleEnterSmallWindow(event: ClickSmallWindow) {
        transactionSubject.onNext(
            transactionComposer.belowScreen(
                layer = DockLayer.BelowLauncher(-1)
            ),
        )
    }

    @HandleEvent
    fun handleCreateSameWindow(event: ClickCreateSameWindow) {
        // Unlike the other hide handlers, this one asks for an animated move below the screen.
        transactionSubject.onNext(
            transactionComposer.belowScreen(
                animated = true,
                layer = DockLayer.BelowLauncher(-1)
            ),
        )
    }

    // Gesture up types 0, 4 and 6..9 hide the dock
    private fun checkNeedHideDock(upType: Int): Boolean {
        // For example, up types 1 to 3, 5, 10 and any negative value return false and keep the
        // dock.
        return upType == 0
                || upType == 4
                || upType in 6..9
    }
}
