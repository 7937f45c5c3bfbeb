/*
 * A 2x2 folder icon variant with eight large icons, at most twelve items and three columns, that
 * fades placeholder preview icons in.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.children
import miuix.animation.Folme
import miuix.animation.controller.AnimState
import miuix.animation.base.AnimConfig
import miuix.animation.property.ViewProperty

class FolderIcon2x2_9(context: Context, attr: AttributeSet) : FolderIcon2x2(context, attr) {
    init {
        mLargeIconNum = 8
        mItemsMaxCount = 12
        mIconColumCount = 3
    }

    override fun showPlaceHolderIconAnim(isNewAppEnterAnim: Boolean) {
        // getFolderPreviewAlpha does not depend on the child, so if it is not 1, no child is
        // animated.
        val children = mPreviewContainer.children.filter {
            val alpha = getFolderPreviewAlpha(isNewAppEnterAnim)
            alpha == 1f && it is FolderPreviewIconView && it.drawable is FolderIconPlaceholderDrawable
        }
        children.forEach {
            // Cancels any running alpha animation so the fade below starts from 0.
            Folme.useAt(it).state().cancel(ViewProperty.ALPHA)
            val state = AnimState("end")
                .add(ViewProperty.ALPHA, 1f)

            // Each placeholder jumps to alpha 0 and then animates to the end state at alpha 1.
            Folme.useAt(it).state().setTo(ViewProperty.ALPHA, 0f).to(state, AnimConfig().setEase(1, 300.0f))
        }
    }
}
