package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Carries no payload; type code 7019 alone identifies it.
 */
class LandscapeTaskStackViewScrollStartEvent : Event() {
    private var type: Int = 7019

    override fun getType(): Int = type
}
