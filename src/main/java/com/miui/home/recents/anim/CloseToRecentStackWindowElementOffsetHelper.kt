/*
 * Tracks where a task's card sits inside a stacked TaskStackView, so a window closing into recents
 * can follow it. While the stack's horizontal scroll equals the value captured at construction,
 * each call re-bases the start position and width from the task's layout transform. Every call
 * then writes the card's current offset, shifted down by the scaled header height, and its width
 * ratio to that base.
 */
package com.miui.home.recents.anim

import android.graphics.RectF
import android.view.View
import com.miui.home.recents.views.TaskStackView
import java.lang.ref.WeakReference

class CloseToRecentStackWindowElementOffsetHelper(ancestor: View?, private val taskIndex: Int) : WindowElementOffsetHelper() {
    private val initStackScroll: Float
    /**
     * Starts at 1 so the ratio never divides by zero before the first base width is recorded.
     */
    private var initWidth = 1f
    init {
        if (ancestor == null || ancestor !is TaskStackView) {
            mType = 0
        }
        mType = 1
        initStackScroll = if (ancestor is TaskStackView) {
            ancestor.scrollValueX
        } else 0F
        // The ancestor is held weakly; once it is gone, calculatePosRelativeToAncestor returns
        // without updating anything.
        mAncestorRef = WeakReference(ancestor)
    }

    override fun calculatePosRelativeToAncestor() {
        val ancestor = mAncestorRef?.get() as? TaskStackView ?: return
        // Re-basing stops once the stack scrolls, so later offsets and scale are measured against
        // the last layout seen before the scroll.
        if (initStackScroll == ancestor.scrollValueX) {
            ancestor.getLayoutTaskTransform(taskIndex)?.apply {
                val rect = RectF(scaledRect)
                val thumbViewHeaderHeight = (
                        ((ancestor.stackAlgorithm.recentsTaskViewHeaderHeight)) * scale
                        )
                initPos(rect.left, rect.top + thumbViewHeaderHeight)
                initWidth = rect.width()
            }
        }
        ancestor.getLayoutTaskTransform(taskIndex)?.apply {
            if (!rect.isEmpty) {
                val rect = RectF(scaledRect)
                val thumbViewHeaderHeight = (
                        ((ancestor.stackAlgorithm.recentsTaskViewHeaderHeight)) * scale
                        )
                mPosRelativeToAncestor[0] = rect.left
                mPosRelativeToAncestor[1] = rect.top + thumbViewHeaderHeight
                // For example, a base width of 400 and a current width of 300 give a scale of
                // 0.75.
                mScaleRelativeToAncestor = rect.width() / initWidth
            }
        }
    }
}
