/*
 * Bundles the arguments of one remote window transition into an EventInfo, so that an event can
 * carry them as a single value; every field except isMerge may be null.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import android.os.IBinder
import android.view.SurfaceControl
import android.window.IRemoteTransitionFinishedCallback
import android.window.TransitionInfo

data class OpenWidgetFromAssistantTransitionInfo(
    val token: IBinder?,
    val info: TransitionInfo?,
    val t: SurfaceControl.Transaction?,
    val finishCallback: IRemoteTransitionFinishedCallback?,
    val isMerge:Boolean,
    val mergeTarget: IBinder?,
) : EventInfo()
