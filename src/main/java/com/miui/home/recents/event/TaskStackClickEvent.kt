package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Carries no info; only the type code 7001 identifies it.
 */
class TaskStackClickEvent : Event() {
    private var type = 7001

    override fun getType() = type
}
