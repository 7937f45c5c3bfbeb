/*
 * Forwards gesture events to registered listeners on the main thread and tracks whether a gesture
 * is being recognized. Start and holding set the flag, switching to a target gesture clears it at
 * once, and finger-up clears it 250 ms later through a delayed runnable. Start, holding and switch
 * each cancel a pending clear, so a gesture beginning within that window keeps its flag.
 */
package com.miui.home.launcher.dock.v3.dependencies

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.miui.home.launcher.MiuiHomeLog
import com.miui.home.launcher.dock.v3.ListenerDispatcher

class GlobalGestureDispatcherImpl : GlobalGestureDispatcher {

    private var recognizing = false

    override val isRecognizing: Boolean
        get() = recognizing

    fun setRecognizing(isRecognizing: Boolean) {
        recognizing = isRecognizing
        MiuiHomeLog.debugStack(TAG, "set isRecognizing=$isRecognizing")
    }

    /**
     * Bound to the main looper, so posted dispatches and the delayed clear run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val listeners = ListenerDispatcher<GlobalGestureListener>()

    // Posted with a delay after the finger is lifted to reset the recognizing state
    private val clearRecognizingRunnable = Runnable {
        setRecognizing(isRecognizing = false)
    }

    fun dispatchGestureStart(triggerMode: GestureTriggerMode) {
        runOnUiThread {
            Log.d(TAG, "dispatchGestureStart $triggerMode")
            // Cancelling first stops an earlier finger-up's delayed clear from resetting the flag
            // in the middle of this new gesture.
            handler.removeCallbacks(clearRecognizingRunnable)
            setRecognizing(isRecognizing = true)
            listeners.dispatch { onStartGesture(triggerMode) }
        }
    }

    fun dispatchHolding(triggerMode: GestureTriggerMode) {
        runOnUiThread {
            Log.d(TAG, "dispatchHolding $triggerMode")
            handler.removeCallbacks(clearRecognizingRunnable)
            setRecognizing(isRecognizing = true)
            listeners.dispatch { onHolding(triggerMode) }
        }
    }

    fun dispatchToGesture(triggerMode: GestureTriggerMode, mode: GlobalGesture, upType: Int) {
        runOnUiThread {
            Log.d(TAG, "dispatchToGesture $triggerMode -> $mode upType: $upType")
            handler.removeCallbacks(clearRecognizingRunnable)
            // Once a target gesture is chosen, recognition is over, so the flag drops immediately
            // instead of waiting for the delayed clear.
            setRecognizing(isRecognizing = false)
            listeners.dispatch { onChangeToGesture(triggerMode, mode, upType) }
        }
    }

    fun dispatchScroll(distanceX: Float, distanceY: Float) {
        runOnUiThread {
            listeners.dispatch { onScroll(distanceX, distanceY) }
        }
    }

    fun dispatchUp(upType: Int) {
        runOnUiThread {
            Log.d(TAG, "dispatchUp $upType")
            listeners.dispatch { onUp(upType) }
            // Listeners see onUp with the flag unchanged; it only falls 250 ms later unless start,
            // holding or switch cancels the clear.
            handler.postDelayed(clearRecognizingRunnable, 250)
        }
    }

    fun dispatchDown() {
        runOnUiThread { listeners.dispatch { onDown() } }
    }

    override fun addGestureListener(listener: GlobalGestureListener) {
        listeners.add(listener)
    }

    override fun removeGestureListener(listener: GlobalGestureListener) {
        listeners.remove(listener)
    }

    private fun runOnUiThread(function: () -> Unit) {
        // On the main thread the function runs before this returns; from other threads it is
        // posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            function()
        } else {
            handler.post(function)
        }
    }

    companion object {
        private const val TAG = "Dock_GlobalGestureDispatcher"
    }
}
