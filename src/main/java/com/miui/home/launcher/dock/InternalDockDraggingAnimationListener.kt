/*
 * Callbacks for dock dragging animations: frame center moves, small-window and split-window
 * animation ends, split-window hiding, and target-state changes.
 */
package com.miui.home.launcher.dock

internal interface InternalDockDraggingAnimationListener {
    fun onDockFrameCenterChanged(left: Int, top: Int)

    fun onDockTargetSmallWindowAnimationFinished(left: Int, top: Int, right: Int, bottom: Int)

    fun onDockTargetSplitWindowHide()

    fun onDockTargetSplitWindowAnimationFinished(targetState: Int)

    fun onTargetStateChange(targetState: Int)

}
