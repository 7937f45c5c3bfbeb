/*
 * Event with type code 6003. Its info returns the GestureAppMoveEventInfo passed to the
 * constructor, typed as that class rather than as the base EventInfo.
 */
package com.miui.home.recents.event

import android.view.View
import com.miui.home.common.recents.event.Event

class GestureAppMoveEvent(gestureAppMoveEventInfo: GestureAppMoveEventInfo) : Event() {

    override val type: Int = 6003
    val targetView: View? = null
    private val gestureAppMoveEventInfo = gestureAppMoveEventInfo


    override val info: GestureAppMoveEventInfo get() {
        return gestureAppMoveEventInfo
    }
}
