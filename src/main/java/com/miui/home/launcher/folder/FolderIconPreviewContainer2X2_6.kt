/*
 * A BaseFolderIconPreviewContainer2X2 set to percentages of 0.0625, 0.044 and 0.022 and to icon
 * counts of 3 along X and 2 along Y.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.util.AttributeSet

class FolderIconPreviewContainer2X2_6 : BaseFolderIconPreviewContainer2X2 {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Both shorter constructors delegate here with null attributes and style 0.
     */
    constructor(context: Context, attrs: AttributeSet?, i: Int) : super(context, attrs, i) {
        setLargeEdgePercent(0.0625f)
        setLargeInnerPercent(0.044f)
        setSmallInnerPercent(0.022f)
        setIconNumX(3)
        setIconNumY(2)
    }
}
