package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Event of type 6101 that carries no info of its own.
 */
class GestureHomeDownEvent : Event() {

    private val type = 6101

    override fun getType(): Int {
        return type
    }
}
