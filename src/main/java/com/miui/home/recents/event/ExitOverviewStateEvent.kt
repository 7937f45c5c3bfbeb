package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class ExitOverviewStateEvent(private var info: ExitOverviewStateEventInfo) : Event() {
    override val type = 7013

    /**
     * Returns the narrower info type, so callers need no cast.
     */
    override fun getInfo(): ExitOverviewStateEventInfo {
        return info
    }
}
