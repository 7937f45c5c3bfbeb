/*
 * Pairs an animation snapshot with a list of extra spring names.
 */
package com.miui.home.recents.anim.windowanim.sfanim

data class InterruptInfoWrapper(
        val animStatusParam: AnimStatusParam,
        val extraSprings: List<String>)
