/*
 * Turns dock touch events into translation values for registered listeners. Construction
 * subscribes to the touch dispatcher and, if present, the gesture dispatcher, and dispose undoes
 * both. A down arms tracking. The first move after it records the dock's current translationY as a
 * baseline. Each move then sends that baseline shifted by the finger's vertical travel, damped for
 * InputMonitor. Up or cancel reports the last vertical direction and clears the baseline. Every
 * raw event reaches listeners before this handling.
 */
package com.miui.home.launcher.dock.v3.view

import android.graphics.Point
import android.view.View
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcher
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureListener
import com.miui.home.launcher.dock.v3.dependencies.InputMonitor
import com.miui.home.launcher.dock.v3.dependencies.TouchEvent
import com.miui.home.launcher.dock.v3.dependencies.TouchEvent.CancelEvent
import com.miui.home.launcher.dock.v3.dependencies.TouchEvent.MoveEvent
import com.miui.home.launcher.dock.v3.dependencies.TouchEvent.Source
import com.miui.home.launcher.dock.v3.dependencies.TouchEvent.UpEvent
import com.miui.home.launcher.dock.v3.dependencies.TouchEventDispatcher
import com.miui.home.launcher.dock.v3.dependencies.TouchEventListener
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.math.abs

class DockTouchMoveHelper(
    private val dockView: View,
    private val touchEventDispatcher: TouchEventDispatcher,
    private val globalGestureDispatcher: GlobalGestureDispatcher?,
) : TouchEventListener, GlobalGestureListener {
    /**
     * Copy-on-write set: a duplicate add is ignored, and listeners may add or remove themselves
     * while events are being dispatched.
     */
    private val moveListeners = CopyOnWriteArraySet<DockTouchMoveListener>()
    /**
     * Null until the first move of a drag. It is reset by handleActionUp, so one baseline spans
     * one drag.
     */
    private var downTranslationY: Float? = null
    private var hasActionDown = false
    private var lastPosition = Point()
    /**
     * Reset on each down and left as it is when no later move changes position.
     */
    private var moveDirection: MoveDirection = MoveDirection.NONE

    init {
        touchEventDispatcher.addTouchEventListener(this)
        globalGestureDispatcher?.let {
            globalGestureDispatcher.addGestureListener(this)
        }
    }

    fun addMoveListener(listener: DockTouchMoveListener) {
        moveListeners.add(listener)
    }

    fun removeMoveListener(listener: DockTouchMoveListener) {
        moveListeners.remove(listener)
    }

    fun dispose() {
        touchEventDispatcher.removeTouchEventListener(this)
        globalGestureDispatcher?.let {
            globalGestureDispatcher.removeGestureListener(this)
        }
    }

    override fun onDown() {
        hasActionDown = true
        moveDirection = MoveDirection.NONE
        moveListeners.forEach { it.onDown() }
    }

    override fun onUp(triggerMode: Int) {
        if (hasActionDown) {
            // A gesture-level up ends a drag still in progress as if it came from InputMonitor,
            // but only if a move already set the baseline.
            if (downTranslationY != null) {
                handleActionUp(InputMonitor)
            }
            hasActionDown = false
        }
        // Listeners get onUp even if no down was armed.
        moveListeners.forEach { it.onUp() }
    }

    override fun onTouchEvent(event: TouchEvent) {
        dispatchOriginal(event)
        when (event) {
            is MoveEvent -> {
                if (!hasActionDown) return
                // The elvis captures the baseline and start point only on the first move. Later
                // moves reuse them. A negative translationY is clamped to 0.
                downTranslationY = downTranslationY ?: run {
                    lastPosition.set(event.x.toInt(), event.y.toInt())
                    dockView.translationY.coerceAtLeast(0f)
                }
                dispatchMove(downTranslationY!!, event)
                checkMoveDirection(event)
            }
            is UpEvent -> if (hasActionDown) {
                handleActionUp(event.source)
                hasActionDown = false
            }
            is CancelEvent -> if (hasActionDown) {
                handleActionUp(event.source)
                hasActionDown = false
            }
            else -> {}
        }
    }

    private fun handleActionUp(source: Source) {
        moveListeners.forEach {
            it.onMoveEnd(source, moveDirection)
        }
        downTranslationY = null
    }

    private fun checkMoveDirection(event: MoveEvent) {
        // Positions compare after truncation to Int, so sub-pixel jitter leaves the direction and
        // lastPosition unchanged.
        if (!lastPosition.equals(event.x.toInt(), event.y.toInt())) {
            // A mostly horizontal step yields NONE. From (10,50) to (30,45), |dx|=20 > |dy|=5
            // gives NONE. From (10,50) to (12,40) gives UP, because y fell.
            moveDirection = if (abs(lastPosition.x - event.x) > abs(lastPosition.y - event.y)) {
                MoveDirection.NONE
            } else {
                if (event.y > lastPosition.y) {
                    MoveDirection.DOWN
                } else {
                    MoveDirection.UP
                }
            }
            lastPosition.set(event.x.toInt(), event.y.toInt())
        }
    }

    private fun dispatchOriginal(event: TouchEvent) {
        moveListeners.forEach {
            it.onTouchEvent(event)
        }
    }

    private fun dispatchMove(downTranslationY: Float, event: MoveEvent) {
        if (event.source == InputMonitor) {
            // For InputMonitor, only upward travel counts (downward travel becomes 0), and it is
            // then damped.
            val slop = (event.downY - event.y).coerceAtLeast(0).toFloat()
            moveListeners.forEach {
                it.onMoveTo(event.source, laterFrictionTransitionY(downTranslationY, slop))
            }
        } else {
            // Without damping, a baseline of 100 with downY 500 and y 460 gives slop 40 and a
            // target of 60. A downward drag makes slop negative and raises the target. The result
            // never drops below 0.
            val slop = (event.downY - event.y).toInt()
            moveListeners.forEach {
                it.onMoveTo(
                    event.source, (downTranslationY - slop).coerceAtLeast(0f)
                )
            }
        }
    }

    // Damps the drag distance so the dock follows the finger with increasing resistance.
    private fun laterFrictionTransitionY(translationY: Float, dragDistance: Float): Float {
        val appearPos = Utilities.getDockAppearancePosition()
        // Offset of the baseline from the appearance position, plus the drag distance. With
        // translationY equal to appearPos and no drag, this is 0.
        val halfDrag = appearPos - translationY + dragDistance
        return appearPos - Utilities.laterFrictionForScale(
            halfDrag, appearPos.toFloat(), 3f * DeviceConfig.getGestureSafeAreaHeight(), 0.5f
        ) / appearPos * appearPos
    }
}
