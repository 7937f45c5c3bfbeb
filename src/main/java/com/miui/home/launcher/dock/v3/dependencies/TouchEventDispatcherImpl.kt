/*
 * Takes TouchEvents pushed into dispatchTouchEvent, forwards each to the listeners registered
 * through add and remove, and then logs it at debug level.
 */
package com.miui.home.launcher.dock.v3.dependencies

import android.util.Log
import com.miui.home.launcher.dock.v3.ListenerDispatcher

class TouchEventDispatcherImpl : TouchEventDispatcher {

    private val listeners = ListenerDispatcher<TouchEventListener>()
    private var isTouching = false

    fun dispatchTouchEvent(event: TouchEvent) {
        isTouching = event !is TouchEvent.UpEvent
        listeners.dispatch { onTouchEvent(event) }
        // Logging comes after delivery, so if a listener throws, the event is not logged.
        Log.d("TouchEventDispatcherImpl", "dispatchTouchEvent $event")
    }

    override fun addTouchEventListener(listener: TouchEventListener) {
        listeners.add(listener)
    }

    override fun removeTouchEventListener(listener: TouchEventListener) {
        listeners.remove(listener)
    }
}
