/*
 * Plain data value, not an Event subclass, pairing an integer id with a message string; the
 * companion holds two shared instances with ids 1001 and 1003.
 */
package com.miui.home.recents.event

data class DynamicIslandNotifyEvent(@JvmField val id: Int, @JvmField val type: String) {

    companion object {
        @JvmField
        val DYNAMIC_ISLAND_CLICK = DynamicIslandNotifyEvent(1001, "onDynamicIslandClick failed")
        @JvmField
        val REQUEST_HOME_INTERRUPT_ANIM = DynamicIslandNotifyEvent(1003, "requestHomeInterruptAnim failed")
    }
}
