/*
 * Resets a task view around its animation: at start only the listener built with index 0 clears a
 * scenario state, and at end the view's animator listeners are removed.
 */
package com.miui.home.recents.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.miui.home.launcher.util.ScenarioRecognitionUtil
import com.miui.home.recents.views.TaskView

class ResetTaskViewListener(private val index: Int, private val tv: TaskView, private val element: TaskViewsElement<*>
): AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        if (index == 0) {
            ScenarioRecognitionUtil.setScenarioState(316L, false)
        }
    }
    override fun onAnimationEnd(animation: Animator) {
        tv.animate().setUpdateListener(null)
        tv.animate().setListener(null)
        // Skipped when the element has no recent view.
        element.recentView?.setEnterRecentsDragging(false)
    }

}
