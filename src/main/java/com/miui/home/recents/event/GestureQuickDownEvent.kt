package com.miui.home.recents.event

/**
 * Event type code 6301, the neighbour of the fast app down event.
 */
class GestureQuickDownEvent : Event() {
    override fun getType(): Int {
        return 6301
    }
}
