package com.miui.home.recents.event

/**
 * Wraps a RecentTransitionInfo so it can be dispatched as a generic Event.
 */
class RecentTransitionReceivedEvent(private var info: RecentTransitionInfo) : Event() {

    override fun getType(): Int {
        return type
    }

    /**
     * Returns the wrapped transition info, typed as EventInfo.
     */
    override fun getInfo(): EventInfo {
        return info
    }

    // Event type id for a received recents transition
    private var type = 9002
}
