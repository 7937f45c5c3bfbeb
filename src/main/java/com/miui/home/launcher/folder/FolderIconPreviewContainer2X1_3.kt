/*
 * A BaseFolderIconPreviewContainer2X2 whose three-argument constructor sets the large-edge,
 * large-inner and small-inner percentages to 0.0625, 0.044 and 0.022. It then sets the icon counts
 * to 3 along X and 1 along Y.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.util.AttributeSet

class FolderIconPreviewContainer2X1_3 : BaseFolderIconPreviewContainer2X2 {
    private var mLargeItemWith = 0
    private var mLargeItemHeight = 0
    private var mSmallItemWith = 0
    private var mSmallItemHeight = 0
    private var m2x2LargeItemMergeEdgePercent = 0f
    private var m2x2LargeItemMergeInnerPercent = 0f
    private var m2x2SmallItemMergeInnerPercent = 0f
    private var mLarge2x2ItemMergeEdgeHor = 0
    private var mLarge2x2ItemMergeEdgeVer = 0
    private var mLarge2x2ItemMergeInnerHor = 0
    private var mLarge2x2ItemMergeInnerVer = 0
    private var mSmall2x2ItemMergeInner = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The shorter constructors pass null attributes and style 0 to this one, so every construction
     * path applies these settings after super.
     */
    constructor(context: Context, attrs: AttributeSet?, i: Int) : super(context, attrs, i) {
        this.setLargeEdgePercent(0.0625f)
        this.setLargeInnerPercent(0.044f)
        this.setSmallInnerPercent(0.022f)
        setIconNumX(3)
        setIconNumY(1)
    }
}
