/*
 * Bundles the arguments of a remote transition that opens a widget from an element, so they can
 * travel as event info. Every field takes part in equals, hashCode and toString.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import android.os.IBinder
import android.view.SurfaceControl
import android.window.IRemoteTransitionFinishedCallback
import android.window.TransitionInfo

class OpenWidgetFromElementTransitionInfo(
    val token: IBinder?,
    val info: TransitionInfo?,
    val t: SurfaceControl.Transaction?,
    val finishCallback: IRemoteTransitionFinishedCallback?,
    val isMerge: Boolean,
    val mergeTarget: IBinder?
) : EventInfo() {

    /**
     * Uses each field type's own equals, with null equal only to null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OpenWidgetFromElementTransitionInfo) return false
        if (token != other.token) return false
        if (info != other.info) return false
        if (t != other.t) return false
        if (finishCallback != other.finishCallback) return false
        if (isMerge != other.isMerge) return false
        if (mergeTarget != other.mergeTarget) return false

        return true
    }

    /**
     * Kotlin's hashCode on a nullable value gives 0 for null, so null token, finishCallback and
     * mergeTarget are allowed; all fields null with isMerge true gives 31.
     */
    override fun hashCode(): Int {
        var result = 0
        result += token.hashCode()
        result = 31 * result + (info?.hashCode() ?: 0)
        result = 31 * result + (t?.hashCode() ?: 0)
        result = 31 * result + finishCallback.hashCode()
        result = 31 * result + (if (isMerge) 1 else 0)
        result = 31 * result + mergeTarget.hashCode()
        return result
    }

    override fun toString(): String {
        return "OpenWidgetFromElementTransitionInfo(token=$token, info=$info, t=$t, finishCallback=$finishCallback, isMerge=$isMerge, mergeTarget=$mergeTarget)"
    }

}
