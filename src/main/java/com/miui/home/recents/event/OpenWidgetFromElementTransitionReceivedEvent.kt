package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

/**
 * Wraps a RemoteTransitionInfo under type code 9003, next to 9002.
 */
class OpenWidgetFromElementTransitionReceivedEvent(private var info: RemoteTransitionInfo) :
    Event() {

    private var type: Int = 9003

    override fun getType(): Int {
        return type
    }

    override fun getInfo(): EventInfo {
        return info
    }
}
