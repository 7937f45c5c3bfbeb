/*
 * Payload for event type 6001. As a data class, it compares all four fields by value.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo

data class GestureAppDownEventInfo(
    val isPair: Boolean,
    val runningTaskId: Int,
    val isHalf: Boolean,
    val touchRange: Int
) : EventInfo()
