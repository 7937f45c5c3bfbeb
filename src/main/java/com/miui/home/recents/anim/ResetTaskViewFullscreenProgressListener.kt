/*
 * Clears the task view's animator update and end listeners once its animation ends, so later
 * animations on that view start without them.
 */
package com.miui.home.recents.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.miui.home.recents.views.TaskView

class ResetTaskViewFullscreenProgressListener(private val tv: TaskView): AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        tv.animate().setUpdateListener(null)
        tv.animate().setListener(null)
    }
}
