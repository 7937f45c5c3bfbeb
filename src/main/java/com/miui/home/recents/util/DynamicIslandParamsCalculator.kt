/*
 * Turns the animated appLeashBlurRadius value into one surface transaction that blurs and shows
 * the first target's leash, appended to the shared params list; with no value callback, nothing is
 * appended.
 */
package com.miui.home.recents.util

import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat
import com.miui.home.recents.anim.IValueCallBack

class DynamicIslandParamsCalculator : SurfaceParamsCalculator {
    override fun calculateSurfacesParams(params: SurfaceCalculatorParams) {
        val call: IValueCallBack? = params.appParams.valueCallBack
        if (call == null) {
            return
        }
        // The float is truncated toward zero by toInt, e.g. 12.7 becomes 12; 0f is the default
        // passed in.
        val radius = call.getValue("appLeashBlurRadius", 0f).toInt()
        val surfaceParams: SyncRtSurfaceTransactionApplierCompat.SurfaceParams = SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder(params.targetSet.getFirstTarget().leash.mSurfaceControl)
            .withSelfBlurRadius(radius)
            .withShow(true)
            .build()
        params.surfaceParamsList.add(surfaceParams)
    }
}
