package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

/**
 * Wraps a RecentTransitionInfo under type code 9002.
 */
class InjectRecentTransitionEvent(private var info: RecentTransitionInfo) : Event() {
    private var type: Int = 9002

    override fun getType(): Int {
        return type
    }

    override fun getInfo(): EventInfo {
        return info
    }
}
