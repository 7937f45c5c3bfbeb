/*
 * Contract for looking up a float by a nullable type key, with a default value supplied by the
 * caller.
 */
package com.miui.home.recents.anim

interface IValueCallBack {
    fun getValue(type: String?, defaultValue: Float): Float
}
