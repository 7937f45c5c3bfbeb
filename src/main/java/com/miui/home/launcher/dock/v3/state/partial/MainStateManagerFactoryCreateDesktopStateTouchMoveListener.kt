/*
 * Moves the dock with vertical drags on the desktop and snaps it back when the touch ends.
 * mInOverlayScrolling is set in onDown and gates both later callbacks, so the decision is made
 * once per touch. Neither onMoveTo nor onMoveEnd sends anything while enableWindowViewSwitch is
 * on, or when the overlay had scrolled at touch down.
 */
package com.miui.home.launcher.dock.v3.state.partial

import android.util.Log

import com.miui.home.launcher.dock.v3.DockConfig
import com.miui.home.launcher.dock.v3.dependencies.TouchEvent
import com.miui.home.launcher.dock.v3.dependencies.WorkspaceStatusService
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.DockLayer
import com.miui.home.launcher.dock.v3.view.DockTouchMoveListener
import com.miui.home.launcher.dock.v3.view.MoveDirection
import com.miui.home.launcher.dock.v3.view.Transaction

import io.reactivex.subjects.Subject

class MainStateManagerFactoryCreateDesktopStateTouchMoveListener(
    private val workspaceStatusService: WorkspaceStatusService,
    private val dockConfig: DockConfig,
    private val transactionSubject: Subject<Transaction>,
    private val transactionComposer: TransactionComposer,
) : DockTouchMoveListener {

    private var mInOverlayScrolling = false


    override fun onDown() {
        super.onDown()
        // Any progress above 0 at touch down blocks the whole gesture, even if the overlay stops
        // scrolling during the move.
        mInOverlayScrolling = workspaceStatusService.overlayScrollProgress > 0f
        Log.d("Dock_MainStateManager", "onDown mInOverlayScrolling=$mInOverlayScrolling")
    }

    override fun onMoveTo(source: TouchEvent.Source, moveY: Float) {
        if (!dockConfig.enableWindowViewSwitch && !mInOverlayScrolling) {
            // Inside this branch enableWindowViewSwitch is always false, so only the upper clamp
            // applies: moveY 30 becomes 0 and -40 stays -40.
            val moveY = (if (dockConfig.enableWindowViewSwitch) {
                moveY.coerceAtLeast(0f)
            } else moveY).coerceAtMost(0f)
            transactionSubject.onNext(
                transactionComposer.makeTransaction(
                    translationY = moveY,
                    layer = DockLayer.BelowLauncher(-1)
                )
            )
        }
    }

    override fun onMoveEnd(source: TouchEvent.Source, moveDirection: MoveDirection) {
        // Uses the same gate as onMoveTo and resets only translationY, passing no layer.
        if (!dockConfig.enableWindowViewSwitch && !mInOverlayScrolling) {
            transactionSubject.onNext(
                transactionComposer.makeTransaction(
                    translationY = 0f,
                )
            )
        }
    }
}
