/*
 * Payload for MenuClickEvent pairing a Context with an Intent, and equality compares both.
 */
package com.miui.home.recents.event

import android.content.Context
import android.content.Intent
import com.miui.home.common.recents.event.EventInfo

data class MenuClickEventInfo (val context: Context, val intent: Intent): EventInfo()
