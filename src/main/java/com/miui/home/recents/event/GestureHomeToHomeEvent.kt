package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

/**
 * Wraps a GestureHomeToHomeEventInfo; the type code is always 6103.
 */
class GestureHomeToHomeEvent(private var info: GestureHomeToHomeEventInfo) : Event() {
    private var type: Int = 6103
    override fun getType(): Int {
        return type
    }

    /**
     * Never null, unlike GestureRecentMoveEvent whose info may be absent.
     */
    override fun getInfo(): EventInfo {
        return info
    }
}
