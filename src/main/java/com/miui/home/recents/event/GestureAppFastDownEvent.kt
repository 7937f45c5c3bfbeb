package com.miui.home.recents.event

/**
 * Event type 6302 that carries the down-gesture details and returns them from getInfo.
 */
class GestureAppFastDownEvent(private val gestureAppDownEventInfo: GestureAppDownEventInfo) :
    Event() {
    override fun getType(): Int {
        return 6302
    }

    override fun getInfo(): GestureAppDownEventInfo {
        return gestureAppDownEventInfo
    }
}
