package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

/**
 * Type code 9001; getInfo returns the base EventInfo, so callers cast to reach
 * RemoteTransitionInfo.
 */
class RemoteTransitionReceivedEvent(private var info: RemoteTransitionInfo) : Event() {
    private var type = 9001

    override fun getType(): Int {
        return type
    }

    override fun getInfo(): EventInfo {
        return info
    }
}
