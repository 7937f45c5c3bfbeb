/*
 * Drives the dock from touch movement by pushing Transactions onto the shared subject. onMoveTo
 * follows the finger, optionally after a start delay. onMoveEnd snaps the dock to AboveApp or
 * BelowLauncher and schedules the dock guide on appState.handler. An outside touch hides the dock
 * and cancels that pending guide. firstMoveTick holds the delay state between moves and is reset
 * at each move end.
 */
package com.miui.home.launcher.dock.v3.state.partial

import android.content.pm.ActivityInfo
import android.os.SystemClock
import android.util.Log

import com.miui.home.launcher.dock.v3.DockConfig
import com.miui.home.launcher.dock.v3.halfVisible
import com.miui.home.launcher.dock.v3.showDockGuideIfNeed
import com.miui.home.launcher.dock.v3.dependencies.TouchEvent
import com.miui.home.launcher.dock.v3.state.LauncherOrientationController
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.DockLayer
import com.miui.home.launcher.dock.v3.view.DockTouchMoveListener
import com.miui.home.launcher.dock.v3.view.MoveDirection
import com.miui.home.launcher.dock.v3.view.Transaction

import io.reactivex.subjects.Subject

class TouchMoveListenerImpl(
    private val dockConfig: DockConfig,
    private val transactionComposer: TransactionComposer,
    private val transaction: Subject<Transaction>,
    private val orientationController: LauncherOrientationController,
    private val appState: MainStateManagerFactoryCreateAppState
) : DockTouchMoveListener {

    /**
     * A value of 0 means no move has been recorded in the current gesture. It is set by the first
     * move or setFirstMoveTick and cleared in onMoveEnd.
     */
    private var firstMoveTick = 0L
    /**
     * Kept as a single instance so that removeCallbacks can cancel the exact runnable posted in
     * onMoveEnd.
     */
    private val showDockGuideAction = Runnable { showDockGuideIfNeed() }

    fun setFirstMoveTick(tick: Long) {
        firstMoveTick = tick
    }

    override fun onDown() {
        Log.d("Dock_MainStateManager", "appState onDown")
        // Emits belowScreen on touch down only when removeAppEnterExitAnimation is enabled and the
        // current layer's zOrder is not 3.
        if (dockConfig.removeAppEnterExitAnimation &&
                transactionComposer.state().dockLayer.zOrder != 3
        ) {
            transaction.onNext(transactionComposer.belowScreen())
        }
    }

    override fun onUp() {
        orientationController.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, 1000L)
    }

    override fun onMoveTo(source: TouchEvent.Source, offset: Float) {
        // With delayed follow-up, the first move only stamps the time, and later moves within 100
        // ms are dropped. For example, with the first move at 1000, a move at 1050 is ignored and
        // one at 1100 is applied.
        if (dockConfig.enableDelayFollowUp) {
            if (firstMoveTick == 0L) {
                firstMoveTick = SystemClock.uptimeMillis()
                return
            }
            if (SystemClock.uptimeMillis() - firstMoveTick < 100L) {
                Log.d("Dock_MainStateManager", "follow up ignored because of delay")
                return
            }
        }
        // With enableWindowViewSwitch, negative offsets clamp to zero (for example, -12f becomes
        // 0f), and the same flag is passed to makeTransaction.
        val offset = if (dockConfig.enableWindowViewSwitch) offset.coerceAtLeast(0f) else offset
        transaction.onNext(transactionComposer.makeTransaction(0f, offset, 1f, 1f, DockLayer.AboveApp(0L), dockConfig.enableWindowViewSwitch))
    }

    override fun onMoveEnd(source: TouchEvent.Source, dir: MoveDirection) {
        // UP always shows the dock. NONE shows it only when the state is halfVisible. Any other
        // direction hides it below the launcher.
        if (dir == MoveDirection.UP || dir == MoveDirection.NONE && transactionComposer.state().halfVisible()) {
            transaction.onNext(transactionComposer.makeTransaction(0f, 0f, 1f, 1f, DockLayer.AboveApp(0L)))
            // The guide runs 150 ms later unless an OutsideEvent removes it first.
            appState.handler.postDelayed(showDockGuideAction, 150L)
        } else {
            transaction.onNext(transactionComposer.belowScreen(layer = DockLayer.BelowLauncher(-1L)))
        }
        // Reset so the next gesture's first move restarts the delay window.
        firstMoveTick = 0L
    }

    override fun onTouchEvent(event: TouchEvent) {
        when (event) {
            is TouchEvent.OutsideEvent -> {
                transaction.onNext(transactionComposer.belowScreen(layer = DockLayer.BelowLauncher(-1L)))
                // Cancels a guide still pending from onMoveEnd; other event types are ignored.
                appState.handler.removeCallbacks(showDockGuideAction)
            }
            else -> {}
        }
    }
}
