/*
 * Configures a 2x2 folder icon with eight large preview icons, up to twelve items and three
 * columns, and fades its placeholder preview icons in.
 */
package com.miui.home.folder

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.children
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.property.ViewProperty

class FolderIcon2x2_9(context: Context, attrs: AttributeSet) : FolderIcon2x2(context, attrs), ListenerInfo {
    init {
        mLargeIconNum = 8
        mItemsMaxCount = 12
        mIconColumCount = 3
    }

    override fun showPlaceHolderIconAnim(show: Boolean) {
        // Nothing is animated unless getFolderPreviewAlpha(show) is 1; each matching placeholder
        // view has any running alpha animation cancelled so it cannot override the fade, then goes
        // from alpha 0 to 1.
        mPreviewContainer.children.filter {
            getFolderPreviewAlpha(show) == 1f && it is FolderPreviewIconView && it.drawable is FolderIconPlaceholderDrawable
        }.forEach {
            Folme.useAt(it).state().cancel(ViewProperty.ALPHA)
            Folme.useAt(it).state().setTo(ViewProperty.ALPHA, 0f)
                .to(
                    AnimState("end").add(ViewProperty.ALPHA, 1f),
                    AnimConfig().setEase(1, 300f)
                )
        }
    }
}
