/*
 * Describes the state that window animation backends and their dispatcher share: the transaction
 * applier, the last sf and local animation statuses, the current rect parameters, remote targets,
 * two flags and the floating icons.
 */
package com.miui.home.recents.anim.windowanim

import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat
import com.miui.home.recents.FloatingIconInterface
import com.miui.home.recents.anim.RectFParams
import com.miui.home.recents.anim.windowanim.sfanim.AnimStatusParam
import com.miui.home.recents.util.RemoteAnimationTargetSet

interface WindowAnimContext {

    var syncTransactionApplier: SyncRtSurfaceTransactionApplierCompat?

    var sfAnimLastStatus: AnimStatusParam?

    var localAnimLastStatus: AnimStatusParam?

    val currentRectFParams: RectFParams?

    val currentRectFParamsInThread: RectFParams?

    val remoteAnimationTargetSet: RemoteAnimationTargetSet?

    val isHalf: Boolean

    val isAppAppeared: Boolean

    /**
     * floatingIcon below is derived from this array, so an empty array yields null.
     */
    val floatingIcons: Array<FloatingIconInterface>

    /** The first floating icon, or null while there is none. */
    val floatingIcon: FloatingIconInterface?
        get() = floatingIcons.firstOrNull()
}
