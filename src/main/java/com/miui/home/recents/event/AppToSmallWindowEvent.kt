package com.miui.home.recents.event

/**
 * Event subclass whose getType always reports the fixed code 6008.
 */
class AppToSmallWindowEvent : Event() {
    private var type = 6008

    override fun getType(): Int {
        return type
    }
}
