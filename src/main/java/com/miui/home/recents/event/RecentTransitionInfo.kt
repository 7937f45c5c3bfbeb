/*
 * Bundles the recents animation listener, its remote animation target set and the animation
 * controller into one immutable event payload, so handlers receive all three together.
 */
package com.miui.home.recents.event

import com.android.systemui.shared.recents.system.RecentsAnimationControllerCompat
import com.miui.home.common.recents.event.EventInfo
import com.miui.home.recents.RecentsAnimationListenerImpl
import com.miui.home.recents.util.RemoteAnimationTargetSet

data class RecentTransitionInfo(
    val recentsAnimationListenerImpl: RecentsAnimationListenerImpl,
    val targetSet: RemoteAnimationTargetSet,
    val controller: RecentsAnimationControllerCompat
): EventInfo()
