package com.miui.home.recents.event

/**
 * Event type code 2020; it carries no extra info.
 */
class LockScreenEvent : Event() {
    override fun getType(): Int {
        return 2020
    }
}
