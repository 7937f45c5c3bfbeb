package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Event of type 6002 that carries no info of its own.
 */
class GestureEnterAppHoldEvent : Event() {

    private val type = 6002

    override fun getType(): Int {
        return type
    }
}
