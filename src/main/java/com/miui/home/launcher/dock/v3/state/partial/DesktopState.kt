/*
 * Drives the dock's base look while the desktop state is active. Drawer progress, workspace scale
 * and overlay scroll events are each turned into one non-animated transaction from the shared
 * composer and pushed into the transaction subject. Drawer-close and overlay-scroll output only
 * happens when context.stateCount is exactly 1, so those events emit nothing when the count is any
 * other value.
 */
package com.miui.home.launcher.dock.v3.state.partial

import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator

import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.dock.v3.CloseDrawer
import com.miui.home.launcher.dock.v3.DrawerProgress
import com.miui.home.launcher.dock.v3.EnterDesktop
import com.miui.home.launcher.dock.v3.OverlayScroll
import com.miui.home.launcher.dock.v3.WorkspaceScale
import com.miui.home.launcher.dock.v3.dependencies.DockSoscSplitScreenController
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.Transaction
import com.miui.home.launcher.statechart.HandleEvent

import io.reactivex.subjects.Subject

class DesktopState(
    private val transaction: Subject<Transaction>,
    private val transactionComposer: TransactionComposer,
    private val soscController: DockSoscSplitScreenController,
) : CountState<EnterDesktop>("DesktopState") {
    private var overscroll = 0f
    /**
     * Decelerate with factor 3 maps t to 1 - (1 - t)^6. At scroll 0.5 that is 0.984375, so the
     * dock alpha below becomes 0.015625.
     */
    private val overlayAlphaInterpolator = DecelerateInterpolator(3f)
    /**
     * Quintic ease-in maps progress to progress^5, so progress 0.5 gives alpha 0.03125 and the
     * dock stays nearly transparent until progress nears 1.
     */
    private val drawerAlphaInterpolator = Interpolator { it * it * it * it * it }

    @HandleEvent
    fun handleDrawerProgress(event: DrawerProgress) {
        transaction.onNext(
            transactionComposer.makeTransaction(
                alpha = drawerAlphaInterpolator.getInterpolation(event.progress),
                animated = false
            )
        )
    }

    @HandleEvent
    fun handleDrawerClose(event: CloseDrawer): Boolean {
        // Alpha is reset to 1 only when stateCount is 1, and this handler returns false in every
        // case.
        if (context.stateCount == 1) {
            transaction.onNext(
                transactionComposer.makeTransaction(alpha = 1f, animated = false)
            )
        }
        return false
    }

    @HandleEvent
    fun handleWorkspaceScale(event: WorkspaceScale) {
        transaction.onNext(
            transactionComposer.makeTransaction(scale = event.level, animated = false)
        )
    }

    @HandleEvent
    fun handleOverlayScroll(event: OverlayScroll) {
        if (context.stateCount != 1) return
        // A null split-screen state fails both checks below and lets the scroll through.
        val currentSoScState = soscController.currentSoScState
        if (currentSoScState?.isSplitScreen() == true &&
            currentSoScState?.isResizing == true
        ) {
            // ignore overscroll in split-screen resizing mode
            return
        }
        overscroll = event.scroll

        // Below 1, the dock slides by scroll times the real screen width, negated in RTL. A width
        // of 1080 and scroll 0.5 give an offset of 540 (or -540) and alpha 0.015625. At 1 or more,
        // it snaps back to offset 0 and alpha 1.
        val (offsetX, alpha) = if (event.scroll < 1f) {
            val offset = if (DeviceConfig.isLayoutRtl()) -DeviceConfig.getRealScreenWidth() * event.scroll
                        else DeviceConfig.getRealScreenWidth() * event.scroll
            offset to (1 - overlayAlphaInterpolator.getInterpolation(event.scroll))
        } else {
            0f to 1f
        }

        transaction.onNext(
            transactionComposer.makeTransaction(translationX = offsetX,
                alpha = alpha,
                animated = false)
        )
    }

}
