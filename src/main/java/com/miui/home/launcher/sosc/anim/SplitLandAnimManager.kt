/*
 * Singleton that creates and removes the mock view used by split-screen transitions.
 * generateAnimViews snapshots the current CellLayout into a bitmap and shows it in an ImageView in
 * the launcher container. It then reloads the launcher for the new event, hides soscAnimatorView,
 * and records which view plays the full-screen role and which the half-screen role. Animators read
 * those roles through mFullScreenView and mHalfScreenView. recycle, recycleWithoutEvent and
 * onOrientationChanged all end in recycleInner, which detaches the image, drops its bitmap and
 * nulls both roles. A pending RecycleRunnable can delay that teardown, and generateAnimViews
 * cancels it if a new transition arrives first.
 */
package com.miui.home.launcher.sosc.anim

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.Gravity
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.miui.creation.logger.MLLog
import com.miui.home.R
import com.miui.home.launcher.Application
import com.miui.home.launcher.CellLayout
import com.miui.home.launcher.Launcher
import com.miui.home.common.utils.WallpaperUtils
import com.miui.home.launcher.common.BlurUtilities
import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.sosc.anim.helper.HomeSplitScreenAnimController
import com.miui.home.launcher.sosc.interceptor.helper.AnimStrategyHelper
import com.miui.home.common.multithread.UiThreadHelper
import com.miui.home.recents.anim.StateManager
import com.miui.launcher.sosc.module.SoscEvent
import com.miui.launcher.utils.BitmapRenderer
import java.util.concurrent.CountDownLatch
import miuix.animation.Folme
import miuix.animation.controller.AnimState
import miuix.animation.property.ViewProperty

/**
 * 分屏转场动画管理类
 * - 控制 mocking view 的显示
 */
class SplitLandAnimManager {
    private val TAG = "SplitLandAnimManager"
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so only one instance is created even on
         * concurrent first access.
         */
        private val single: SplitLandAnimManager by lazy { SplitLandAnimManager() }
        @JvmStatic
        fun getInstance(): SplitLandAnimManager = single
    }
    private var mRecycleRunnable: RecycleRunnable? = null
    /**
     * Replaced before each PixelCopy so await only waits for that capture's callback.
     */
    private var mCountDownLock = CountDownLatch(1)
    /**
     * One ImageView is reused for every transition. FIT_START with full height keeps the snapshot
     * anchored at the top-left instead of centred.
     */
    private val mImageView = ImageView(Application.getInstance()).apply {
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        scaleType = ImageView.ScaleType.FIT_START
    }

    /**
     * 生成 mocking view
     */
    fun generateAnimViews(soscEvent: SoscEvent) {
        val launcher = Application.getLauncher() ?: return
        val recycleRunnable = mRecycleRunnable
        // A pending delayed recycle means the previous mock view is still attached; it is
        // cancelled here and remembered so the checks below can finish or reuse it.
        val hasRecycleTask: Boolean = if (recycleRunnable != null) {
            MLLog.i(TAG, "generateAnimViews: recycleAndReload is called, but mock view isn't removed")
            recycleRunnable.clear()
            true
        } else {
            false
        }

        // An attached image with no pending recycle means a transition is already running, so a
        // second call is ignored.
        if (mImageView.parent != null && !hasRecycleTask) return
        // If the half/full mode is unchanged there is nothing to animate. Any teardown just
        // cancelled is run now so it is not lost.
        if (soscEvent.isHalfSoscSplit == launcher.mLastEvent.isHalfSoscSplit) {
            if (hasRecycleTask) recycleRunnable?.run()
            return
        }
        val soscAnimatorView = launcher.soscAnimatorView
        val inAnimation = arrayOf(soscAnimatorView)


        val isLastHalfSplit = launcher.mLastEvent.isHalfSoscSplit

        // Captured before reloadWithSoscEvent further down, so the bitmap shows the layout from
        // before this event.
        val bp = copyCellLayout(launcher)
        // scale with bitmap
        mImageView.setImageBitmap(bp)
        (mImageView.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = Gravity.LEFT
            topMargin = 0
            leftMargin = soscAnimatorView.left
            width = soscAnimatorView.layoutParams.width
        }

        //remove old state
        Folme.useAt(*inAnimation).state().cancel()

        // The image starts opaque at the live view's current translation, so it covers the live
        // view exactly when it appears.
        Folme.useAt(mImageView).state()
            .setTo(
                AnimState().add(ViewProperty.AUTO_ALPHA, 1f).add(
                    ViewProperty.TRANSLATION_X,
                    soscAnimatorView.translationX
                )
            )

        // Skipped when a cancelled recycle left the image attached, which avoids adding it to a
        // parent twice.
        if (mImageView.parent == null) {
            val container = launcher.findViewById<FrameLayout>(R.id.fl_container)
            container?.addView(mImageView)
        }

        launcher.reloadWithSoscEvent(soscEvent)


        mImageView.apply {
            soscAnimatorView.alpha = 0f
            soscAnimatorView.visibility = View.INVISIBLE
        }


        // Example: coming from full screen (isLastHalfSplit false), the snapshot holds the old
        // full-screen layout and so takes the full-screen role, while the reloaded live view
        // becomes the half-screen one.
        if (!isLastHalfSplit) {
            mFullScreenView = mImageView
            mHalfScreenView = soscAnimatorView
        } else {
            mFullScreenView = soscAnimatorView
            mHalfScreenView = mImageView
        }
        MLLog.i(TAG, "generateAnimViews half:${mHalfScreenView?.javaClass?.simpleName} / full:${mFullScreenView?.javaClass?.simpleName}")
    }

    private fun copyCellLayout(launcher: Launcher): Bitmap {
        val isBlurEnable = BlurUtilities.isBlurSupportedWithoutTheme()
        // The window capture with blur is used only when blur is supported,
        // HomeSplitScreenAnimController.isDefaultShow() holds and no window animation is running;
        // otherwise the layout is drawn directly.
        return if (isBlurEnable && HomeSplitScreenAnimController.isDefaultShow() && !StateManager.instance.isWindowAnimRunning) {
            copyCellLayoutWithBlur(launcher)
        } else {
            copyCellLayoutWithoutBlur(launcher, isBlurEnable)
        }
    }

    /**
     * Blocks the calling thread on the latch until PixelCopy reports back on the UiThreadHelper
     * handler, then returns the bitmap whatever the result code.
     */
    private fun copyCellLayoutWithBlur(launcher: Launcher): Bitmap {
        val cellLayout = launcher.currentCellLayout
        val bp = Bitmap.createBitmap(cellLayout.width, cellLayout.height, Bitmap.Config.ARGB_8888)

        val rect = Rect()
        // The capture area is the CellLayout's visible rectangle in window coordinates, taken from
        // what is on screen rather than redrawn.
        cellLayout.getGlobalVisibleRect(rect)
        var reusltCode = 0
        // 每次截图使用新的计数器，保证等待本次结果
        mCountDownLock = CountDownLatch(1)
        try {
            PixelCopy.request(
                launcher.window,
                rect,
                bp,
                {
                    reusltCode = it
                    mCountDownLock.countDown()
                },
                UiThreadHelper.getHandler()
            )
            mCountDownLock.await()
        } catch (e: IllegalArgumentException) {
            MLLog.e(TAG, "copyCellLayoutWithBlur", e)
        }

        MLLog.i(TAG, "copyCellLayout reusltCode:$reusltCode")


        return bp
    }

    private fun copyCellLayoutWithoutBlur(launcher: Launcher, isBlurEnable: Boolean): Bitmap {
        val cellLayout: CellLayout = launcher.currentCellLayout
        return BitmapRenderer.createHardwareBitmapWithAcceleratedCanvas(
            cellLayout.width,
            cellLayout.height,
            null,
            {
                // With blur supported, the layout is switched into screen-preview drawing and its
                // children invalidated only for this draw, then switched back.
                if (isBlurEnable) {
                    cellLayout.setIsDrawingInScreenPreview(true)
                    WallpaperUtils.invalidateChildViewGroup(cellLayout)
                }
                cellLayout.draw(it)
                if (isBlurEnable) {
                    cellLayout.setIsDrawingInScreenPreview(false)
                }
            },
            Utilities.hasDoubleRT()
        )
    }

    /**
     * 回收 mocking view
     */
    fun recycle(soscEvent: SoscEvent) {
        val launcher = Application.getLauncher()
        if (launcher != null) {
            val lastEvent = launcher.mLastEvent
            // When the bounds changed, the launcher is reloaded at once and teardown is put off
            // for 100 ms. When they match, the live view is restored and torn down immediately.
            if (soscEvent.bounds != lastEvent.bounds) {
                MLLog.i(TAG, "recycle() reload launcher")

                Folme.useAt(launcher.soscAnimatorView).state().cancel()
                launcher.soscAnimatorView?.apply {
                    translationX = 0f
                    visibility = View.VISIBLE
                }

                // reload launcher
                launcher.reloadWithSoscEvent(soscEvent)

                // 延迟一部分时间进行恢复
                mRecycleRunnable?.clear()
                val recycleRunnable = RecycleRunnable(launcher.soscAnimatorView)
                mRecycleRunnable = recycleRunnable

                launcher.soscAnimatorView?.postDelayed(recycleRunnable, 100)
                return
            }
            launcher.soscAnimatorView?.apply {
                translationX = 0f
                visibility = View.VISIBLE
                alpha = 1f
            }
        }
        recycleInner()
    }

    fun recycleWithoutEvent() {
        recycleInner()
    }

    fun onOrientationChanged() {
        // Runs only while both roles are set; cancelling their animations stops them moving views
        // that are about to be reset.
        if (mFullScreenView == null || mHalfScreenView == null) return
        Folme.useAt(mFullScreenView!!).state().cancel()
        Folme.useAt(mHalfScreenView!!).state().cancel()

        val launcher = Application.getLauncher()
        launcher?.soscAnimatorView?.apply {
            visibility = View.VISIBLE
            alpha = 1f
            translationX = 0f
        }
        recycleInner()
    }


    /**
     * Inner class so run and clear can null the manager's pending-runnable field. run restores the
     * live view's alpha before teardown, and clear removes the runnable from the view's queue.
     */
    private inner class RecycleRunnable(private val view: View?) : Runnable {
        override fun run() {
            view?.alpha = 1f
            recycleInner()
            mRecycleRunnable = null
        }

        fun clear() {
            view?.removeCallbacks(this)
            mRecycleRunnable = null
        }
    }

    private fun recycleInner() {
        MLLog.i(TAG, "recycleInner")
        // Resets the last strategy name so the next animator sees a name different from its own
        // and passes isNewStrategy as true.
        AnimStrategyHelper.lastExecutedStrategyName = ""
        if (mImageView.parent != null) {
            (mImageView.parent as ViewGroup).removeView(mImageView)
        }
        // Drops the snapshot bitmap reference so it is not held after the transition.
        mImageView.setImageBitmap(null)
        mFullScreenView = null
        mHalfScreenView = null
    }

    /**
     * mock view 正在显示中的，全屏的 workspace view
     */
    var mFullScreenView: View? = null
        private set

    /**
     * mock view 正在显示中的 分屏的 workspace view
     */
    var mHalfScreenView: View? = null
        private set
}
