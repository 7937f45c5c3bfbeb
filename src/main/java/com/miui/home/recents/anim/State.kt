/*
 * Base state: subclasses supply stateName, and the default handleEvent only logs the state and
 * event type.
 */
package com.miui.home.recents.anim

import android.util.Log
import com.miui.home.common.recents.event.Event

abstract class State {
    open fun handleEvent(event: Event) {
        Log.i("AnimStateManager", "$stateName handle event ${event.type}")
    }

    abstract val stateName: String
}
