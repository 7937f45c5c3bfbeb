package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

/**
 * Wraps a GestureHomeMoveEventInfo; the type code 6102 is fixed for every instance.
 */
class GestureHomeMoveEvent(private var info: GestureHomeMoveEventInfo) : Event() {
    /**
     * Type codes in the 61xx range are shared by the home gesture events.
     */
    private var type: Int = 6102
    override fun getType(): Int {
        return type
    }

    override fun getInfo(): EventInfo {
        return info
    }
}
