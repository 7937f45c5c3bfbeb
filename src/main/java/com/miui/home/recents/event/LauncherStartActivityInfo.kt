/*
 * Plain data holder, not an EventInfo, that pairs an Intent, a nullable tag and a View.
 */
package com.miui.home.recents.event

import android.content.Intent
import android.view.View

data class LauncherStartActivityInfo(val intent: Intent, val tag: Any?, val v: View)
