/*
 * Event reporting type code 6302 that returns the GestureAppDownEventInfo given at construction as
 * its info.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class GestureAppFastDownEvent(private val gestureAppDownEventInfo: GestureAppDownEventInfo) :
    Event() {
    override val type: Int get() {
        return 6302
    }

    override val info: GestureAppDownEventInfo get() {
        return gestureAppDownEventInfo
    }
}
