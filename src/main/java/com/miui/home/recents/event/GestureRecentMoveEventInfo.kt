/*
 * Payload for GestureRecentMoveEvent holding a single float named per.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo

data class GestureRecentMoveEventInfo(
    val per: Float
): EventInfo()
