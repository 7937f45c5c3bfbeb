/*
 * Data payload pairing a RectFParams with elementHash, and equality compares both values.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.recents.anim.RectFParams

data class GestureAppAbortEventInfo(val rectFParams: RectFParams, val elementHash: Int) :
    EventInfo()
