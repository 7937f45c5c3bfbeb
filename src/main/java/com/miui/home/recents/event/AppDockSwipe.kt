package com.miui.home.recents.event

/**
 * Event type code 2017; a type code must not be shared with any other Event subclass.
 */
class AppDockSwipe : Event() {
    override fun getType(): Int {
        return 2017
    }
}
