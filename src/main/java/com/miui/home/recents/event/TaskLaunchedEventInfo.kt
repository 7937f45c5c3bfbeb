/*
 * Holds a nullable array of appeared targets; the generated equals compares this array by
 * reference, not by content.
 */
package com.miui.home.recents.event

import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat
import com.miui.home.common.recents.event.EventInfo

data class TaskLaunchedEventInfo(val appearedTaskTargets: Array<RemoteAnimationTargetCompat>?) : EventInfo()
