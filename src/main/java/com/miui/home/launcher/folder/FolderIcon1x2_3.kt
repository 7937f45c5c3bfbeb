/*
 * A FolderIcon2x2 variant set to 1 icon along X and 3 along Y. getPreviewPosition reports the
 * preview container's rectangle in drag-layer coordinates and returns the scale produced by that
 * conversion.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.miui.home.launcher.common.Utilities

import java.util.function.Predicate

import kotlin.math.roundToInt

class FolderIcon1x2_3(context: Context, attrs: AttributeSet) : FolderIcon2x2(context, attrs),
    ListenerInfo {
    init {
        setIconNumX(1)
        setIconNumY(3)
    }

    override fun getPreviewPosition(rect: Rect): Float {
        // Both coordinates start at the container's origin before conversion.
        mTmpPos[0] = 0f
        mTmpPos[1] = mTmpPos[0]
        val scale = Utilities.getDescendantCoordRelativeToAncestor(
            mPreviewContainer, mLauncher.dragLayer,
            mTmpPos, true,
            false,
            Predicate<View> { v -> v === this@FolderIcon1x2_3 || v === mLauncher.getScreenContent() })
        val width = mPreviewContainer.measuredWidth.toFloat() / mIconNumX * 1 * scale
        val height = mPreviewContainer.measuredHeight.toFloat() / mIconNumY * 3 * scale
        // Indexed assignment calls rect.set(left, top, right, bottom). If mIconNumY is 3, the
        // height is measuredHeight / 3 * 3, so 300 gives 300 before scaling.
        rect[mTmpPos[0].roundToInt(), mTmpPos[1].roundToInt(), java.lang.Math.round(
            mTmpPos[0] + width
        )] = java.lang.Math.round(mTmpPos[1] + height)
        return scale
    }
}
