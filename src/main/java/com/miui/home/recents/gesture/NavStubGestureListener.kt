/*
 * Sits between the platform gesture detector and GestureEventListener implementations. A double
 * tap or long press is forwarded only when its raw screen position lies inside the hot-area
 * rectangle, while visibility and system UI flag updates reach every registered listener
 * unconditionally. Listeners are notified in registration order, and the detector's own return
 * values are kept by calling super.
 */
package com.miui.home.recents.gesture

import android.graphics.Rect
import android.util.Log
import android.view.MiuiGestureDetector
import android.view.MotionEvent

/**
 * 手势线：用于监听双击和长按事件的类
 */
class NavStubGestureListener : MiuiGestureDetector.SimpleOnGestureListener() {

    // 存储所有注册的手势监听器
    private val gestureListeners = ArrayList<GestureEventListener>()

    private val TAG = "NavStubGestureListener"


    // 定义手势类型的枚举类
    enum class GestureType {
        DOUBLE_TAP,
        LONG_PRESS
    }

    // 定义手势监听器接口
    interface GestureEventListener {
        fun onDoubleTap()
        fun onLongPress()
        fun onSystemUiFlagsChanged(newFlag: Long)
        fun onGestureLineVisibilityChanged(isGestureLineVisible: Boolean)
    }


    // 添加手势监听器
    fun addListener(listener: GestureEventListener) {
        // No duplicate check, so a listener added twice is notified twice per event.
        gestureListeners.add(listener)
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        Log.d(TAG, "onDoubleTap at (${e.rawX}, ${e.rawY})")
        triggerGestureListener(e, GestureType.DOUBLE_TAP)
        return super.onDoubleTap(e)
    }

    override fun onLongPress(e: MotionEvent) {
        Log.d(TAG, "onLongPress at (${e.rawX}, ${e.rawY})")
        triggerGestureListener(e, GestureType.LONG_PRESS)
        super.onLongPress(e)
    }

    private fun triggerGestureListener(event: MotionEvent, type: GestureType) {
        // Gestures are dropped here before any listener sees them.
        if (!isInHotArea(event)) {
            return
        }
        gestureListeners.forEach {
            when (type) {
                GestureType.DOUBLE_TAP -> it.onDoubleTap()
                GestureType.LONG_PRESS -> it.onLongPress()
            }
        }
    }

    /**
     * Null until setHotAreaRect is called, and while null every gesture is discarded.
     */
    private var hotAreaRect: Rect? = null

    fun getHotAreaRect(): Rect? {
        return hotAreaRect
    }

    fun setHotAreaRect(rect: Rect?) {
        hotAreaRect = rect
    }

    private fun isInHotArea(event: MotionEvent): Boolean {
        // Raw coordinates are truncated to ints and tested with Rect.contains, which includes the
        // left and top edges but not the right and bottom. With (0, 2000, 1080, 2100), a tap at
        // (540.7, 2099.9) tests (540, 2099) and passes.
        return hotAreaRect?.contains(event.rawX.toInt(), event.rawY.toInt()) ?: false
    }

    // 通知所有监听器手势线的可见性状态
    fun onGestureLineVisibilityChanged(isVisible: Boolean) {
        Log.d(TAG, "onGestureLineVisibilityChanged, isVisible:$isVisible")
        gestureListeners.forEach {
            it.onGestureLineVisibilityChanged(isVisible)
        }
    }

    // 通知系统UI的flags变化
    fun onSystemUiFlagsChanged(flags: Long) {
        Log.d(TAG, "onSystemUiFlagsChanged, newFlag:$flags")
        gestureListeners.forEach {
            it.onSystemUiFlagsChanged(flags)
        }
    }

}
