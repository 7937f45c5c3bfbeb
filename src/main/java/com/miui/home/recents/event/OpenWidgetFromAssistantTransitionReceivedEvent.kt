package com.miui.home.recents.event

/**
 * Carries the received transition arguments unchanged; getType always reports 9003, since nothing
 * reassigns the private type.
 */
class OpenWidgetFromAssistantTransitionReceivedEvent(private var info: OpenWidgetFromAssistantTransitionInfo) :
    Event() {
    private var type: Int = 9003

    override fun getType(): Int {
        return type
    }

    override fun getInfo(): EventInfo? {
        return info
    }
}
