/*
 * Hosts the dock: it wraps a drop-target layer that holds the hot seats, and decides whether each
 * touch goes to the shortcut menu, the slide-down-to-hide gesture or the drag controller. When the
 * view is the root of its own window, it reports a touchable region to the window so that touches
 * elsewhere pass through. That region is the drag layer's region plus a bottom strip as tall as
 * the navigation bar, shifted sideways. Outside touches from either dispatch path, and a
 * status-bar-expansion broadcast, are forwarded to registered listeners. setDragController must be
 * called before the layer gets touches or key events, and the grid observer, insets listener and
 * receiver are registered on attach and removed on detach.
 */
package com.miui.home.launcher.dock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.Region
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.android.systemui.shared.recents.touchableRegion.OnComputeInternalInsetsListenerCompat
import com.android.systemui.shared.recents.touchableRegion.TouchableRegionCompat
import com.miui.home.R
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.DragController
import com.miui.home.launcher.DragObject
import com.miui.home.dragdrop.DragSource
import com.miui.home.dragdrop.IDragObject
import com.miui.home.launcher.ShortcutMenuLayer
import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.grid.GridConfig
import com.miui.home.launcher.grid.GridConfigChangeCallback
import com.miui.home.launcher.grid.GridController
import com.miui.home.launcher.grid.GridType
import com.miui.home.launcher.hotseats.HotSeats
import com.miui.home.state.api.CancelShortcutMenuReason
import com.miui.home.launcher.shortcuts.ShortcutMenuDragListener
import com.miui.home.launcher.shortcuts.ShortcutMenuManager
import com.miui.home.launcher.shortcuts.SystemShortcutMenuItem
import com.miui.launcher.utils.LauncherUtils
import kotlin.math.abs

class DockContainerView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?) : ShortcutMenuLayer(context, attributeSet), ShortcutMenuDragListener, GridConfigChangeCallback {
    private val TAG = "DockContainerView"

    /**
     * Read once when the view is constructed, so a launcher created later is never seen here, and
     * every use below tolerates null.
     */
    private val dockController: DockController? = Application.getLauncher()?.dockController

    /**
     * Created on first access; onFinishInflate adds it at child index 0, so it sits beneath any
     * inflated children.
     */
    private val mDragLayer: DockDragLayer by lazy { DockDragLayer(context, null) }

    private val FSG_STATE_CHANGE_ACTION = "com.android.systemui.fsgesture"
    private val TYPEFROM_STATUS_BAR_EXPANSION = "typefrom_status_bar_expansion"
    private val mTouchableRegion = Region()
    private val mGestureLineRegion = Region()
    private val mListeners = ArrayList<DockOutsideTouchListener>()
    private val mLastConfiguration =  Configuration()

    /**
     * A parent that is not a ViewGroup means this view is the root of its own window, the only
     * case where the window's touchable region is customised.
     */
    fun isAddToWindow() = parent != null && parent !is ViewGroup
    private var mTouchRegionTranslationX = 0

    /**
     * Only the region computed while no shortcut menu is visible is shifted by this amount.
     */
    fun updateTouchRegionTranslationX(translationX: Int) {
        mTouchRegionTranslationX = translationX
    }

    private val mFsgReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The work is posted to the view's handler, so listeners run on the UI thread rather
            // than on the receiver's thread.
            handler.post {
                if (FSG_STATE_CHANGE_ACTION == intent.action) {
                    val isEnter = intent.getBooleanExtra("isEnter", false)
                    val typeFrom = intent.getStringExtra("typeFrom")
                    // Only entry into a status-bar expansion counts as an outside touch; exits and
                    // other sources are ignored.
                    if (TYPEFROM_STATUS_BAR_EXPANSION == typeFrom && isEnter) {
                        mListeners.forEach {
                            it.onOutsideTouch()
                        }
                    }
                }
            }
        }
    }

    // 3：仅触摸区域可响应，0：整个窗口可响应
    private val mComputeInternalInsetsListener = OnComputeInternalInsetsListenerCompat {
        // In half split mode, the window cannot take the whole screen even while the menu shows,
        // so it keeps a bounded region.
        var splitScreen = SoscSplitScreenController.getInstance().isHalfSplitMode
        if (isShortcutMenuVisible) {
            if (splitScreen) {
                it.setTouchableInsets(3)
                mTouchableRegion.setEmpty()
                // Covers the view minus its horizontal padding, then adds the gesture-line strip.
                mTouchableRegion.set(paddingLeft, top, width - paddingRight, bottom)
                mTouchableRegion.op(mGestureLineRegion, Region.Op.UNION)
                it.setTouchableRegion(mTouchableRegion)
            } else {
                // With the menu shown outside split screen, the whole window takes touches, so a
                // tap anywhere reaches handleMotionEventWhenShortcutMenuShowing and closes the
                // menu.
                it.setTouchableInsets(0)
            }
        } else {
            it.setTouchableInsets(3)
            mTouchableRegion.setEmpty()
            mDragLayer.computeTouchableRegion(mTouchableRegion)
            // The union happens before the translation, so the drag-layer region and the gesture
            // strip shift together, e.g. a translation of 40 moves x 0..100 to 40..140.
            mTouchableRegion.op(mGestureLineRegion, Region.Op.UNION)
            mTouchableRegion.translate(mTouchRegionTranslationX, 0)
            it.setTouchableRegion(mTouchableRegion)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        addView(mDragLayer, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        mIsFinishInflate = true
        // Starts in desktop mode; callers switch it when the dock shows over an app or recents.
        setDockShowInAppOrRecent(false)
        // The navigation bar height must be known before the gesture strip is computed.
        mNavigationBarHeight = Utilities.getNavigationBarHeight(context)
        updateGestureLineRegion()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateGestureLineRegion()
    }

    private fun updateGestureLineRegion() {
        // Bottom strip across the full width, e.g. height 300 and bar 48 give y 252..300; it is
        // empty until the view has a size.
        mGestureLineRegion.set(0, height - mNavigationBarHeight, width, height)
    }

    private var mNavigationBarHeight = 0

    /** The dock moved up or down: the gesture line strip is taken again from the navigation bar. */
    fun onDockPositionChange() {
        // The bar height is read again because it may differ at the dock's new position.
        mNavigationBarHeight = Utilities.getNavigationBarHeight(context)
        updateGestureLineRegion()
    }

    /**
     * A split-screen state change moves the dock, so an open shortcut menu would point at the old
     * place: it is closed.
     */
    fun onDockSoscStateChange(rootBounds: Rect?, lotBounds: Rect?, robBounds: Rect?, state: Int,
                              isMinimized: Boolean, minimizedPosition: Int) {
        if (isShortcutMenuVisible) {
            hideShortcutMenu(CancelShortcutMenuReason("sosc_state_change"))
        }
    }

    override fun getDragViewLocationAndScaleInShortcutMenuLayer(dragView: View?): FloatArray {
        // The parent's result is shifted left by this view's left padding on x only; an array
        // shorter than 2 is returned unchanged.
        val result = super.getDragViewLocationAndScaleInShortcutMenuLayer(dragView)
        if (result.size >= 2) {
            result[0] -= paddingLeft.toFloat()
        }
        return result
    }

    /**
     * DockContainerView 可以由普通桌面和内部桌面共享,但DockContainerView的事件分发使用的是认为来自普通桌面。
     * 所以需要单独监听来自内部桌面的事件。
     */
    private var isTouchFromHome: Boolean = false
    /**
     * Marks the touch as coming from the internal desktop, which onInterceptTouchEvent reads in
     * desktop mode.
     */
    fun dispatchTouchEventFromHome(ev: MotionEvent): Boolean {
        isTouchFromHome = true
        if (ev.actionMasked == MotionEvent.ACTION_OUTSIDE) {
            mListeners.forEach {
                it.onOutsideTouch()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The normal dispatch path clears the flag, so the flag always reflects the latest entry
        // point.
        isTouchFromHome = false
        if (ev.actionMasked == MotionEvent.ACTION_OUTSIDE) {
            mListeners.forEach {
                it.onOutsideTouch()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDragStart(source: Array<out DragSource>?, iDragObject: IDragObject?) {
        super.onDragStart(source, iDragObject)
        val dragObject = iDragObject as? DragObject
        // Only single-item drags open the menu and record the running task and split-screen info;
        // multi-item drags just get the parent's handling.
        if (dragObject?.draggingSize == 1) {
            if (ShortcutMenuManager.canShowShortcutMenu(dragObject)) {
                showShortcutMenu(dragObject)
            }
            val dragController = Application.getLauncher()?.getDragController()
            dragController?.initTopRunningTaskInfo()
            dragController?.setInfoRunnningInSplitScreen(dragObject.dragInfo)
        }
    }

    override fun onDragOverThresholdWhenShortcutMenuShowing(dragObject: DragObject?) {
        hideShortcutMenu(CancelShortcutMenuReason("drag_over_threshold"))
    }

    override fun onSecondaryPointerDownWhenShortcutMenuShowing(dragObject: DragObject?) {
        hideShortcutMenu(CancelShortcutMenuReason("second_point_down"))
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // updateFrom copies the new values into mLastConfiguration and returns a bitmask of
        // changed fields; a null configuration yields a null diff.
        val configDiff = newConfig?.let { mLastConfiguration.updateFrom(it) }
        // Any configuration change closes the menu, whatever changed.
        hideShortcutMenu(null)

        // System menu items are rebuilt when the diff is unknown or the UI mode changed, e.g. a
        // dark-mode switch.
        if (configDiff == null || (configDiff and ActivityInfo.CONFIG_UI_MODE) != 0) {
            SystemShortcutMenuItem.createAllSystemShortcutMenuItems()
        }
    }

    /**
     * Set by the layer's onInterceptTouchEvent when a slide-down gesture is caught, and read by
     * onTouchEvent for the rest of that gesture.
     */
    private var handleHideDock: Boolean = false

    /**
     * 它内部处理了一些和此view没有关系的操作
     *
     */
    inner class DockDragLayer : DockDropTargetLayer {

        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

        init {
            // Children may draw outside the layer's bounds and padding.
            clipToPadding = false
            clipChildren = false
        }

        /**
         * Exposes resolveTouchableRegion to the outer view's insets listener.
         */
        internal fun computeTouchableRegion(outRegion: Region) = resolveTouchableRegion(outRegion)

        override fun onTouchEvent(ev: MotionEvent?): Boolean {
            val isSupportRefresh = dockController?.isInDesktop ?: false
            // In desktop mode, the hide gesture and the drag controller are skipped and only the
            // default handling runs.
            if (isSupportRefresh) {
                return super.onTouchEvent(ev)
            }
            if (handleHideDock) {
              // The dock controller gets every event of the hide gesture together with the down
              // position it started from.
              dockController?.dispatchTouchEvent(mSlideDownDockRawX, mSlideDownDockRawY, ev!!)
                // Records the deepest point reached that is still above the layer's height.
                if (ev != null && ev.rawY < height && ev.rawY > mSlideDownLowestPoint) {
                    mSlideDownLowestPoint = ev.rawY
                }
                if (null != ev &&
                    (ev.rawY - mSlideDownDockRawY) / (ev.eventTime - ev.downTime) > 1) {
                    return true
                }
                when (ev?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        return super.onTouchEvent(ev)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Past the 10 px threshold, the slide is reported with its baseline at
                        // down+10, so the dock moves from where the gesture crossed the threshold.
                        if (ev.rawY - mSlideDownDockRawY > 10
                            && ev.pointerCount == 1) {
                           dockController?.slideDownDockEvent(height.toFloat(), ev.rawY, mSlideDownDockRawY + 10)
                        }
                        return true
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // Clears the gesture state so the next down starts fresh.
                        mSlideDownLowestPoint = 0f
                        mSlideDownDockRawX = 0f
                        mSlideDownDockRawY = 0f
                        return true
                    }
                    else -> {
                        return super.onTouchEvent(ev)
                    }
                }
            } else {
                // When not hiding, the drag controller sees the event first, and the default
                // handling runs only if it declines.
                return mDragController.onTouchEvent(ev) || super.onTouchEvent(ev)
            }
        }

        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            val isSupportRefresh = dockController?.isInDesktop ?: false
            if (isSupportRefresh) {
                // In desktop mode, touches from the dock's own dispatch are intercepted, and only
                // internal-desktop touches reach the children.
                if (isTouchFromHome) {
                    return super.onInterceptTouchEvent(ev)
                } else {
                    Log.i(TAG, "in desktop mode but touch from dock, need intercept touch event")
                    return true
                }
            }
            // Order matters: the menu gets first claim, then the hide gesture, then the drag
            // controller.
            handleHideDock = false
            if (handleMotionEventWhenShortcutMenuShowing(ev)) {
                return true
            }
            if (hideDockIfSlideDownByUser(ev)) {
                handleHideDock = true
                return true
            }
            return mDragController.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev)
        }

        /**
         * Detects the hide gesture: down records the start, and a single-pointer move of more than
         * 10 px downward claims it unless recents was showing at down. Upward moves never count.
         */
        private fun hideDockIfSlideDownByUser(ev: MotionEvent): Boolean {
            when(ev.actionMasked){
                MotionEvent.ACTION_DOWN -> {
                    mSlideDownDockRawX = ev.rawX
                    mSlideDownDockRawY = ev.rawY
                    // Sampled once at down, so the recents state stays fixed for the whole
                    // gesture.
                    isRecentsContainerShowing = isRecentsContainerShowing()
                }

                MotionEvent.ACTION_MOVE -> {
                    if (ev.rawY - mSlideDownDockRawY > 10
                            && ev.pointerCount == 1
                        && !isRecentsContainerShowing){
                        return true
                    }
                }
            }
            return false
        }

        /**
         * 按键事件优先交给DragController处理。
         */
        override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
            return mDragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)
        }

        override fun dispatchUnhandledMove(focused: View?, direction: Int): Boolean {
            // As with key events, the drag controller gets the first chance to handle focus moves.
            return mDragController.dispatchUnhandledMove(focused, direction) || super.dispatchUnhandledMove(focused, direction)
        }

        private var mDownRawX = 0f

        private var mDownRawY = 0f

        /**
         * Makes the system drag start at most once per gesture, until up or cancel resets it.
         */
        private var hasIntercepted = false

        /**
         * 快捷菜单显示时处理触摸事件，返回true表示拦截
         */
        private fun handleMotionEventWhenShortcutMenuShowing(ev: MotionEvent): Boolean {
            if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
                mDownRawX = ev.rawX
                mDownRawY = ev.rawY
                hasIntercepted = false
            }
            // When the dock is on the desktop and the launcher is in its shortcut menu state, a
            // down or cancel closes that menu through the launcher and is consumed.
            if (!mDockShowInAppOrRecent && Application.getLauncher()?.isInShortcutMenuState == true) {
                when (ev.actionMasked) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL -> {
                        Application.getLauncher()?.cancelShortcutMenu(7,
                            CancelShortcutMenuReason("click_outside_of_menu"))
                        return true
                    }
                }
            }

            if (isShortcutMenuVisible) {
                when (ev.actionMasked) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL -> {
                        // A tap or cancel while the dock's own menu is open closes it, and the
                        // event is consumed.
                        hideShortcutMenu(CancelShortcutMenuReason("click_outside_of_menu"))
                        if (ev.actionMasked == MotionEvent.ACTION_CANCEL) {
                            hasIntercepted = false
                        }
                        return true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Moving more than 30 px on either axis turns the press into a system
                        // drag, e.g. 31 px sideways with 0 px vertical qualifies.
                        if (DeviceConfig.isSupportSystemDragInDock() &&
                            !hasIntercepted &&
                            (abs(ev.rawX - mDownRawX) > 30 || abs(ev.rawY - mDownRawY) > 30)) {
                            hideShortcutMenu(CancelShortcutMenuReason("drag_over_threshold"))
                            mHotSeats?.listContent?.startDragInDockForSystem()
                            hasIntercepted = true
                            return true
                        }
                    }
                }
            }
            // Up always ends the gesture, clears the flag and resets the dragging view where
            // system drag is supported.
            if (ev.actionMasked == MotionEvent.ACTION_UP) {
                hasIntercepted = false
                if (DeviceConfig.isSupportSystemDragInDock()) {
                    mHotSeats?.listContent?.resetDraggingView()
                }
            }
            return false
        }
         /**
          * Must be set before getHitRect is first called, or the lateinit access throws.
          */
         private lateinit var dropAreaMarginBottomProvider: () -> Int

         internal fun setDropAreaMarginBottomProvider(provider: () -> Int) {
             dropAreaMarginBottomProvider = provider
         }

        override fun getHitRect(outRect: Rect) {
            super.getHitRect(outRect)
             // Shrinks the hit area from the bottom, e.g. bottom 500 with a margin of 20 gives
             // 480.
             outRect.bottom = outRect.bottom - dropAreaMarginBottomProvider()
        }

        override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
            // The parent result is returned unchanged after the padding reset below.
            val result = super.onApplyWindowInsets(insets)
            // 不消耗WindowInsets，重置padding
            setPadding(0, 0, 0, 0)
            return result
        }
    }

    fun addOnOutsideTouchListener(l: DockOutsideTouchListener) {
        // Duplicates are allowed and each copy is notified; remove drops one copy.
        mListeners.add(l)
    }

    fun removeOnOutsideTouchListener(l: DockOutsideTouchListener) {
        mListeners.remove(l)
    }

    /**
     * Used by the layer for touches, keys and focus moves, so this must be set before any of them
     * arrive.
     */
    private lateinit var mDragController: DragController

    fun setDragController(dragController: DragController) {
        Log.i(TAG, "DockContainerView setDragController = $dragController\uFF0C isLaptopMode = ${Application.getLauncher()?.isLapTopMode}")
        // Called again, this replaces the previous controller.
        mDragController = dragController
    }

    /**
     * Exposes the inner layer to callers that need to reach the hot seats.
     */
    val hotSeatsContainer: DockDragLayer
        get() = mDragLayer

    private var mIsFinishInflate = false

    /** Whether the dock currently shows over an app or over recents rather than on the desktop. */
    private var mDockShowInAppOrRecent = false

    /**
     * Read by handleMotionEventWhenShortcutMenuShowing to decide whether the launcher-level menu
     * should close on touch.
     */
    fun setDockShowInAppOrRecent(showInAppOrRecent: Boolean) {
        mDockShowInAppOrRecent = showInAppOrRecent
    }

    private var mHotSeats: HotSeats? = null

    fun attachHotSeats(hotSeats: HotSeats) {
        // Padding comes from resources, and with clipping off, content may draw into it.
        hotSeats.setPadding(
            mContext.resources.getDimensionPixelSize(R.dimen.hotseats_padding_side),
            mContext.resources.getDimensionPixelSize(R.dimen.hotseats_padding_top),
            mContext.resources.getDimensionPixelSize(R.dimen.hotseats_padding_side),
            mContext.resources.getDimensionPixelSize(R.dimen.hotseats_padding_bottom)
        )
        hotSeats.setClipChildren(false)
        hotSeats.setClipToPadding(false)
        mHotSeats = hotSeats
        (hotSeats.parent as? ViewGroup)?.removeView(hotSeats)
        Log.d(TAG, "common launcher attach HotSeats")
        // Fills the layer and is aligned to its bottom.
        mDragLayer.addView(hotSeats, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.BOTTOM
        })
    }

    fun detachHotSeats() {
        Log.d(TAG, "common launcher remove HotSeats")
        // Does nothing if no hot seats are attached.
        mHotSeats?.let {
            mDragLayer.removeView(it)
            mHotSeats = null
        }
    }

    /**
     * Gesture state shared by the inner layer; it resets on up or cancel, except the recents
     * snapshot, which is taken again at each down.
     */
    private var isRecentsContainerShowing = false
    private var mSlideDownDockRawX = 0f
    private var mSlideDownDockRawY = 0f
    private var mSlideDownLowestPoint = 0f

    fun addOnDockDropAnimationListener(listener: OnDockDropAnimationListener) {
        // Delegates to the layer, which creates it on first use if needed.
        mDragLayer.addOnDockDropAnimationListener(listener)
    }

    fun removeOnDockDropAnimationListener(listener: OnDockDropAnimationListener) {
        mDragLayer.removeOnDockDropAnimationListener(listener)
    }

    fun isRecentsContainerShowing(): Boolean {
        val launcher = Application.getLauncher()
        // Counts as showing only if the launcher also reports itself visible.
        return launcher != null && launcher.isRecentsContainerShowing && launcher.isVisible
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        GridController.getInstance().registerGridConfigChangeObserver(this)
        // The insets listener is added only when this view is the root of its own window.
        if (isAddToWindow()) {
            TouchableRegionCompat.addOnComputeInternalInsetsListener(viewTreeObserver, mComputeInternalInsetsListener)
        }
        val filter = IntentFilter()
        filter.addAction(FSG_STATE_CHANGE_ACTION)
        // Registered for all user handles and limited to senders that hold the given permission.
        LauncherUtils.registerReceiverAsUser(mContext, mFsgReceiver, LauncherUtils.getAllUserHandle(), filter, "miui.permission.USE_INTERNAL_GENERAL_API", null)
    }

    override fun onDetachedFromWindow() {
        GridController.getInstance().unRegisterGridConfigChangeObserver(this)
            // The insets listener is removed whether or not it was added on attach.
            TouchableRegionCompat.removeOnComputeInternalInsetsListener(viewTreeObserver, mComputeInternalInsetsListener)
        // Unregistered before super, so the receiver is gone before the view is fully detached.
        mContext.unregisterReceiver(mFsgReceiver)
        super.onDetachedFromWindow()
    }
    private var mGridConfig: GridConfig? = null

    override fun setGrid(gridConfig: GridConfig?) {
        // Stored for getGridConfig; onGridChanged takes no further action.
        mGridConfig = gridConfig
    }

    /**
     * The grid type is always the dock type.
     */
    override fun getGridType() = GridType.GRID_TYPE_IN_DOCK

    override fun getGridConfig() = mGridConfig

    override fun onGridChanged() {}
}
