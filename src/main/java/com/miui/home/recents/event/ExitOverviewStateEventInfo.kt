/*
 * Info for ExitOverviewStateEvent holding the target LauncherState and the
 * isFromRecentLaunchAnimEnd flag, compared by value.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.launcher.LauncherState

data class ExitOverviewStateEventInfo(
    val isFromRecentLaunchAnimEnd: Boolean,
    val toState: LauncherState,
) : EventInfo()
