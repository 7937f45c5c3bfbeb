/*
 * Holds one spring channel's values, which the compatibility classes write as eight consecutive
 * floats after a 2.0f marker.
 */
package com.miui.home.recents.anim.windowanim.sfanim

class SfAnimSingleParam {
    var start: Float = 0f
    var end: Float = 0f
    /**
     * Declared val with 0f, so every channel sends zero for delay, mass and minVisibleChange.
     */
    val delay: Float = 0f
    var velocity: Float = 0f
    var damping: Float = 0f
    var response: Float = 0f
    val mass: Float = 0f
    val minVisibleChange: Float = 0f

    /**
     * mass and minVisibleChange are not included in this text.
     */
    override fun toString(): String {
        return "SfAnimSingleParam(start=$start, end=$end, delay=$delay, " +
                                                  "velocity=$velocity, damping=$damping, " +
                                                  "response=$response)"
    }
}
