package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Carries no payload; type code 2015 alone identifies it.
 */
class LauncherScrollEvent : Event() {

    private var type: Int = 2015

    override fun getType(): Int {
        return type
    }
}
