package com.miui.home.launcher.dock.v3.view

import com.miui.home.launcher.dock.v3.dependencies.TouchEvent
import com.miui.home.launcher.dock.v3.dependencies.TouchEvent.Source
import com.miui.home.launcher.dock.v3.dependencies.TouchEventListener

/**
 * Callbacks come from DockTouchMoveHelper, which also forwards every raw touch event through
 * onTouchEvent.
 */
interface DockTouchMoveListener : TouchEventListener {
    /**
     * the latest move event, return latest updated translationY provided by Dock.
     */
    fun onMoveTo(source: Source, translationY: Float)

    /**
     * invoke after [onMoveTo]
     */
    fun onMoveEnd(source: Source, moveDirection: MoveDirection) {}

    /**
     * the touch went down
     */
    fun onDown() {}

    /**
     * invoke after [onMoveEnd]
     */
    fun onUp() {}
    /**
     * Raw events are ignored unless an implementer overrides this.
     */
    override fun onTouchEvent(event: TouchEvent) {}
}
