/*
 * Manages the floating icon view used for multi-fly launch animations on the SurfaceFlinger path,
 * and binds floating icon layers to the home task leash. startFloatIconViewAnimation builds that
 * view from the context's current rect params, stores it, and hands the same params to the
 * dispatcher. isCurrentMultiFly stays true while the view is held. The end reset releases the view
 * unconditionally. The cancel reset releases it only after a close-to-home animation.
 * setSfAnimParam passes lastFloatingMultiFlyIconView on to the next SfAnimParam after an
 * open-from-home animation.
 */
package com.miui.home.recents.anim

import android.graphics.Bitmap
import android.os.Trace
import android.util.Log
import android.view.SurfaceControl
import android.view.View
import com.android.systemui.shared.recents.system.SurfaceControlUtils
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat
import com.android.systemui.shared.recents.system.TransactionCompat
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.sfanim.SfAnimCapability
import com.miui.home.launcher.Application
import com.miui.home.launcher.BaseLauncher
import com.miui.home.recents.IconLayerType
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.anim.windowanim.WindowAnimContext
import com.miui.home.recents.anim.windowanim.WindowAnimImplementorDispatcher
import com.miui.home.recents.anim.windowanim.sfanim.SfAnimParam
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.views.FloatingIconLayer2
import com.miui.home.recents.views.FloatingIconView2
import com.miui.launcher.common.AnimBackgroundThread

class MultiFlyHelper<T>(
    private val windowAnimContext: WindowAnimContext,
    private val windowAnimImplementorDispatcher: WindowAnimImplementorDispatcher<T>
) {
    /**
     * Only this class replaces it; it is set by startFloatIconViewAnimation and cleared by the two
     * reset methods.
     */
    var floatingMultiFlyIconView: FloatingIconView2? = null
        private set
    /**
     * Assigned by callers; setSfAnimParam consumes and clears it.
     */
    var lastFloatingMultiFlyIconView: FloatingIconView2? = null
    private val TAG = "MultiFlyHelper"

    val isCurrentMultiFly: Boolean
        get() = floatingMultiFlyIconView != null

    fun startFloatIconViewAnimation(
        enableMultiFly: Boolean,
        shouldUseSfAnim: Boolean,
        scaledBitmap: Bitmap?
    ) {
        // Both flags are required; otherwise no view is built and the current state is left
        // untouched.
        if (!enableMultiFly || !shouldUseSfAnim) {
            return
        }
        Trace.beginSection("${TAG}#startFloatIconViewAnimation")
        try {
            Log.i(TAG, "startFloatIconViewAnimation")
            // A missing params object or target view ends the method quietly, and the finally
            // block still closes the trace section.
            val params = windowAnimContext.currentRectFParams ?: return
            val targetOutView = params.targetView ?: return

            val fromTaskView = FloatingIconView2(Application.getInstance())

            // The cast throws ClassCastException if the target view is not a
            // LaunchAppAndBackHomeAnimTarget.
            fromTaskView.init(
                BaseLauncher.getLauncher(targetOutView),
                targetOutView as LaunchAppAndBackHomeAnimTarget,
                null,
                null,
                false,
                false,
                SfAnimCapability.shouldUseSfAnim,
                false,
                IconLayerType.ALL,
                true,
                true
            )
            scaledBitmap?.let { fromTaskView.setAppScreenShotBitmap(it) }

            // Params are read again after init; if they have become null, the view built above is
            // dropped and floatingMultiFlyIconView is not set.
            val currentParams = windowAnimContext.currentRectFParams ?: return

            // Stored before the dispatcher runs, so isCurrentMultiFly is already true during
            // animTo.
            floatingMultiFlyIconView = fromTaskView
            windowAnimImplementorDispatcher.animTo(currentParams as T, windowAnimContext)
        } finally {
            Trace.endSection()
        }
    }


    /**
     * 将浮动图标图层绑定到桌面任务的leash，完成后在主线程回调
     */
    fun changeFloatIconSurfaceControl(
        enableMultiFly: Boolean,
        shouldUseSfAnim: Boolean,
        onComplete: Runnable?
    ) {
        // The disabled path completes synchronously on the caller's thread, so the caller's
        // continuation still runs.
        if (!enableMultiFly || !shouldUseSfAnim) {
            onComplete?.run()
            return
        }
        // Falls back to the surface of the launcher's root view when the home task surface is
        // unknown; the result can still be null.
        var homeLeash = BaseLauncher.homeTaskSurfaceControl
        if (homeLeash == null) {
            val launcher = Application.getLauncher()
            val workspace = launcher?.rootView
            homeLeash = SurfaceControlUtils.getSurfaceControl(workspace)
        }
        // The first icon whose leash differs triggers one background pass that rebinds all icons
        // in a single transaction. An icon that is not a FloatingIconLayer2 counts as differing
        // unless homeLeash is null. If every icon already matches, onComplete runs immediately.
        for (floatingIcon in windowAnimContext.floatingIcons) {
            val icon = floatingIcon as? FloatingIconLayer2
            if (icon?.mHomeTaskLeash != homeLeash) {
                val surfaceControl = homeLeash
                AnimBackgroundThread
                    .execute(Runnable {
                        // With no leash, nothing is bound, but onComplete is still posted to the
                        // main thread.
                        if (surfaceControl != null) {
                            val t = TransactionCompat()
                            for (floatingIcon in windowAnimContext.floatingIcons) {
                                val icon = floatingIcon as? FloatingIconLayer2

                                icon?.bindHomeLeash(surfaceControl, t)

                            }
                            t.apply(true)
                        }
                        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(Runnable {
                            onComplete?.run()
                        })
                    })
                // Returning here stops the trailing onComplete from running a second time.
                return
            }
        }
        onComplete?.run()
    }

    /**
     * Hides every valid icon surface and the first remote target's leash in t, then applies t in
     * step with the next draw of floatingMultiFlyIconView.
     */
    fun cancelSfAnimationAndHideSurfaces(t: SurfaceControl.Transaction) {
        val floatingIcons = windowAnimContext.floatingIcons
        val springIcons = floatingIcons.filterIsInstance<FloatingIconLayer2>()
        val iconSurfaces = springIcons.map { it.floatingIconSurfaceControl?.mSurfaceControl }
        val rrCtrl = windowAnimContext.remoteAnimationTargetSet?.firstTarget?.leash?.mSurfaceControl
        // filterNotNull drops a missing leash and icons without a surface, and the isValid filter
        // skips surfaces that are already released.
        val allControl = (iconSurfaces + rrCtrl).filterNotNull().filter { it.isValid }
        for (sf in allControl) {
            t.setVisibility(sf, false)
        }
        SyncRtSurfaceTransactionApplierCompat.applyTransactionOnDraw(floatingMultiFlyIconView, t)
        Log.d(TAG, "cancelAnimationWithTransaction with SyncRt")
    }

    fun setSfAnimParam(sfAnimParam: SfAnimParam) {
        if (windowAnimImplementorDispatcher.getLastAnimType() === RectFSpringAnim.AnimType.OPEN_FROM_HOME) {
            // Only a visible leftover view is handed over, and it is cleared afterwards so it is
            // handed over just once.
            if (lastFloatingMultiFlyIconView != null && lastFloatingMultiFlyIconView!!.visibility == View.VISIBLE) {
                sfAnimParam.floatingMultiFlyIconView = lastFloatingMultiFlyIconView
                lastFloatingMultiFlyIconView = null
            }
        }
    }


    fun resetFloatingMultiFlyIconViewByCancel(onComplete: (() -> Unit)?) {
        // With no view held, onComplete runs at once.
        if (floatingMultiFlyIconView == null) {
            onComplete?.invoke()
            return
        }
        // The view is released only after a close-to-home animation, and onComplete runs first,
        // since no later end finds a released view. Otherwise the view is kept for the next
        // launch and onComplete is not called here.
        if (windowAnimImplementorDispatcher.getLastAnimType() === RectFSpringAnim.AnimType.CLOSE_TO_HOME) {
            onComplete?.invoke()
            floatingMultiFlyIconView?.setVisibility(View.GONE)
            floatingMultiFlyIconView?.recycle(true)
            floatingMultiFlyIconView = null
        }
    }

    /**
     * Unlike the cancel path, this releases the view whatever the last anim type was; when no view
     * is held, onComplete is not called.
     */
    fun resetFloatingMultiFlyIconViewByEnd(onComplete: (() -> Unit)?) {
        if (floatingMultiFlyIconView != null) {
            // onComplete runs before the view is hidden and recycled.
            onComplete?.invoke()
            floatingMultiFlyIconView?.visibility = View.GONE
            floatingMultiFlyIconView?.recycle(true)
            floatingMultiFlyIconView = null
        }
    }

}
