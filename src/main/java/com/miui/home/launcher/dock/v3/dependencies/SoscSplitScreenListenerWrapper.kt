/*
 * Defines callbacks for split-screen state, stage, bounds, resizing, dock visibility and multitask
 * drag events. Every method has an empty default body, so implementers override only the events
 * they need.
 */
package com.miui.home.launcher.dock.v3.dependencies

import android.app.ActivityManager
import android.graphics.Rect

interface SoscSplitScreenListenerWrapper {
    /**
     * Both task infos are nullable, so handlers must allow for either task being absent.
     */
    fun onSoScStateChanged(
        rootBounds: android.graphics.Rect,
        lotBounds: android.graphics.Rect, robBounds: android.graphics.Rect, state: Int,
        taskInfo1: ActivityManager.RunningTaskInfo?,
        taskInfo2: ActivityManager.RunningTaskInfo?, flag: Boolean, value: Int,
        type: Int, isResizing: Boolean) {}
    /**
     * Pre-change counterpart of onSoScStateChanged, carrying bounds and state but no task infos.
     */
    fun onPreSoScStateChanged(rootBounds: android.graphics.Rect,
        lotBounds: android.graphics.Rect, robBounds: android.graphics.Rect, state: Int,
        value: Boolean, flag: Boolean, extra: Int, type: Int) {}
    fun onInitSoscSplitScreen() {}
    fun onTaskStageChanged(taskId: Int, stageType: Int, flag: Boolean) {}
    fun onStagePositionChanged(stage: Int, position: Int) {}
    fun onSplitBoundsChange(rootBounds: Rect, lotBounds: Rect, robBounds: Rect) {}
    fun setSplitScreenResizing(isResizing: Boolean) {}
    fun onDockHideBySoscState() {}
    fun onDockShowBySoscState() {}
    fun onMultiTaskDragStart(stage: Int) {}
    fun onMultiTaskDragEnd(stage: Int) {}
    fun onMultiWindowDown(x: Int, y: Int) {}
}
