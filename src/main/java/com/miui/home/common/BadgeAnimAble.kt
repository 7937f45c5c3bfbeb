/*
 * Interface for views with a badge that can fade in. showBadgeWithAnim clears the alpha, then
 * drives a Folme float named badgeAlpha from 0 to 1 with sinOut(300) easing. Each step is fed back
 * through setBadgeAlpha on the 0 to 255 scale.
 */
package com.miui.home.common

import miuix.animation.Folme
import miuix.animation.FolmeEase
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

interface BadgeAnimAble {
    fun setBadgeAlpha(alpha: Int)
    fun setBadgeVisibility(visibility: Int, withAnim: Boolean)

    fun showBadgeWithAnim() {
        setBadgeAlpha(0)
        Folme.useValue(this)
            .setTo("badgeAlpha", 0f)
            .to(
                "badgeAlpha", 1f, AnimConfig()
                    .setEase(FolmeEase.sinOut(300))
                    .addListeners(object : TransitionListener() {
                        override fun onUpdate(toTag: Any, updateList: Collection<UpdateInfo>) {
                            val info = UpdateInfo.findByName(updateList, "badgeAlpha") ?: return
                            // Truncates, so a value of 0.5 yields 127.
                            setBadgeAlpha((info.floatValue * 255).toInt())
                        }
                    })
            )
    }
}
