/*
 * Turns double-tap and long-press events from Android's GestureDetector into callbacks for
 * registered listeners, but only when the touch falls inside hotAreaRect in raw screen
 * coordinates. Gesture line visibility and system UI flag changes go to every listener with no
 * area check. Listeners are called in the order they were registered.
 */
package com.miui.home.recents.gesture

import android.graphics.Rect
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent

class NavStubGestureDetector : GestureDetector.SimpleOnGestureListener() {

    private val TAG = "NavStubGestureDetector"

    interface GestureEventListener {
        fun onSystemUiFlagsChanged(newFlag: Int)
        fun onGestureLineVisibilityChanged(isVisible: Boolean)
        fun onDoubleTap()
        fun onLongPress()
    }

    /**
     * Empty bodies let a subclass override only the callbacks it needs.
     */
    open class GestureEventWrapper: GestureEventListener {
        override fun onSystemUiFlagsChanged(newFlag: Int) {}

        override fun onGestureLineVisibilityChanged(isVisible: Boolean) {}

        override fun onDoubleTap() {}

        override fun onLongPress() {}
    }

    enum class GestureType {
        DOUBLE_TAP, LONG_PRESS
    }

    private val gestureListeners = arrayListOf<GestureEventListener>()
    /**
     * While null, isInHotArea returns false, so double-tap and long-press reach no listener.
     */
    var hotAreaRect: Rect? = null

    /**
     * Nothing stops duplicates, so a listener registered twice gets each callback twice.
     */
    fun registerListener(listener: GestureEventListener) {
        gestureListeners.add(listener)
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        Log.d(TAG, "onDoubleTap at (${e.rawX}, ${e.rawY})")
        triggerGestureListener(e, GestureType.DOUBLE_TAP)
        // Listeners run first, and the result comes from the superclass.
        return super.onDoubleTap(e)
    }

    override fun onLongPress(e: MotionEvent) {
        Log.d(TAG, "onLongPress at (${e.rawX}, ${e.rawY})")
        triggerGestureListener(e, GestureType.LONG_PRESS)
        super.onLongPress(e)
    }

    private fun triggerGestureListener(e: MotionEvent, gestureType: GestureType) {
        if (isInHotArea(e)) {
            for (listener in gestureListeners) {
                when (gestureType) {
                    GestureType.DOUBLE_TAP -> listener.onDoubleTap()
                    GestureType.LONG_PRESS -> listener.onLongPress()
                }
            }
        }
    }

    private fun isInHotArea(e: MotionEvent): Boolean {
        if (hotAreaRect != null) {
            // Raw coordinates are truncated, so 540.7 becomes 540. Rect.contains includes the left
            // and top edges but not the right and bottom, so with right = 1080, x = 1079 is inside
            // and 1080 is outside.
            return hotAreaRect!!.contains(e.rawX.toInt(), e.rawY.toInt())
        }
        return false
    }

    fun onGestureLineVisibilityChanged(isVisible: Boolean) {
        Log.d(TAG, "onGestureLineVisibilityChanged, isVisible:$isVisible")
        for (listener in gestureListeners) {
            listener.onGestureLineVisibilityChanged(isVisible)
        }
    }

    fun onSystemUiFlagsChanged(newFlag: Int) {
        Log.d(TAG, "onSystemUiFlagsChanged, newFlag:$newFlag")
        for (listener in gestureListeners) {
            listener.onSystemUiFlagsChanged(newFlag)
        }
    }
}
