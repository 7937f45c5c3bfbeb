package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

/**
 * Event of type 2019 whose info is only set through the one-argument constructor.
 */
class FocusNotifyIconClickEvent : Event {

    private val type = 2019
    private lateinit var info: FocusNotifyIconClickEventInfo

    constructor()
    constructor(info: FocusNotifyIconClickEventInfo) {
        this.info = info
    }

    override fun getType(): Int {
        return type
    }

    /**
     * Reading info after the no-argument constructor throws, since nothing else assigns it.
     */
    override fun getInfo(): EventInfo {
        return info
    }
}
