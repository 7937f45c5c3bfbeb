/*
 * Models touch input as a closed set of event types, each tagged with the Source that produced it,
 * and turns Android MotionEvents into them. DownEvent keeps caller-given coordinates, while
 * MoveEvent pairs those with the event's current raw screen position.
 */
package com.miui.home.launcher.dock.v3.dependencies

import android.view.MotionEvent

sealed class TouchEvent {

    data class DownEvent(val source: Source, val x: Int, val y: Int) : TouchEvent()

    data class MoveEvent(
        val source: Source,
        val downX: Int,
        val downY: Int,
        val x: Int,
        val y: Int
    ) : TouchEvent()

    data class UpEvent(val source: Source) : TouchEvent()

    data class OutsideEvent(val source: Source) : TouchEvent()

    data class CancelEvent(val source: Source) : TouchEvent()

    interface Source

    companion object {

        fun from(source: Source, x: Int, y: Int, event: MotionEvent): TouchEvent? {
            // The whole action value is compared, so pointer and outside actions return null and
            // from never builds an OutsideEvent.
            return when (event.action) {
                MotionEvent.ACTION_DOWN -> DownEvent(source, x, y)
                // The caller's x and y become the down point: a move at rawX 130.7 after a down at
                // 100 gives downX 100 and x 130, because toInt truncates.
                MotionEvent.ACTION_MOVE -> MoveEvent(
                    source, x, y, event.rawX.toInt(), event.rawY.toInt()
                )

                MotionEvent.ACTION_UP -> UpEvent(source)
                MotionEvent.ACTION_CANCEL -> CancelEvent(source)
                else -> null
            }
        }
    }

}
