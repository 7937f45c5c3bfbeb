/*
 * Payload for IconClickEvent holding an Intent, a non-null tag of any type and a View.
 */
package com.miui.home.recents.event

import android.content.Intent
import android.view.View
import com.miui.home.common.recents.event.EventInfo

data class IconClickEventInfo(val intent: Intent, val tag: Any, val view: View): EventInfo()
