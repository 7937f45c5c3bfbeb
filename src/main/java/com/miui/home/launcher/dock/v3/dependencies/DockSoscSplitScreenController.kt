/*
 * Merges split-screen callbacks from the system SoSc controller and gesture progress callbacks
 * from GestureSoscController into one stream for dock listeners. Bundle-packed events and gesture
 * start/end are decoded and fed into two synchronized dispatchers. One handles preview ("pre")
 * states and skips repeats; the other handles committed states, always forwards, and clears the
 * preview flags. Along the way the class keeps the latest SoScState and a few drag and hide flags,
 * and uses them to decide whether listeners should hide or show the dock. Hide, show and both
 * state notifications run on the main thread, while other system callbacks are forwarded on the
 * calling thread.
 */
package com.miui.home.launcher.dock.v3.dependencies

import android.app.ActivityManager.RunningTaskInfo
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.miui.home.launcher.MiuiHomeLog
import com.miui.home.launcher.dock.v3.ListenerDispatcher
import com.miui.home.recents.GestureSoscController

/**
 * Adapter of [SoscSplitScreenController] for Dock
 */
class DockSoscSplitScreenController(
    private val systemSoscController: SoscSplitScreenController,
    private val gestureSoscController: GestureSoscController
) {
    /**
     * 用户是否正在手动调整分屏
     */
    private var isResizing: Boolean = false
    /**
     * Readable outside, writable only here, and every assignment is logged with a stack trace. It
     * is true from onMultiTaskDragStart until onMultiTaskDragEnd or onMultiWindowStateChanged;
     * while true, a preview state of -1 or 2 can hide the dock.
     */
    var isMultiTaskDragging: Boolean = false
        private set(value) {
            field = value
            MiuiHomeLog.debugStack(TAG, "set isMultiTaskDragging=$value")
        }
    private var isMultiTaskDown = false
    /**
     * Set on multi-window down when the window mode is -5, and cleared by the next committed
     * multi-window state; while set, the OS3 hide-and-latch branch in dispatchPreSoScStateChanged
     * is skipped.
     */
    private var isDragIconToWindow = false
    /**
     * Becomes true after any preview dispatch, even one skipped as a repeat, and is cleared by
     * resetState. This way the first preview after a committed state is always forwarded, even if
     * it equals currentSoScState.
     */
    private var lastCallbackFromPre = false
    /**
     * Last state built by either dispatcher; its first constructor argument is true for preview
     * states and false for committed ones.
     */
    var currentSoScState: SoScState? = null
        private set
    /**
     * Latch meaning the dock was hidden for a preview; while set, dispatchPreSoScStateChanged
     * sends neither hide nor show. It is cleared by multi-window down, by onGestureStart's
     * dispatching branches, by committed states and by multi-window state changes.
     */
    var isEnterPreHide: Boolean = false
        private set

    /**
     * Registered with the system controller in init and removed in release.
     */
    private val splitScreenListener = object : SoscSplitScreenController.SoscSplitScreenListener {

        // Tracks a drag between change types 2 and 3 of onPreMultiWindowChanged and is passed as
        // the resizing flag of type 0 previews; it is separate from the outer isResizing.
        private var resizing = false

        override fun onInitSoscSplitScreen() {
            listeners.dispatch { onInitSoscSplitScreen() }
        }

        override fun onStagePositionChanged(stage: Int, position: Int) {
            listeners.dispatch { onStagePositionChanged(stage, position) }
        }

        override fun onTaskStageChanged(taskId: Int, stage: Int, visible: Boolean) {
            listeners.dispatch { onTaskStageChanged(taskId, stage, visible) }
        }

        override fun onPreSoScStateChanged(
            rootBounds: Rect, lotBounds: Rect, robBounds: Rect, preState: Int,
            isResizing: Boolean, isMinimized: Boolean, minimizedPosition: Int, minimizedSize: Int
        ) {
            dispatchPreSoScStateChanged(rootBounds, lotBounds, robBounds, preState, isResizing, isMinimized, minimizedPosition, minimizedSize)
        }

        override fun onSoScStateChanged(
            rootBounds: Rect, lotBounds: Rect, robBounds: Rect, state: Int,
            lotTopTaskInfo: RunningTaskInfo?, robTopTaskInfo: RunningTaskInfo?, isMinimized: Boolean, minimizedPosition: Int, minimizedSize: Int
        ) {
            dispatchSoScStateChanged(rootBounds, lotBounds, robBounds, state,
                    lotTopTaskInfo, robTopTaskInfo, isMinimized,minimizedPosition,minimizedSize, true)
        }

        // Overload that is not an override, called by onMultiWindowStateChanged to carry the
        // transition flag; the override above always passes true.
        fun onSoScStateChanged(
            rootBounds: Rect, lotBounds: Rect, robBounds: Rect, state: Int,
            lotTopTaskInfo: RunningTaskInfo?, robTopTaskInfo: RunningTaskInfo?, isMinimized: Boolean,
            minimizedPosition: Int, minimizedSize: Int, isTransitionFinished: Boolean
        ) {
            dispatchSoScStateChanged(rootBounds, lotBounds, robBounds, state,
                lotTopTaskInfo, robTopTaskInfo, isMinimized,minimizedPosition,minimizedSize, isTransitionFinished)
        }

        // Stores the flag in the outer isResizing, which later preview states read, and resetState
        // clears it again.
        override fun setSplitScreenResizing(resizing: Boolean) {
            isResizing = resizing
            listeners.dispatch { setSplitScreenResizing(resizing) }
            Log.d(TAG, "setSplitScreenResizing $resizing")
        }

        override fun onSplitBoundsChange(rootBounds: Rect, lotBounds: Rect, robBounds: Rect) {
            listeners.dispatch { onSplitBoundsChange(rootBounds, lotBounds, robBounds) }
        }

        // Dragging is set before forwarding, so listeners already see it as true. Type -1 latches
        // isEnterPreHide, but the dock is hidden here only when isOs2() is false.
        override fun onMultiTaskDragStart(type: Int) {
            isMultiTaskDragging = true
            listeners.dispatch { onMultiTaskDragStart(type) }
            isEnterPreHide = (type == -1)
            if (isEnterPreHide && !SoscSplitScreenController.isOs2()) {
                notifyDockHide()
            }
        }

        override fun onMultiTaskDragEnd(targetType: Int) {
            isMultiTaskDragging = false
            listeners.dispatch { onMultiTaskDragEnd(targetType) }
        }

        fun onMultiWindowDown(state: Int, currentWindowMode: Int) {
            isMultiTaskDown = true
            isDragIconToWindow = currentWindowMode == -5
            listeners.dispatch { onMultiWindowDown(state, currentWindowMode) }
        }

        // Decodes Bundle events by change type and replays them through this listener's own
        // methods, so the flag updates in those methods still apply. A type 0 event with a null
        // Bundle is ignored, and missing bounds become empty Rects.
        override fun onPreMultiWindowChanged(changeType: Int, data: Bundle?) {
            when (changeType) {
                // pre state changed
                0 -> {
                    data ?: return
                    val preState = data.getInt("PreState")
                    val minimized = data.getBoolean("Minimized")
                    val mMinimizedPostion = data.getInt("mMinimizedPostion")
                    val minimizedSize = data.getInt("MinimizedSize")
                    val rootBounds =
                        data.getParcelable<Rect>("RootBounds") ?: Rect()
                    val leftOrTopBounds =
                        data.getParcelable<Rect>("LeftOrTopBounds") ?: Rect()
                    val rightOrBottomBounds =
                        data.getParcelable<Rect>("RightOrBottomBounds") ?: Rect()
                    onPreSoScStateChanged(rootBounds, leftOrTopBounds, rightOrBottomBounds,preState,
                        resizing, minimized, mMinimizedPostion,minimizedSize)
                }
                // multi window down
                1 -> {
                    // Clears the hide latch so later previews can show or hide the dock again.
                    isEnterPreHide = false
                    val state = data!!.getInt("SoScState")
                    val currentWindowMode = data.getInt("CurrentWindowMode")
                    onMultiWindowDown(state, currentWindowMode)
                }
                // drag start
                2 -> {
                    // Drag start marks the local resizing flag, then sets dragging; for example,
                    // CurrentWindowMode -1 also latches the pre-hide through onMultiTaskDragStart.
                    resizing = true
                    val currentWindowMode = data!!.getInt("CurrentWindowMode")
                    onMultiTaskDragStart(currentWindowMode)
                    setSplitScreenResizing(true)
                }
                // drag end
                3 -> {
                    resizing = false
                    onMultiTaskDragEnd(-1)
                    setSplitScreenResizing(false)
                }
                // resizing
                4 -> setSplitScreenResizing(true)
            }
        }

        override fun onMultiWindowStateChanged(state: Int, data: Bundle?) {
            // Flags are cleared before the null check, so even an event without a Bundle ends any
            // drag or pre-hide.
            isMultiTaskDown = false
            isDragIconToWindow = false
            isEnterPreHide = false
            isMultiTaskDragging = false

            data ?: return
            val minimized = data.getBoolean("Minimized")
            val mMinimizedPostion = data.getInt("mMinimizedPostion")
            val minimizedSize = data.getInt("MinimizedSize")
            val rootBounds = data.getParcelable<Rect>("RootBounds") ?: Rect()
            val leftOrTopBounds =
                data.getParcelable<Rect>("LeftOrTopBounds") ?: Rect()
            val rightOrBottomBounds =
                data.getParcelable<Rect>("RightOrBottomBounds") ?: Rect()
            val lotTopTaskInfo = data.getParcelable<RunningTaskInfo>("LeftOrTopTopTaskInfo")
            val robTopTaskInfo = data.getParcelable<RunningTaskInfo>("RightOrBottomTopTaskInfo")
            // A missing key defaults to true, matching the override path, which always passes
            // true.
            val isTransitionFinished = data.getBoolean("IsTransitionFinished", true)
            onSoScStateChanged(
                rootBounds, leftOrTopBounds, rightOrBottomBounds, state,
                lotTopTaskInfo, robTopTaskInfo, minimized,
                mMinimizedPostion, minimizedSize, isTransitionFinished
            )
        }
    }

    /**
     * Turns gesture start and end into preview dispatches with the resizing flag set to false;
     * registered in init.
     */
    private val gestureProgressListener = object : GestureSoscController.GestureProgressListener {
        override fun onGestureStart(
            orientation: Int, rootBounds: Rect, leftOrTopBounds: Rect, rightOrBottomBounds: Rect, style: Int,
            prevSoScState: Int, minimized: Boolean, mMinimizedPostion: Int, mMinimizedSize: Int
        ) {
            // Dispatches unless style is 0 or 1 and prevSoScState is -1. For example, style 3 with
            // prev -1 dispatches, style 0 with prev -1 does nothing, and style 0 with prev 1
            // dispatches. Each dispatching branch clears the hide latch first.
            when {
                style != 0 && style != 1 -> {
                    isEnterPreHide = false
                    dispatchPreSoScStateChanged(rootBounds, leftOrTopBounds, rightOrBottomBounds, prevSoScState, false, minimized, mMinimizedPostion, mMinimizedSize)
                }
                prevSoScState == -1 -> {}
                else -> {
                    isEnterPreHide = false
                    dispatchPreSoScStateChanged(rootBounds, leftOrTopBounds, rightOrBottomBounds, prevSoScState, false, minimized, mMinimizedPostion, mMinimizedSize)
                }
            }
        }

        override fun onGestureEnd(
            orientation: Int, rootBounds: Rect, leftOrTopBounds: Rect, rightOrBottomBounds: Rect,
            prevSoScState: Int, minimized: Boolean, minimizedPosition: Int, mMinimizedSize: Int,
            isTransitionFinished: Boolean
        ) {
            // Reads the end action from the shared singleton. Example: a root of 2560x1600 with
            // prev 1 and action 4 takes the preloaded bounds, while a root of 1600x2560 keeps the
            // gesture's bounds.
            val isBackPreGesture =
                GestureSoscController.getInstance().getGestureEndAction() == 4
            // In landscape, take the preloaded 1:1 bounds instead of the gesture's bounds
            if (rootBounds.width() > rootBounds.height()
                    && (prevSoScState == 0 || prevSoScState == 1) && isBackPreGesture) {
                dispatchPreSoScStateChanged(rootBounds, SoscSplitScreenController.getInstance().preloadBoundsLandLeftOrTopPad_1_1,
                    SoscSplitScreenController.getInstance().preloadBoundsLandRightOrBottomPad_1_1, prevSoScState, false, minimized, minimizedPosition, mMinimizedSize)
            } else {
                dispatchPreSoScStateChanged(rootBounds, leftOrTopBounds, rightOrBottomBounds, prevSoScState, false, minimized, minimizedPosition, mMinimizedSize)
            }
        }
    }

    private val listeners = ListenerDispatcher<SoscSplitScreenListenerWrapper>()
    /**
     * Main-looper Handler that runOnMainThread uses to post notifications coming from other
     * threads.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Kotlin runs initializers in declaration order, so listeners and handler already exist when
     * these registrations happen.
     */
    init {
        systemSoscController.addSoscSplitScreenListener(splitScreenListener)
        gestureSoscController.addGestureProgressListener(gestureProgressListener)
    }

    fun addSoscSplitScreenListener(listener: SoscSplitScreenListenerWrapper) {
        listeners.add(listener)
    }

    fun removeSoscSplitScreenListener(listener: SoscSplitScreenListenerWrapper) {
        listeners.remove(listener)
    }

    /**
     * Detaches both internal listeners from their sources; dock listeners added through
     * addSoscSplitScreenListener stay in the list.
     */
    fun release() {
        systemSoscController.removeSoscSplitScreenListener(splitScreenListener)
        gestureSoscController.removeGestureProgressListener(gestureProgressListener)
    }

    /**
     * Synchronized on this instance, as is dispatchSoScStateChanged, so preview and committed
     * updates from different threads do not interleave their reads and writes of currentSoScState
     * and the flags.
     */
    @Synchronized
    private fun dispatchPreSoScStateChanged(
        rootBounds: Rect, lotBounds: Rect, robBounds: Rect, preState: Int,
        isResizing: Boolean, isMinimized: Boolean, minimizedPosition: Int, minimizedSize: Int
    ) {
        val newState =
            SoScState(true, preState, rootBounds, lotBounds, robBounds, isMinimized,minimizedSize, this.isResizing)
        Log.d(TAG, "dispatchPreSoScStateChanged $currentSoScState -> $newState")
        // Skips only when the new preview equals the stored state and the previous dispatch was
        // also a preview.
        if (currentSoScState != newState || !lastCallbackFromPre) {
            currentSoScState = newState
            // Preview states -1 and 2 call for hiding the dock; every other preview state calls
            // for showing it.
            val needPreHide = preState == -1
                    || preState == 2
            // Trace on OS3 while dragging: preview 2 hides the dock and sets the latch, and a
            // later preview 0 then sends no show until the latch is cleared. Off OS3, or while
            // dragging an icon to a window, preview 2 still hides the dock but does not latch.
            if (!isDragIconToWindow && !isEnterPreHide && needPreHide && SoscSplitScreenController.isOS3() && isMultiTaskDragging) {
                isEnterPreHide = true
                notifyDockHide()
            } else if (!isEnterPreHide) {
                if (!needPreHide) {
                    notifyDockShow()
                } else if (isMultiTaskDragging) {
                    notifyDockHide()
                }
            }
            notifyPreStateChanged(rootBounds, lotBounds, robBounds, preState, isResizing, isMinimized, minimizedPosition, minimizedSize)
        }
        // Set even when the update was skipped, so repeated previews stay suppressed until a
        // committed state resets it.
        lastCallbackFromPre = true
    }

    @Synchronized
    private fun dispatchSoScStateChanged(
        rootBounds: Rect, lotBounds: Rect, robBounds: Rect, state: Int,
        lotTopTaskInfo: RunningTaskInfo?, robTopTaskInfo: RunningTaskInfo?,
        isMinimized: Boolean, minimizedPosition: Int, minimizedSize: Int, isTransitionFinished: Boolean
    ) {
        // Unlike previews, committed states are never deduplicated and always replace the stored
        // state.
        val newState =
            SoScState(false, state, rootBounds, lotBounds, robBounds, isMinimized, minimizedSize, false, isTransitionFinished)
        Log.d(TAG, "dispatchSoScStateChanged $currentSoScState -> $newState")
        currentSoScState = newState
        // Clears the latches so the next preview is forwarded and can show the dock again.
        resetState()
        // This path only ever shows the dock; a committed state of -1 or 2 sends no hide here.
        if (state != -1
            && state != 2) {
            notifyDockShow()
        }
        notifyStateChanged(
            rootBounds, lotBounds, robBounds, state,
            lotTopTaskInfo, robTopTaskInfo, isMinimized, minimizedPosition, minimizedSize, isTransitionFinished
        )
    }

    /**
     * Called only from the committed-state path.
     */
    private fun resetState() {
        isEnterPreHide = false
        isResizing = false
        lastCallbackFromPre = false
    }

    /**
     * Runs through runOnMainThread, so from a background thread it is queued behind notifications
     * already posted.
     */
    private fun notifyDockHide() {
        runOnMainThread {
            listeners.dispatch { onDockHideBySoscState() }
        }
    }

    private fun notifyDockShow() {
        runOnMainThread {
            listeners.dispatch { onDockShowBySoscState() }
        }
    }

    private fun notifyPreStateChanged(
        rootBounds: Rect, lotBounds: Rect, robBounds: Rect, preState: Int,
        isResizing: Boolean, isMinimized: Boolean, minimizedPosition: Int, minimizedSize: Int
    ) {
        runOnMainThread {
            listeners.dispatch {
                onPreSoScStateChanged(
                    rootBounds, lotBounds, robBounds, preState, isResizing, isMinimized,
                    minimizedPosition, minimizedSize
                )
            }
        }
    }

    private fun notifyStateChanged(
        rootBounds: Rect, lotBounds: Rect, robBounds: Rect, state: Int,
        lotTopTaskInfo: RunningTaskInfo?, robTopTaskInfo: RunningTaskInfo?,
        isMinimized: Boolean, minimizedPosition: Int, minimizedSize: Int,
        isTransitionFinished: Boolean
    ) {
        runOnMainThread {
            listeners.dispatch {
                onSoScStateChanged(
                    rootBounds,
                    lotBounds,
                    robBounds,
                    state,
                    lotTopTaskInfo,
                    robTopTaskInfo,
                    isMinimized,
                    minimizedPosition,
                    minimizedSize,
                    isTransitionFinished
                )
            }
        }
    }

    /**
     * On the main looper the function runs right away, before the caller returns; from any other
     * thread it is posted and runs later, in posting order.
     */
    private fun runOnMainThread(function: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            function()
        } else {
            handler.post(function)
        }
    }

    companion object {
        private const val TAG = "DockSoscSplitScreenController"
    }
}
