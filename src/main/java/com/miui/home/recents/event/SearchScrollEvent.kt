package com.miui.home.recents.event

/**
 * Event type code 2019; it carries no extra info.
 */
class SearchScrollEvent : Event() {
    override fun getType(): Int {
        return 2019
    }
}
