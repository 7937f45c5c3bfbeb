package com.miui.home.recents.event

open class Event {
    companion object

    open fun getType(): Int {
        // Subclasses must override this; the base type has no type id.
        throw NullPointerException()
    }

    open fun getInfo(): EventInfo? {
        return null
    }
}
