/*
 * Gives an empty body to every callback of the multitasking state-change binder interface, so a
 * subclass such as the one in SoscSplitScreenControllerOS3 overrides only the events it needs. The
 * class is open and extends the generated Stub, so an instance can be passed to
 * registerMultiTaskingStateListener as a binder object.
 */
package com.android.systemui.shared.recents.sosc

import android.app.ActivityManager
import android.graphics.Rect
import android.os.Bundle

import com.android.wm.shell.multitasking.common.IMultiTaskingStateChangeListener

open class SoscMultiWindowStateListener : IMultiTaskingStateChangeListener.Stub() {
    /**
     * The parameter is named preState here, while the OS3 override names it state and treats it as
     * the new state.
     */
    override fun onMultiWindowStateChanged(
        preState: Int,
        info: Bundle?
    ) {
    }

    override fun onPreSoScStateChanged(
        rootBounds: Rect?,
        lotBounds: Rect?,
        robBounds: Rect?,
        state: Int,
        minimized: Boolean,
        isMoving: Boolean,
        currentWindowMode: Int,
        preState: Int
    ) {
    }

    override fun onSoScStateChanged(
        rootBounds: Rect?,
        lotBounds: Rect?,
        robBounds: Rect?,
        state: Int,
        lotTopTaskInfo: ActivityManager.RunningTaskInfo?,
        robTopTaskInfo: ActivityManager.RunningTaskInfo?,
        isTransitionFinished: Boolean,
        currentWindowMode: Int,
        preState: Int
    ) {
    }

    override fun onSoScMinimizedChanging(progress: Float) {
    }

    /**
     * The OS3 override matches preEvent against the PRE_CHANGED_EVENT_ codes in SoscConstants.
     */
    override fun onPreMultiWindowChanged(
        preEvent: Int,
        info: Bundle?
    ) {
    }

    override fun onSplitBoundsChanging(
        rootBounds: Rect?,
        lotBounds: Rect?,
        robBounds: Rect?
    ) {
    }

    override fun onSplitBoundsChange(
        rootBounds: Rect?,
        lotBounds: Rect?,
        robBounds: Rect?
    ) {
    }

    override fun onCaptionTouchDown() {
    }

    override fun onMultiTaskDragStart(multiTaskDragType: Int) {
    }

    override fun onMultiTaskDragEnd(multiTaskDragType: Int) {
    }

    override fun onCaptionClicked(multiTaskDragType: Int) {
    }

    override fun onRecentEnterMiniStart(multiTaskDragType: Int) {
    }

    override fun setSplitScreenResizing(resizing: Boolean) {
    }

    override fun onInfinityModeStateChanged(multiTaskDragType: Int, taskId: Int) {
    }
}
