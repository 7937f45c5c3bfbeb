package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.common.recents.event.Event

/**
 * Wraps a RecentTransitionInfo so it can be dispatched as a generic Event.
 */
class RecentTransitionReceivedEvent(override val info: RecentTransitionInfo) : Event() {

    // Event type id for a received recents transition
    override val type: Int = 9002
}
