/*
 * Configures a 2x2 folder icon whose preview holds three large icons out of at most seven items in
 * two columns, and reports where its preview container sits on screen, enlarged by half, along
 * with its scale.
 */
package com.miui.home.folder

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.miui.home.common.utils.ViewUtils
import com.miui.home.temp_business_api.ILauncher
import kotlin.math.roundToInt

class FolderIcon2x2_4(context: Context, attrs: AttributeSet) : FolderIcon2x2(context, attrs), ListenerInfo {

    init {
        mLargeIconNum = 3
        mItemsMaxCount = 7
        mIconColumCount = 2
    }

    override fun getPreviewPosition(folderIconPosOnScreen: Rect): Float {
        val launcher = ILauncher.instance
        if (launcher == null) {
            Log.e("FolderIcon","launcher is null during getPreviewPosition")
            return 1f
        }
        // The coordinate buffer is shared and reused, so it is zeroed before the walk up the view
        // tree adds offsets into it; the returned scale is the container's scale relative to the
        // drag layer.
        mTmpPos[1] = 0f
        mTmpPos[0] = 0f
        val mFolderIcon2x2 = this
        val scale =
            ViewUtils.getDescendantCoordRelativeToAncestor(mPreviewContainer, launcher.getIDragLayer()!!.view, mTmpPos, true, false) { child: View ->
                child === mFolderIcon2x2 || child === launcher.getScreenContent()
            }
        val width = mPreviewContainer.measuredWidth * 3f / 2 * scale
        var posY = mTmpPos[1]
        val containerHeight = mPreviewContainer.measuredHeight
        val containerWidth = mPreviewContainer.measuredWidth
        // A non-square container has its top moved up by half the height surplus: height 220 and
        // width 200 move it up by 10 pixels, using integer division.
        if(containerHeight != containerWidth){
            posY -= (containerHeight - containerWidth)/2
        }
        folderIconPosOnScreen.set(
            mTmpPos[0].roundToInt(),
            posY.roundToInt(),
            Math.round(mTmpPos[0] + width),
            Math.round(mTmpPos[1] + mPreviewContainer.measuredHeight * 3f / 2 * scale)
        )

        return scale
    }
}
