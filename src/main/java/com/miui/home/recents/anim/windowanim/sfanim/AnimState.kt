/*
 * Lifecycle states an animation moves through, from init to end, cancel, replace or timeout.
 */
package com.miui.home.recents.anim.windowanim.sfanim

enum class AnimState {
    STATE_INIT,
    STATE_STARTING, //动画开始
    STATE_STARTED, //动画开始
    STATE_CANCELED,
    STATE_REPLACE,
    STATE_ENDED,
    STATE_TIMEOUT,
}
