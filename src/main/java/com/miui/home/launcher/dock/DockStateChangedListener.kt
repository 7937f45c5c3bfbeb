/*
 * Callbacks a dock sends about its appear animation, pinned state and drag start; cancel and drag
 * start default to no-ops.
 */
package com.miui.home.launcher.dock

interface DockStateChangedListener {
    fun onDockAppearAnimationEnd()
    fun onDockAppearAnimationStart(targetHeight: Float)
    fun onDockAppearFractionChanged(fraction: Float)
    fun onDockAppearAnimationCancel() = Unit
    fun onPinnedStateChanged(isPinned: Boolean)
    fun onDockDraggingStart() = Unit
}
