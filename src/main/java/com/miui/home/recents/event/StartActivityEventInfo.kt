/*
 * Holds optional start details for each kind of launch, and every one defaults to null;
 * @JvmOverloads lets Java callers pass only a leading subset.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo

data class StartActivityEventInfo @JvmOverloads constructor(
    val common: CommonStartActivityInfo? = null,
    val launcher: LauncherStartActivityInfo? = null,
    val superStart: SuperStartActivityInfo? = null,
    val intentSender: WidgetIntentSenderInfo? = null,
    val applicationStart: ApplicationStartActivityInfo? = null
): EventInfo()
