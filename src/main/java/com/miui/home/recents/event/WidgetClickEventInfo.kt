/*
 * Describes a widget click: the fill-in intent and options, plus optional bounds, a weakly held
 * view, launch info, an IntentSender and three flag integers.
 */
package com.miui.home.recents.event

import android.content.Intent
import android.content.IntentSender
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import com.miui.home.common.recents.event.EventInfo
import com.miui.home.launcher.util.WidgetTypeIconAnimHelper
import java.lang.ref.WeakReference

/**
 * rect, viewRef and launchAppWidgetViewInfo are var, so they can be filled in after construction;
 * the view is held only weakly, so this info does not keep it alive.
 */
data class WidgetClickEventInfo(val fillInIntent: Intent, val options: Bundle?, var rect: Rect? = null,
                                var viewRef: WeakReference<View>? = null,
                                var launchAppWidgetViewInfo: WidgetTypeIconAnimHelper.LaunchAppWidgetViewInfo? = null,
                                val intent: IntentSender? = null, val flagsMask: Int = 0, val flagsValues: Int = 0,
                                val extraFlags: Int = 0) : EventInfo() {

    /**
     * Matches the primary constructor's defaults and gives Java callers a two-argument
     * constructor, which the defaults alone do not generate.
     */
    constructor(fillInIntent: Intent, options: Bundle?) :
            this(fillInIntent, options, null, null, null, null, 0, 0, 0)
}
