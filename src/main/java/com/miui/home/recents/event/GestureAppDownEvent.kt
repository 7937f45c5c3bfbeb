package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Event of type 6001 whose info is fixed at construction.
 */
class GestureAppDownEvent(info: GestureAppDownEventInfo) : Event() {

    private val type = 6001
    private val info = info

    override fun getType(): Int {
        return type
    }

    override fun getInfo(): GestureAppDownEventInfo {
        return info
    }
}
