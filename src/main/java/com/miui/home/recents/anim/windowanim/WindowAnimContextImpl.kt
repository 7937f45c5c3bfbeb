/*
 * Holds the shared window animation state as plain mutable fields, with no logic of its own.
 */
package com.miui.home.recents.anim.windowanim

import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat
import com.miui.home.recents.FloatingIconInterface
import com.miui.home.recents.anim.RectFParams
import com.miui.home.recents.anim.windowanim.sfanim.AnimStatusParam
import com.miui.home.recents.util.RemoteAnimationTargetSet

class WindowAnimContextImpl: WindowAnimContext {

    override var syncTransactionApplier: SyncRtSurfaceTransactionApplierCompat? = null

    override var sfAnimLastStatus: AnimStatusParam? = null

    override var localAnimLastStatus: AnimStatusParam? = null

    /**
     * The interface declares this and the following members as read-only, but overriding them as
     * var lets code holding the implementation type assign them.
     */
    override var currentRectFParams: RectFParams? = null

    override var currentRectFParamsInThread: RectFParams? = null

    override var remoteAnimationTargetSet: RemoteAnimationTargetSet? = null

    override var isHalf: Boolean = false

    override var isAppAppeared: Boolean = false

    /**
     * Starts empty, so floatingIcon stays null until icons are assigned.
     */
    override var floatingIcons: Array<FloatingIconInterface> = emptyArray()
}
