package com.miui.home.recents.event

/**
 * The wrapped info is returned as-is from getInfo, and the type code 6007 is fixed for every
 * instance.
 */
class AppToWorldCircleEvent(private val info: GestureAppToTopWindowEventInfo) : Event() {
    private var type = 6007
    override fun getType(): Int {
        return type
    }

    override fun getInfo(): EventInfo? {
        return info
    }
}
