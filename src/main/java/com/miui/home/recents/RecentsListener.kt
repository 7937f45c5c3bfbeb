/*
 * Callbacks for recents view visibility, animation completion, task menu visibility and app-detail
 * clicks.
 */
package com.miui.home.recents

interface RecentsListener {
    fun onRecentViewShow()
    fun onRecentViewHide()
    fun onRecentViewAnimationComplete();
    fun onRecentTaskMenuShow()
    fun onRecentTaskMenuDismiss()
    fun onRecentClickAppDetail()
}
