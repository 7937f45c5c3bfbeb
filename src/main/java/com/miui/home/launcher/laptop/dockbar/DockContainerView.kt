/*
 * Hosts the HotSeats in laptop mode inside a full-size frame and limits which part of the window
 * takes touches. While the view is attached, it observes grid config changes and hooks the view
 * tree's internal-insets pass. On each pass, the whole window is made touchable when the launchpad
 * is shown, the dock is in shortcut menu mode, or the snapshot layout is showing. Otherwise
 * mTouchableRegion is filled through resolveTouchableRegion, or left empty while the launcher is
 * paused. dispatchTouchEvent reuses that same region to reject touch-downs outside it.
 */
package com.miui.home.launcher.laptop.dockbar

import android.content.Context
import android.graphics.Region
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import com.android.systemui.shared.recents.touchableRegion.InternalInsetsInfoCompat
import com.android.systemui.shared.recents.touchableRegion.OnComputeInternalInsetsListenerCompat
import com.android.systemui.shared.recents.touchableRegion.TouchableRegionCompat
import com.miui.home.R
import com.miui.home.launcher.Application
import com.miui.home.customview.FitSystemWindowView
import com.miui.home.launcher.dock.CustomizedTouchableRegion
import com.miui.home.launcher.dock.resolveTouchableRegion
import com.miui.home.launcher.grid.GridConfig
import com.miui.home.launcher.grid.GridConfigChangeCallback
import com.miui.home.launcher.grid.GridController
import com.miui.home.launcher.grid.GridType
import com.miui.home.launcher.hotseats.HotSeats

class DockContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : FitSystemWindowView(context, attrs), CustomizedTouchableRegion, GridConfigChangeCallback {
    /**
     * Only stored by setGrid and returned by getGridConfig; nothing else in this view reads it.
     */
    private var mGridConfig: GridConfig? = null
    /**
     * Set only by attachHotSeats; detachHotSeat removes whatever view it holds.
     */
    private var mHotSeats: HotSeats? = null
    /**
     * Shared by the insets listener and dispatchTouchEvent, and both overwrite it before use. Its
     * contents last only until the next insets pass or touch-down.
     */
    val mTouchableRegion = Region()

    private val mComputeInternalInsetsListener: OnComputeInternalInsetsListenerCompat =
        object : OnComputeInternalInsetsListenerCompat {
            override fun onComputeInternalInsets(inoutInfo: InternalInsetsInfoCompat) {
                // With no launcher, the insets info is left as it came in.
                val launcher = Application.getLauncher() ?: return
                val allAppsController = launcher.laptopAllAppsController
                val isInShortcutMenuMode =
                    if (launcher.dockController is LaptopDockController) {
                        (launcher.dockController as LaptopDockController).isInShortcutMenuMode()
                    } else false
                // A paused launcher gives 1, and the region then stays empty, so no part of the
                // dock window accepts touches.
                val isPause = if (Application.getLauncher() != null
                    && Application.getLauncher().isPause
                ) 1 else 0
                // && binds tighter than ||. The test is: launchpad shown, or shortcut menu mode,
                // or the shortcut menu layer's snapshot layout showing.
                if (allAppsController != null && allAppsController.isShowLaptopAllApps || isInShortcutMenuMode
                    || (allAppsController != null && allAppsController.getShortcutMenuLayer() != null
                    && allAppsController.getShortcutMenuLayer().isSnapshotLayoutShowing)
                ) {
                    // whole frame is touchable
                    inoutInfo.setTouchableInsets(0)
                    Log.d(TAG, "onComputeInternalInsets : 0")
                } else {
                    // only the given region is touchable
                    inoutInfo.setTouchableInsets(3)
                    // Cleared first so that a paused launcher reports an empty region rather than
                    // the previous one.
                    mTouchableRegion.setEmpty()
                    if (isPause == 0) {
                        computeTouchableRegion(mTouchableRegion)
                    }
                    inoutInfo.setTouchableRegion(mTouchableRegion)
                    Log.d(TAG, "onComputeInternalInsets :$mTouchableRegion")
                }
            }
        }

    /**
     * Fills the region through the shared resolveTouchableRegion helper and always reports
     * success.
     */
    override fun computeTouchableRegion(region: Region): Boolean {
        resolveTouchableRegion(region)
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        GridController.getInstance().registerGridConfigChangeObserver(this)
        // Paired with the removal in onDetachedFromWindow, so the listener and grid observer live
        // only while attached.
        TouchableRegionCompat.addOnComputeInternalInsetsListener(
            viewTreeObserver, mComputeInternalInsetsListener
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        GridController.getInstance().unRegisterGridConfigChangeObserver(this)
        TouchableRegionCompat.removeOnComputeInternalInsetsListener(
            viewTreeObserver, mComputeInternalInsetsListener
        )
    }

    fun attachHotSeats(hotSeats: HotSeats) {
        // A hot seats view already in this container is skipped. One held by another parent must
        // be removed first, because addView rejects a child that already has a parent.
        if (hotSeats.parent != this) {
            mHotSeats = hotSeats
            val flp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            flp.gravity = Gravity.BOTTOM
            mHotSeats!!.setPadding(
                mContext.resources.getDimensionPixelSize(R.dimen.hotseats_padding_side),
                mContext.resources.getDimensionPixelSize(R.dimen.hotseats_padding_top),
                mContext.resources.getDimensionPixelSize(R.dimen.hotseats_padding_side),
                mContext.resources.getDimensionPixelSize(R.dimen.hotseats_padding_bottom)
            )
            // Clipping is turned off so that children can draw past the padding and the view's
            // bounds.
            mHotSeats!!.clipChildren = false
            mHotSeats!!.clipToPadding = false
            // Forces the view visible and opaque, whatever state it had before.
            mHotSeats!!.visibility = VISIBLE
            mHotSeats!!.alpha = 1f
            Log.d(TAG, "laptop attach HotSeats")
            addView(hotSeats, flp)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            // The region is recomputed at each touch-down. If the down point is outside it, this
            // returns false, so neither this view nor its children get that gesture.
            resolveTouchableRegion(mTouchableRegion)
            if (!mTouchableRegion.contains(ev.x.toInt(), ev.y.toInt())) return false
        }
        return super.dispatchTouchEvent(ev)
    }

    fun detachHotSeat() {
        Log.d(TAG, "laptop remove HotSeats")
        removeView(mHotSeats)
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        val windowInsets: WindowInsets = super.onApplyWindowInsets(insets)
        // The superclass handles the insets first; the padding is then zeroed so that the window
        // insets never shrink the content.
        setPadding(0, 0, 0, 0)
        return windowInsets
    }

    override fun setGrid(gridConfig: GridConfig?) {
        mGridConfig = gridConfig
    }

    override fun getGridType(): GridType {
        return GridType.GRID_TYPE_IN_DOCK
    }

    override fun getGridConfig(): GridConfig? {
        return mGridConfig
    }

    companion object {
        private const val TAG = "DockContainerView"
    }

    /**
     * Nothing to update on a grid change; only the config stored by setGrid is kept.
     */
    override fun onGridChanged() {}
}
