/*
 * Bundles a transition token, its TransitionInfo, a SurfaceControl transaction, a finish callback
 * and merge details into one event payload.
 */
package com.miui.home.recents.event

import android.os.IBinder
import android.view.SurfaceControl
import android.window.IRemoteTransitionFinishedCallback
import android.window.TransitionInfo
import com.miui.home.common.recents.event.EventInfo

/**
 * Every field except the debug id, the merge flag and the transition type may be null.
 */
data class RemoteTransitionInfo(
    val token: IBinder?,
    val mainInfoDebugId: Int,
    val transitionInfo: TransitionInfo?,
    val t: SurfaceControl.Transaction?,
    val finishCallback: IRemoteTransitionFinishedCallback?,
    val isMerge: Boolean,
    val mergeTarget: IBinder?,
    val transitionType: Int
): EventInfo()
