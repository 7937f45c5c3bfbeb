/*
 * Payload for event type 2023. Because it is a data class, equality compares the toHome flag.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo

data class FinishInterruptAnimEventInfo(val toHome: Boolean) : EventInfo()
