/*
 * Base event with an integer type id and optional info.
 */
package com.miui.home.recents.event

open class Event {
    /**
     * The base throws, so every concrete event must override it.
     */
    open fun getType(): Int {
        throw NullPointerException()
    }

    open fun getInfo(): EventInfo? {
        return null
    }

    companion object
}
