/*
 * Makes a closing window follow the TaskStackView's scroll; the companion picks the stacked-layout
 * helper instead when the stack layout style is active. A TaskStackView parent gives type 1, with
 * its starting scroll as the initial position; any other view gives type 0 and no ancestor.
 */
package com.miui.home.recents.anim

import android.view.View
import com.miui.home.recents.TaskStackViewLayoutStyle
import com.miui.home.recents.views.TaskStackView
import java.lang.ref.WeakReference

class CloseToRecentWindowElementOffsetHelper(
    parentView: View?
) : WindowElementOffsetHelper() {
    init {
        if (parentView == null || parentView !is TaskStackView) {
            mType = 0
        } else {
            mAncestorRef = WeakReference(parentView)
            mType = 1
            initPos(parentView.scrollValueX, parentView.scrollValueY)
        }
    }

    override fun calculatePosRelativeToAncestor() {
        // Casts without a null check, so this needs a live TaskStackView ancestor, which only the
        // type 1 path sets.
        val parentView = mAncestorRef?.get() as TaskStackView
        mPosRelativeToAncestor.apply {
            this[0] = parentView.scrollValueX
            this[1] = parentView.scrollValueY
        }
    }

    companion object {
        /**
         * Only the stacked helper uses taskIndex; the other helper ignores it.
         */
        fun createWindowElementHelper(view: View?, taskIndex: Int): WindowElementOffsetHelper {
            return if (TaskStackViewLayoutStyle.isStackLayout()) {
                CloseToRecentStackWindowElementOffsetHelper(view, taskIndex)
            } else {
                CloseToRecentWindowElementOffsetHelper(view)
            }
        }
    }
}
