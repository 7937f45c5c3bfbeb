/*
 * Contract for a global state manager reached through a lateinit instance, which must be assigned
 * before first access or the access throws.
 */
package com.miui.home.common.temp

import com.miui.home.common.recents.event.Event

interface IStateManager {
    fun isClosingAnimRunning(): Boolean

    fun sendEvent(event: Event) : Boolean

    companion object {
        lateinit var instance: IStateManager
    }
}
