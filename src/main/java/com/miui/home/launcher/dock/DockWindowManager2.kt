/*
 * Puts the dock container view in its own window and moves the HotSeats view into the given
 * container. It moves that window between three layers through a reflected WindowManager call: 1
 * is above launcher, 2 is above app, 3 is below launcher. Raising records the HotSeats visibility
 * and alpha. Lowering restores them, either at once or after a 200 ms fade whose end or cancel
 * listener does the restore and the layer change. Every instance shares one static LAYOUT_PARAMS,
 * which holds the window height and private flags. Call init before the other methods, and call
 * destroy to undo it.
 */
package com.miui.home.launcher.dock

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
import android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
import android.widget.FrameLayout

import com.android.systemui.shared.recents.system.SurfaceControlCompat
import com.android.systemui.shared.recents.system.SurfaceControlUtils
import com.miui.home.R
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.DragController
import com.miui.home.launcher.MiuiHomeLog
import com.miui.home.launcher.common.BlurUtils
import com.miui.home.launcher.common.MiShadowUtils
import com.miui.home.launcher.hotseats.HotSeats
import com.miui.home.recents.util.Utilities
import com.miui.launcher.utils.ReflectUtils

class DockWindowManager2(private val mHotSeats: HotSeats, private val mDockRootView: DockContainerView, hotSeatsContainer: ViewGroup) {

    private val mContext = mHotSeats.context
    private val mWindowManager: WindowManager by lazy {
        mContext.getSystemService(WindowManager::class.java)
    }
    private val mDockDragLayer = hotSeatsContainer
    /**
     * Last height mode applied, where true means MATCH_PARENT; updateDockWindowHeight checks it
     * against LAYOUT_PARAMS.height.
     */
    private var mDockWindowIsFullscreen = false
    /**
     * True when the last updateParams call received a dockWidth of -1.
     */
    var mIsFullscreen = true
        private set
    var mIsLeftPage = false
        private set
    /**
     * -1 means full width; it is stored so the no-argument updateParams can apply it again.
     */
    private var mDockWidth = -1
    /**
     * Visibility and alpha recorded when the dock leaves layer 3, and restored when it returns;
     * the defaults match resetOldValue.
     */
    var mHotSeatsOldVisibility = 0
    var mHotSeatsOldAlpha = 1f
    // 1: above launcher, 2: above app, 3: below launcher, -1: unknown
    private var mDockHierarchy = -1
    /**
     * True only around the cancel call in setDockAbove*, so the cancel listener does not drop the
     * dock back to layer 3 while it is being raised.
     */
    private var mIsRaisingDock = false

    fun init() {
        Log.i("DockWindowManager2", "addView mDockRootView = $mDockRootView")
        // The flag is set before addView so the window is added with it.
        setCanPlayMoveAnimation(false)
        mWindowManager.addView(mDockRootView, LAYOUT_PARAMS)
        mDockRootView.post {
            // Posted, so the surface lookup runs after addView, once the view's queue handles it;
            // dockLeash stays null until then.
            dockLeash = SurfaceControlUtils.getSurfaceControlCompat(mDockRootView)
            Log.i("DockWindowManager", "dockLeash = $dockLeash")
        }
        val lpHotseat = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        lpHotseat.gravity = Gravity.BOTTOM
        mHotSeats.setPadding(mContext.resources.getDimensionPixelSize(R.dimen.hotseats_padding_side), mContext.resources.getDimensionPixelSize(R.dimen.hotseats_padding_top), mContext.resources.getDimensionPixelSize(R.dimen.hotseats_padding_side), mContext.resources.getDimensionPixelSize(R.dimen.hotseats_padding_bottom))
        mHotSeats.clipChildren = false
        mHotSeats.clipToPadding = false

        // A view may have only one parent, so it is detached from its old parent before being
        // added here; if it is already here, nothing changes.
        if (mDockDragLayer != mHotSeats.parent) {
            mHotSeats.parent?.let {(it as ViewGroup).removeView(mHotSeats)}
            mDockDragLayer.addView(mHotSeats, lpHotseat)
        }
        // Starts on layer 3; with the saved visibility still VISIBLE, this takes the direct
        // restore path and no fade runs.
        setDockBelowLauncher()
        mDockHideAlphaAnimation.addListener(animatorListenerAdapter)
        mDockHideAlphaAnimation.duration = 200
    }

    fun destroy() {
        Log.i("DockWindowManager2", "removeView mDockRootView = $mDockRootView")
        // Cleared so the next init starts from a visible state.
        resetOldValue()
        mHotSeats.translationX = 0f
        mHotSeats.translationY = 0f
        mHotSeats.scaleX = 1f
        mHotSeats.scaleY = 1f
        // Cancelled before the window is removed, because a running fade's cancel listener
        // restores the view and may update the layer.
        mDockHideAlphaAnimation.cancel()
        mDockDragLayer.removeView(mHotSeats)
        mWindowManager.removeView(mDockRootView)
    }

    private fun setCanPlayMoveAnimation(canPlay: Boolean) {
        // Above API 33, a LayoutParams method is called by reflection; otherwise bit 0x40 of
        // privateFlags is cleared when canPlay is true and set when it is false, and any failure
        // is only logged.
        if (Build.VERSION.SDK_INT > 33) {
            ReflectUtils.callObjectMethod(LAYOUT_PARAMS, Void::class.java, "setCanPlayMoveAnimation", arrayOf(Boolean::class.javaPrimitiveType), canPlay)
        } else {
            try {
                val clazz: Class<*> = LAYOUT_PARAMS.javaClass
                val clazzInt: Class<*> = Integer.TYPE
                val value = ReflectUtils.getFieldValue(clazz, LAYOUT_PARAMS, "privateFlags", ReflectUtils.getSignature(clazzInt)) as Int
                ReflectUtils.setValue(LAYOUT_PARAMS, "privateFlags", clazzInt, if (canPlay) (value and 0x40.inv()) else (value or 0x40))
            } catch (th: Throwable) {
                Log.d("DockWindowManager2", "fail to setCanPlayMoveAnimation: " + th.message)
            }
        }
    }

    fun updateDockWindowHeight(isFullscreen: Boolean) {
        // Returns early only when the cached mode and the actual height both match the request, so
        // a height that another instance changed in the shared params is still corrected.
        if (mDockWindowIsFullscreen == isFullscreen && (LAYOUT_PARAMS.height == WindowManager.LayoutParams.MATCH_PARENT) == isFullscreen) {
            return
        }
        mDockWindowIsFullscreen = isFullscreen
        if (isFullscreen) {
            LAYOUT_PARAMS.height = WindowManager.LayoutParams.MATCH_PARENT
        } else {
            LAYOUT_PARAMS.height = DeviceConfig.getDockWindowHeight()
        }
        MiuiHomeLog.log("DockWindowManager2", "updateDockWindowHeight LAYOUT_PARAMS.height = ${LAYOUT_PARAMS.height}")
        mWindowManager.updateViewLayout(mDockRootView, LAYOUT_PARAMS)
    }

    fun resetOldValue() {
        mHotSeatsOldVisibility = View.VISIBLE
        mHotSeatsOldAlpha = 1f
    }

    /**
     * Fades HotSeats alpha from 1 to 0; the duration and listener are set in init.
     */
    private val mDockHideAlphaAnimation = ObjectAnimator.ofFloat(mHotSeats, View.ALPHA, 1f, 0f)
    private val animatorListenerAdapter: AnimatorListenerAdapter = object : AnimatorListenerAdapter() {
        override fun onAnimationCancel(animation: Animator) {
            MiuiHomeLog.log("DockWindowManager2", "DockHideAlphaAnimation onAnimationCancel")
            mHotSeats.visibility = mHotSeatsOldVisibility
            mHotSeats.alpha = mHotSeatsOldAlpha
            // mIsRaisingDock is checked so that the cancel made by a raise does not undo it.
            if (mDockHierarchy != 3 && !mIsRaisingDock) {
                updateDockHierarchy(3)
            }
        }

        override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
            MiuiHomeLog.log("DockWindowManager2", "DockHideAlphaAnimation onAnimationEnd")
            mHotSeats.visibility = mHotSeatsOldVisibility
            mHotSeats.alpha = mHotSeatsOldAlpha
            if (mDockHierarchy != 3 && !mIsRaisingDock) {
                updateDockHierarchy(3)
            }
        }
    }


    fun setDockAboveApp() {
        Log.d("DockWindowManager2", "before setDockAboveApp, mDockHierarchy is ${convertToMsg(mDockHierarchy)}")
        mIsRaisingDock = true
        mDockHideAlphaAnimation.cancel()
        mIsRaisingDock = false
        // Values are recorded only when leaving layer 3, so moving from 1 to 2 keeps the
        // launcher-state values instead of the forced VISIBLE and 1f.
        if (mDockHierarchy == 3) {
            mHotSeatsOldVisibility = mHotSeats.visibility
            mHotSeatsOldAlpha = mHotSeats.alpha
        }
        mHotSeats.visibility = View.VISIBLE
        mHotSeats.alpha = 1f

        if(mDockHierarchy != 2) {
            updateDockHierarchy(2)
        }
        // The shadow is hidden while the dock is raised and shown again by setDockBelowLauncher.
        if (MiShadowUtils.isSupportMiShadow) {
            mHotSeats.hideViewShadow()
        }
    }

    fun setDockAboveLauncher() {
        Log.d("DockWindowManager2", "before setDockAboveLauncher, mDockHierarchy is ${convertToMsg(mDockHierarchy)}")
        mIsRaisingDock = true
        mDockHideAlphaAnimation.cancel()
        mIsRaisingDock = false
        // Same recording rule as setDockAboveApp, with layer 1 as the target.
        if (mDockHierarchy == 3) {
            mHotSeatsOldVisibility = mHotSeats.visibility
            mHotSeatsOldAlpha = mHotSeats.alpha
        }
        mHotSeats.visibility = View.VISIBLE
        mHotSeats.alpha = 1f

        if(mDockHierarchy != 1) {
            updateDockHierarchy(1)
        }
        if (MiShadowUtils.isSupportMiShadow) {
            mHotSeats.hideViewShadow()
        }
    }

    fun setDockBelowLauncher() {
        Log.d("DockWindowManager2", "before setDockBelowLauncher, mDockHierarchy is ${convertToMsg(mDockHierarchy)}")
        // While the blur animation runs, nothing changes; BlurUtils is told to call again later.
        if (BlurUtils.isBlurAnimRunning()) {
            Log.w("DockWindowManager2", "setDockBelowLauncher but blur anim running, return")
            BlurUtils.setDelayToUpdateDockLayer(true)
            return
        }
        BlurUtils.setDelayToUpdateDockLayer(false)
        // Example: if HotSeats was GONE when raised, it fades from 1 to 0 while still on the
        // raised layer, and the listener then restores GONE and moves it to layer 3.
        if (mHotSeatsOldVisibility != View.VISIBLE) {
            MiuiHomeLog.log("DockWindowManager2", "start Dock Hide Alpha Animation")
            mDockHideAlphaAnimation.start()
        } else {
            // If a fade was running, its cancel listener already restores the values and sets
            // layer 3, so the check below then skips a second update.
            mDockHideAlphaAnimation.cancel()
            mHotSeats.visibility = mHotSeatsOldVisibility
            mHotSeats.alpha = mHotSeatsOldAlpha
            if (mDockHierarchy != 3) {
                updateDockHierarchy(3)
            }
        }
        if (MiShadowUtils.isSupportMiShadow) {
            mHotSeats.showViewShadow()
        }
    }

    fun isDockAboveApp(): Boolean {
        return mDockHierarchy == 2
    }

    private fun updateDockHierarchy(hierarchy: Int) {
        // The field changes only after the reflected call returns.
        ReflectUtils.callObjectMethod(mWindowManager, Void::class.java, "updateDockHierarchy", arrayOf(Integer.TYPE), hierarchy)
        mDockHierarchy = hierarchy
    }

    fun updateParams(isLeftPage: Boolean, dockWidth: Int, applyTouchRegion: Boolean) {
        // dockWidth -1 means the dock fills the width.
        mIsFullscreen = dockWidth == -1
        Log.d("DockWindowManager2", "updateParams: mIsFullscreen = $mIsFullscreen")
        mIsLeftPage = isLeftPage
        mDockWidth = dockWidth
        // With applyTouchRegion false, the values are only stored.
        if (!applyTouchRegion) {
            return
        }
        if (mIsFullscreen) {
            mDockRootView.updateTouchRegionTranslationX(0)
        } else if (isLeftPage) {
            // Shifts the touch region by half the unused width: a 1080 screen with an 800 dock
            // gives 140 on the left page and -140 otherwise.
            mDockRootView.updateTouchRegionTranslationX((DeviceConfig.getRealScreenWidth() - dockWidth) / 2)
        } else {
            mDockRootView.updateTouchRegionTranslationX(-(DeviceConfig.getRealScreenWidth() - dockWidth) / 2)
        }
    }

    fun updateParams() {
        updateParams(mIsLeftPage, mDockWidth, true)
    }

    fun invalidateDockView() {
        // postInvalidate may be called from any thread.
        mDockRootView.postInvalidate()
    }

    fun updateDockLayoutStatus(dragController: DragController, isInLauncher: Boolean) {
        // isInLauncher false marks the dock as shown over an app or recents; both views get the
        // same DragController.
        mDockRootView.setDockShowInAppOrRecent(!isInLauncher)
        mDockRootView.setDragController(dragController)
        mHotSeats.setDragController(dragController)
    }

    companion object {
        /**
         * One instance shared by every DockWindowManager2 and changed in place by
         * setCanPlayMoveAnimation and updateDockWindowHeight; the initial height is read once when
         * the class initializes.
         */
        private val LAYOUT_PARAMS: LayoutParams = LayoutParams().apply {
            type = 2997
            gravity = Gravity.BOTTOM
            flags =
                FLAG_LAYOUT_IN_SCREEN or FLAG_NOT_FOCUSABLE or FLAG_TOUCHABLE_WHEN_WAKING or FLAG_WATCH_OUTSIDE_TOUCH
            format = PixelFormat.TRANSLUCENT
            setTitle("Floating Dock")

            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = DeviceConfig.getDockWindowHeight()
            Utilities.setFitInsetsTypes(this, 0)
            WindowUtils.setTrustedOverlay(this)
        }
        @JvmField
        var dockLeash: SurfaceControlCompat? = null

        /**
         * Turns a layer code into a log label; any other value, including the initial -1, gives
         * UNKNOWN.
         */
        fun convertToMsg(hierarchy: Int): String {
            return when (hierarchy) {
                3 -> "DOCK_BELOW_LAUNCHER"
                1 -> "DOCK_ABOVE_LAUNCHER"
                2 -> "DOCK_ABOVE_APP"
                else -> "UNKNOWN"
            }
        }
    }
}
