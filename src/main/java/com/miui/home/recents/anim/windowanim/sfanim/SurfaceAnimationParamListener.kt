/*
 * Callback that hands one AnimStatusParam to the implementer on each call.
 */
package com.miui.home.recents.anim.windowanim.sfanim

interface SurfaceAnimationParamListener {
    fun onAnimationParam(param: AnimStatusParam)
}
