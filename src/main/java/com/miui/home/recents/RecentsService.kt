/*
 * Exposes whether recents or its task menu is showing, plus listener registration.
 */
package com.miui.home.recents

interface RecentsService {
    val isRecentViewShowing: Boolean
    val isRecentMenuShowing: Boolean
    fun addListener(listener: RecentsListener)
    fun removeListener(listener: RecentsListener)

}
