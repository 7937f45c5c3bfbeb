package com.miui.home.recents.event

/**
 * Event type code 2018, next to the app dock and search scroll codes.
 */
class EnterLaptopEvent : Event() {
    override fun getType(): Int {
        return 2018
    }
}
