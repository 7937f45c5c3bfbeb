package com.miui.home.launcher.dock.v3.dependencies

/**
 * A listener which is called when the GlobalGesture has changed.
 */
interface GlobalGestureListener {
    /**
     * Fired when the current gesture has changed to another gesture.
     *
     * @param triggerMode the gesture trigger mode.
     * @param gesture the new gesture.
     */
    fun onChangeToGesture(triggerMode: GestureTriggerMode,
                          gesture: GlobalGesture, value: Int) {
    }

    /**
     * Fired when a gesture starts.
     *
     * @param triggerMode the gesture trigger mode.
     */
    fun onStartGesture(triggerMode: GestureTriggerMode) {
    }

    /**
     * Fired when the screen is touched down.
     */
    fun onDown() {
    }

    /**
     * Fired when the screen is scrolled.
     */
    fun onScroll(offset: Float, displacement: Float) {}

    /**
     * Fired when the gesture is still being held.
     *
     * @param triggerMode the gesture trigger mode.
     */
    fun onHolding(triggerMode: GestureTriggerMode) {
    }

    /**
     * Fired when the screen is released.
     */
    fun onUp(timeHolding: Int) {}
}
