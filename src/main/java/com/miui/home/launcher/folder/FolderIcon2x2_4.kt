/*
 * A 2x2 folder icon variant with three large icons, at most seven items and two columns. It maps
 * its preview area into drag-layer coordinates as a rect one and a half times the container's
 * size.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import com.miui.home.launcher.common.Utilities
import kotlin.math.roundToInt

class FolderIcon2x2_4(context: Context, attr: AttributeSet) : FolderIcon2x2(context, attr) {
    init {
        mLargeIconNum = 3
        mItemsMaxCount = 7
        mIconColumCount = 2
    }

    override fun getPreviewPosition(rect: Rect): Float {
        mTmpPos[0] = 0f
        mTmpPos[1] = 0f
        val scaleRelativeToDragLayer = Utilities.getDescendantCoordRelativeToAncestor(mPreviewContainer, mLauncher.dragLayer, mTmpPos, true, false) {
            it == this || it == mLauncher.getScreenContent()
        }
        // Example: measured width 100 at scale 1 gives a rect width of 150.
        val width = mPreviewContainer.measuredWidth / 2f * 3f * scaleRelativeToDragLayer
        // A non-square container moves the top up by half the height minus width; for height 120
        // and width 100, that is 10.
        val offY = if (mPreviewContainer.measuredHeight != mPreviewContainer.measuredWidth) {
            mTmpPos[1] - (mPreviewContainer.measuredHeight - mPreviewContainer.measuredWidth) / 2
        } else mTmpPos[1]

        // The bottom is measured from the unshifted y, not from offY.
        rect.set(mTmpPos[0].roundToInt(), offY.roundToInt(), Math.round(mTmpPos[0] + width), Math.round(mTmpPos[1] + mPreviewContainer.measuredHeight / 2f * 3f * scaleRelativeToDragLayer))
        // The scale is returned so callers can size content to match the drag layer.
        return scaleRelativeToDragLayer
    }
}
