/*
 * Data payload holding one RectFParams, compared by value.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.recents.anim.RectFParams

data class GestureAppToTopWindowAminEventInfo(val rectFParams: RectFParams) : EventInfo()
