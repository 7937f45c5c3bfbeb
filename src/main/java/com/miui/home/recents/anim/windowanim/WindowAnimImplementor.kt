/*
 * Defines the contract each window animation backend fulfils, so that the dispatcher can pick one
 * backend per request and forward calls to whichever is active.
 */
package com.miui.home.recents.anim.windowanim

import com.android.systemui.shared.recents.utilities.ShellTransitionCallback
import com.miui.home.recents.anim.RectFParams
import com.miui.home.recents.util.RectFSpringAnim

interface WindowAnimImplementor<T> {

    fun onActivate()

    fun onDeactivate()

    /**
     * Returns whether this backend takes the request; the dispatcher passes isSetTo true from
     * setTo and false from animTo, and uses the first backend that accepts.
     */
    fun accept(rectFParams: RectFParams, isSetTo: Boolean, windowAnimContext: WindowAnimContext): Boolean

    fun setTargetAlpha(targetAlpha: Float)

    fun setTo(params: T, windowAnimContext: WindowAnimContext)

    fun animTo(params: T, windowAnimContext: WindowAnimContext)

    fun animEnd(ensureEnd: Boolean)

    fun cancelAnim(
        key: String,
        withoutEndAndEndListener: Boolean,
        withEndListener: Boolean,
        toHome: Boolean? = null,
        callback: ShellTransitionCallback? = null
    )

    fun onAnimationEnd()

    fun appSurfaceAppeared(isFromRecentTransition: Boolean)

    fun removeSpringBundle(key: String)

    fun resetWindowElement()

    val animSymbol: Any?

    fun isOpenAnimBelowBackBreakThreshold(): Boolean

    val isRunning: Boolean

    var lastAnimType: RectFSpringAnim.AnimType?
}
