package com.miui.home.recents

import android.os.SystemClock
import android.util.ArraySet
import android.util.Log
import android.view.InputEvent
import android.view.MotionEvent
import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.dock.v3.dependencies.GestureTriggerMode
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcherImpl

/**
 * helper to intercepting gesture.
 * call [onInputEvent] when you receive a new input.
 * call [onDisplayChanged] when display changed/layout changed/orientation changed.
 * add new [GestureInterceptor] by call [addGestureInterceptor].
 * Once you receive a down event which want to intercepting,return true in [GestureInterceptor.interceptDownEvent].
 * Once you intercept a down event,you will receive [dispatchMoveEvent] and [dispatchUpEvent].
 * In some situation, maybe an input is already started when you start to intercepting,it makes that system cannot sent
 * the whole gesture to you popperly.so we intercepting it by our self.
 * so gesture generating system is different with [GestureInputHelper]
 * Ways to start a gesture:
 * * only start a gesture when the touch event move distence is greater than 10;
 *
 * @see GestureInterceptor
 * @see GestureTriggerMode
 */
class InterceptingGestureInputHelper(detector: GlobalGestureDispatcherImpl) : GestureInputHelper(detector) {
    private val mInterceptors = ArraySet<GestureInterceptor>()
    private var mCurrentInterceptor: GestureInterceptor? = null
    private var mEnabled: Boolean = false
    // Down, Move, Up, Cancel
    private var mDownX = 0f
    private var mDownY = 0f
    private var mDownTime = 0L
    private var mCurrentX = 0f
    private var mCurrentY = 0f
    private var mTriggeringGesture: Boolean = false
    private var mIsStartGesture = false

    override fun setEnable(enable: Boolean) {
        super.setEnable(enable)
        mEnabled = enable
    }

    override fun onInputEvent(event: InputEvent) {
        if (!mEnabled) return

        val isMotionEvent = event is MotionEvent
        if (isMotionEvent) {
            if ((event as MotionEvent).action == MotionEvent.ACTION_DOWN) {
                // Chosen only on ACTION_DOWN; the first registered interceptor returning true
                // wins, and it stays fixed for the rest of the gesture.
                mCurrentInterceptor = mInterceptors.find { it.interceptDownEvent(event) }
            }
        }
        // Once an interceptor owns the gesture, motion events never reach the superclass; other
        // input events still do.
        if (mCurrentInterceptor != null && isMotionEvent) {
            onTouchEvent(event as MotionEvent)
        } else {
            super.onInputEvent(event)
        }
        // Cleared after the up or cancel has been handled, so the next gesture must claim a new
        // interceptor on its own down.
        if (isMotionEvent && (event as MotionEvent).isUpOrCancel()) {
            mCurrentInterceptor = null
        }
    }

    private fun onTouchEvent(event: MotionEvent) {
        triggerGesture(event)
        // Nothing is forwarded until movement has started the gesture; a tap that never moves more
        // than 10 pixels gets no dispatch calls at all.
        if (mIsStartGesture) {
            if (event.actionMasked == MotionEvent.ACTION_MOVE)
                mCurrentInterceptor?.dispatchMoveEvent(event)
            else {
                mCurrentInterceptor?.dispatchUpEvent(event)
            }
        }
    }

    fun addGestureInterceptor(interceptor: GestureInterceptor) {
        this.mInterceptors.add(interceptor)
    }

    fun removeGestureInterceptor(interceptor: GestureInterceptor?) {
        this.mInterceptors.remove(interceptor)
    }

    override fun onDisplayRotationChanged(displayRotation: Int) {
        super.onDisplayRotationChanged(displayRotation)
        mInterceptors.forEach { it.onDisplayChanged(displayRotation) }
    }

    private fun triggerGesture(event: MotionEvent) {
        // Uses action, not actionMasked, so secondary-pointer actions match neither branch and
        // leave the tracked state unchanged.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mIsStartGesture = false
                mTriggeringGesture = true
                mDownX = event.rawX
                mDownY = event.rawY
                // Wall-clock elapsed time since down, not the event timestamp, feeds the 800 ms
                // timeout.
                mDownTime = SystemClock.elapsedRealtime()
            }
            MotionEvent.ACTION_MOVE -> {
                mCurrentX = event.rawX
                mCurrentY = event.rawY
                isStartGeature(event)
            }
        }
    }

    private fun isStartGeature(motionEvent: MotionEvent) {
        // False after a timeout or a successful start, so each gesture can be started or fail only
        // once.
        if (!mTriggeringGesture)
            return
        // Touch timeout cancels the gesture: 800ms
        if (SystemClock.elapsedRealtime() - mDownTime > 800) {
            mIsStartGesture = false
            mTriggeringGesture = false
            Log.d(TAG, "notifyTriggerGestureFailed")
            return
        }
        val start = isStartTriggerGesture(motionEvent)
        if (start) {
            mTriggeringGesture = false
            mIsStartGesture = true

            // Reports the position of the move that crossed the threshold, not the down position.
            mCurrentInterceptor?.onStartGeature(mCurrentX, mCurrentY,
                    false)
            // Pilfers the pointers so the rest of the stream is taken from other windows once the
            // gesture has started.
            pilferPointers()
            Log.d(TAG, "notifyTriggerGestureSucceed")
        }
    }

    private fun isStartTriggerGesture(event: MotionEvent): Boolean {
        try {
            val currentX = event.rawX
            val currentY = event.rawY
            val distance = Utilities.calcDistance(currentX - mDownX, currentY - mDownY)
            // Raw screen coordinates, so a move from (100, 100) to (106, 108) gives 10 and does
            // not start; the distance must strictly exceed 10.
            return distance > 10
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "isStartTriggerGesture ", e)
            return false
        }
    }

    companion object {
        private const val TAG = "MiuiPadHome_InterceptingGestureInputHelper"
    }


    interface GestureInterceptor {

        /**
         * judge an input should intercept or not
         *
         * @return return true to intercept & return false to not intercept
         */
        fun interceptDownEvent(event: MotionEvent) : Boolean

        fun onDisplayChanged(displayRotation: Int)

        fun onStartGeature(x: Float, y: Float, forMiuiHome: Boolean)

        fun dispatchMoveEvent(event: MotionEvent): Boolean

        /**
         * Called for up, cancel and any other non-move action once the gesture has started.
         */
        fun dispatchUpEvent(event: MotionEvent, dispatchDelayDuration: Int = 10)

        fun onTriggerGestureSuccess(mode: GestureTriggerMode) {}
    }
}
