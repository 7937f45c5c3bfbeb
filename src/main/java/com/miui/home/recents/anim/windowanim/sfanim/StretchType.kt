/*
 * Each flag is what SfAnimCompatibilityV3 appends as a float after -1.0f.
 */
package com.miui.home.recents.anim.windowanim.sfanim

enum class StretchType(val flag: Int) {
    VMatchHCenter(0),
    HMatchVTop(1),
    HMatchVTopExtend(2)
}
