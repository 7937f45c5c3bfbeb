/*
 * Moves the hotseat view between its launcher parent and a container inside a separately added
 * window, so the same view can show as a dock. init must run first: it adds the root view to the
 * WindowManager with the shared layout params that updateDimAmount later casts and edits.
 * showHotSeatsInDock saves the hotseat's visibility, alpha and translationX, overrides them and
 * reparents the view into the window. hideHotSeatsFromDock moves it back and restores the saved
 * values. Horizontal placement comes from root-view padding set in updateParams, and isDockLeft
 * and isDockInHalfMode read that padding back.
 */
package com.miui.home.launcher.dock

import android.content.Context
import android.graphics.PixelFormat
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.common.MiShadowUtils
import com.miui.home.launcher.hotseats.HotSeats
import com.miui.home.recents.util.Utilities

class DockWindowManager(
    private val hotSeatsView: View,
    private val mDockRootView: DockContainerView,
    hotSeatsContainer: ViewGroup
) {
    private val mContext: Context = hotSeatsView.context
    /**
     * Fetched on first use; the !! throws if the service is unavailable.
     */
    private val mWindowManager: WindowManager by lazy { mContext.getSystemService(WindowManager::class.java)!! }
    /**
     * Read at construction, so the hotseat must still sit in its launcher parent then; the cast
     * throws if that parent is not a ViewGroup.
     */
    private val mContainerInLauncher: ViewGroup = hotSeatsView.parent as ViewGroup
    private val mContainerInDock: ViewGroup = hotSeatsContainer

    /**
     * These three are saved by showHotSeatsInDock and restored by hideHotSeatsFromDock;
     * resetOldValue brings back these defaults: 0 (View.VISIBLE), alpha 1 and translationX 0.
     */
    var mHotSeatsOldVisibility = 0
    var mHotSeatsOldAlpha = 1f
    private var mHotSeatsOldTranslationX = 0f
    private var mIsLeftPage = false
    /**
     * -1 means full width, matching the updateParams convention.
     */
    private var mDockViewWidth = -1
    private var mIsFullscreen = true

    /**
     * Must come before every other call that touches the window, since the root view has no window
     * layout params until it is added here.
     */
    fun init() {
        mWindowManager.addView(mDockRootView, LAYOUT_PARAMS)
        mDockRootView.visibility = View.GONE
    }

    /**
     * @param isLeft    是否位于左侧
     * @param width     坞宽度。-1 表示全屏。
     */
    fun updateParams(isLeft: Boolean, width: Int, force: Boolean = false) {
        mIsFullscreen = width == -1
        mIsLeftPage = isLeft
        mDockViewWidth = width

        Log.i(
            "DockWindowManager",
            "updateParams: mDockViewWidth=$mDockViewWidth, mIsLeftPage=$mIsLeftPage, mIsFullscreen=$mIsFullscreen, updateNow=$force"
        )
        // Without force only the fields change; the padding waits for a later forced call such as
        // updateParams(), showHotSeatsInDock or hideHotSeatsFromDock.
        if (!force) return

        if (mIsFullscreen) {
            mDockRootView.setPadding(0, 0, 0, 0)
        } else if (isLeft) {
            // The spare width becomes left padding, e.g. a screen 1080 wide and width 540 give a
            // left padding of 540, so the content fills the right 540 pixels.
            mDockRootView.setPadding(DeviceConfig.getRealScreenWidth() - width, 0, 0, 0)
        } else {
            // Mirror case: the spare width becomes right padding.
            mDockRootView.setPadding(0, 0, DeviceConfig.getRealScreenWidth() - width, 0)
        }
    }

    fun updateParams() {
        updateParams(mIsLeftPage, mDockViewWidth, true)
    }

    fun getDockViewWidth(): Int {
        // Reports the laid-out width of the in-window container, not the stored mDockViewWidth, so
        // it is 0 before layout.
        return mContainerInDock.width
    }

    fun isDockLeft(): Boolean {
        // True only when a forced update applied isLeft with a width below the screen width.
        return mDockRootView.paddingLeft > 0
    }

    fun isDockInHalfMode(): Boolean {
        // Any nonzero side padding means a forced update applied a width that is neither -1 nor
        // the full screen width.
        return mDockRootView.paddingLeft != 0 || mDockRootView.paddingRight != 0
    }

    fun destroy() {
        // Resetting first means the restore below gives the hotseat default visibility, alpha 1
        // and no horizontal offset before the window is removed.
        resetOldValue()
        hideHotSeatsFromDock(true)
        hotSeatsView.translationY = 0f
        mWindowManager.removeView(mDockRootView)
    }

    fun invalidateDockView() {
        mDockRootView.postInvalidate()
    }

    fun showHotSeatsInDock() {
        if (hotSeatsView is HotSeats && MiShadowUtils.isSupportMiShadow) {
            // DockContainerView 内不需要阴影
            hotSeatsView.hideViewShadow()
        }
        Log.i(
            "DockWindowManager",
            "showHotSeatsInDock: mDockViewWidth=$mDockViewWidth, mIsLeftPage=$mIsLeftPage, mIsFullscreen=$mIsFullscreen"
        )
        updateParams(mIsLeftPage, mDockViewWidth, true)

        // Saved before the overrides below so hideHotSeatsFromDock can put them back.
        mHotSeatsOldVisibility = hotSeatsView.visibility
        mHotSeatsOldAlpha = hotSeatsView.alpha
        mHotSeatsOldTranslationX = hotSeatsView.translationX
        mDockRootView.visibility = View.VISIBLE
        hotSeatsView.visibility = View.VISIBLE
        hotSeatsView.alpha = 1f
        hotSeatsView.translationX = 0f
        reparentView(hotSeatsView, mContainerInDock)
    }

    fun hideHotSeatsFromDock(hideRootView: Boolean) {
        reparentView(hotSeatsView, mContainerInLauncher)
        updateParams(mIsLeftPage, mDockViewWidth, true)

        if (hideRootView) {
            hideDockRootView()
        }
        hotSeatsView.visibility = mHotSeatsOldVisibility
        hotSeatsView.alpha = mHotSeatsOldAlpha
        hotSeatsView.translationX = mHotSeatsOldTranslationX
        // Hotseat 移回 Launcher，恢复阴影
        if (hotSeatsView is HotSeats && MiShadowUtils.isSupportMiShadow) {
            hotSeatsView.showViewShadow()
        }
    }

    fun resetOldValue() {
        mHotSeatsOldVisibility = 0
        mHotSeatsOldAlpha = 1f
        mHotSeatsOldTranslationX = 0f
    }

    fun hideDockRootView() {
        mDockRootView.visibility = View.GONE
    }

    fun updateDimAmount(dimAmount: Float) {
        (mDockRootView.layoutParams as WindowManager.LayoutParams).apply {
            this.dimAmount = dimAmount
            // A positive amount sets the dim-behind flag, and zero or less clears it; the edited
            // params are then pushed to the window.
            if (dimAmount > 0) {
                flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            } else {
                flags = flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
            }
            mWindowManager.updateViewLayout(mDockRootView, this)
        }
    }

    companion object {
        /**
         * A single params object in the companion, shared by every instance of this class.
         */
        private val LAYOUT_PARAMS = WindowManager.LayoutParams().apply {
            type = 2001
            gravity = Gravity.CENTER
            // Not focusable, so the window never takes key focus; it receives outside-touch events
            // and is laid out in screen coordinates.
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING or
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            format = PixelFormat.TRANSLUCENT
            title = "Apps Dock"
            Utilities.setFitInsetsTypes(this, 0)
            WindowUtils.setTrustedOverlay(this)
        }

        private fun reparentView(view: View, newParent: ViewGroup, useOriginalLayoutParams: Boolean = true) {
            val currentParent = view.parent
            // Returning when the view is already in place keeps repeated show or hide calls from
            // removing and re-adding it.
            if (currentParent == newParent) return
            // A view with no ViewGroup parent stays detached and is not added to newParent.
            if (currentParent is ViewGroup) {
                currentParent.removeView(view)
                // Keeps the view's own layout params across the move when useOriginalLayoutParams
                // is true, which is the default both callers here use.
                val originalLp = if (useOriginalLayoutParams) view.layoutParams else null
                newParent.addView(view, originalLp)
            }
        }
    }
}
