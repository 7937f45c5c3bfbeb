/*
 * Base event with an integer type code and an optional info payload; the base type getter throws,
 * so each subclass overrides type.
 */
package com.miui.home.common.recents.event

open class Event {
    open val type: Int
        get() = throw NullPointerException()

    open val info: EventInfo? = null

    companion object
}
