/*
 * Describes the start and end Y, Z and shadow color of a dock state change. toY and fromZ default
 * to 0.
 */
package com.miui.home.launcher.dock

interface DockStateConfig {
    val fromY: Int
    val toY: Int
        get() = 0
    val fromZ: Int
        get() = 0
    val toZ: Int
    val fromShadowColor: Int
    val toShadowColor: Int

    /**
     * These operators allow destructuring in the order fromY, toY, fromZ, toZ, fromShadowColor,
     * toShadowColor.
     */
    operator fun component1 () = fromY
    operator fun  component2 () = toY
    operator fun  component3 () = fromZ
    operator fun  component4 () = toZ
    operator fun  component5 () = fromShadowColor
    operator fun  component6 () = toShadowColor
}
