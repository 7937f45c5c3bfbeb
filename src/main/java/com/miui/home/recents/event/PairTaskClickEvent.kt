package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class PairTaskClickEvent(private var info: PairTaskClickEventInfo) : Event() {

    private var type: Int = 7006

    override fun getType(): Int {
        return type
    }

    /**
     * Narrows the return type so callers need no cast.
     */
    override fun getInfo(): PairTaskClickEventInfo {
        return info
    }
}
