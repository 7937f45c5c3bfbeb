package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class PairTaskLaunchEvent(private var info: PairTaskLaunchEventInfo) : Event() {

    private var type: Int = 7018

    override fun getType(): Int {
        return type
    }

    /**
     * Narrows the return type so callers need no cast.
     */
    override fun getInfo(): PairTaskLaunchEventInfo {
        return info
    }
}
