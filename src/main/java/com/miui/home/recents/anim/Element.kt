/*
 * A shared contract for elements driven by typed target parameters, either set directly or
 * animated.
 */
package com.miui.home.recents.anim

interface Element<T> {
    fun setTo(targetStatusParams: T)

    fun animTo(targetStatusParams: T)

}
