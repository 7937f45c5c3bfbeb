/*
 * Lays out a folder icon's preview as a 3x3 grid of square cells. Eight large icons fill eight
 * cells, and the ninth cell holds a 2x2 block of four small icons, for at most twelve children.
 * preMeasure2x2 stores the margins, gaps and sizes in fields that preSetup2x2, onMeasureChild2x2
 * and getSmallItemsRectF read, so it has to run first. preSetup2x2 appends one
 * FolderIconPreviewInfo per slot to mPvItemLocationInfoList, in slot order. In RTL the columns are
 * mirrored, so the small block takes the bottom-left cell.
 */
package com.miui.home.folder

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import com.miui.home.common.device.DeviceConfigs

/**
 * @Description Icon preview container in foldericon 2X2
 */
class FolderIconPreviewContainer2X2_9 : BaseFolderIconPreviewContainer2X2 {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Fractions of the shorter available side; a 300 px side gives a margin of 18, a large gap of
     * 13 and a small gap of 6.
     */
    private val m2x2LargeItemMergeEdgePercent = 0.0625f
    private val m2x2LargeItemMergeInnerPercent = 0.044f
    private val m2x2SmallItemMergeInnerPercent = 0.022f

    private var mLarge2x2ItemMergeEdgeVer = 0   // the distance between the folder and edges in 2x2
    private var mLarge2x2ItemMergeEdgeHor = 0   // the distance between the folder and edges in 2x2
    private var mLarge2x2ItemMergeInnerHor = 0  // the horizontal distance between the big icon in 2*2
    private var mLarge2x2ItemMergeInnerVer = 0  // the vertical distance between the big icon in 2*2
    private var mLargeItemWith = 0
    private var mLargeItemHeight = 0
    private var mSmall2x2ItemMergeInner = 0
    private var mSmallItemWith = 0
    private var mSmallItemHeight = 0

    init {
        // Slots 0-7 are large and slots 8-11 are small. The helpers hard-code three large columns,
        // index 7 and offset 8, so these counts can't be changed on their own.
        mItemsMaxCount = 12
        mLargeIconNum = 8
    }

    /**
     * Exactly sizes the first min(childCount, 12) children: positions 0-7 as large squares marked
     * BIGICONVIEW, and the rest as small squares marked SMALLICONVIEW. mPvChildList is read by
     * child position, so it needs an entry for each.
     */
    override fun onMeasureChild2x2() {
        // measure each preview child at the large or small icon size
        val childCount = childCount.coerceAtMost(mItemsMaxCount)

        for (i in 0 until childCount) {
            if (i < mLargeIconNum) {
                mPvChildList[i].measure(
                    MeasureSpec.makeMeasureSpec(mLargeItemWith, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mLargeItemHeight, MeasureSpec.EXACTLY)
                )
                mPvChildList[i].setIconViewType(FolderPreviewIconView.BIGICONVIEW)
            } else {
                mPvChildList[i].measure(
                    MeasureSpec.makeMeasureSpec(mSmallItemWith, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mSmallItemHeight, MeasureSpec.EXACTLY)
                )
                mPvChildList[i].setIconViewType(FolderPreviewIconView.SMALLICONVIEW)
            }
        }
    }

    /**
     * Trace with no padding and the preMeasure2x2 example (margin 18, gap 13, large 79, small 36,
     * small gap 6): the large slots sit at x 18, 110 and 202 on rows y 18, 110 and 202, with slot
     * 7 at (110, 202). The small slots land at (202, 202), (244, 202), (202, 244) and (244, 244).
     */
    override fun preSetup2x2() {
        // In RTL the first slot is in the right column: the margin plus two large sides and two
        // gaps, 18 + 158 + 26 = 202.
        var x = if (DeviceConfigs.isLayoutRtl()) {
            paddingStart + mLarge2x2ItemMergeEdgeHor + mLarge2x2ItemMergeInnerHor * 2 + mLargeItemWith * 2
        } else {
            paddingStart + mLarge2x2ItemMergeEdgeHor
        }
        val rawX = x
        val y = paddingTop + mLarge2x2ItemMergeEdgeVer

        // rawY carries the current slot's y, while y stays fixed as the top row, from which each
        // large row is recomputed.
        var rawY = y

        var rtlX = 0

        for (index in 0 until mItemsMaxCount) {
            if (index < mLargeIconNum) {
                val pos: IntArray = largeViewPreSetup2x2(
                    x,
                    rawY,
                    rawX,
                    y,
                    mLargeItemWith,
                    mLargeItemHeight,
                    index
                )
                rtlX = pos[0]
                rawY = pos[1]
                // After slot 7, rtlX is the left column. In RTL the first small slot is the right
                // one of its pair, so in the example it starts at 18 + 36 + 6 = 60.
                if (DeviceConfigs.isLayoutRtl() && index == 7) {
                    // in RTL the small items start one small column further
                    rtlX += (mSmallItemWith + mSmall2x2ItemMergeInner)
                }
                x = rtlX
            } else {
                val pos: IntArray = smallViewPreSetup2x2(
                    x,
                    rawY,
                    rtlX,
                    mSmallItemWith,
                    mSmallItemHeight,
                    index
                )
                x = pos[0]
                rawY = pos[1]
            }
        }
    }

    /**
     * Appends one large slot and returns the next slot's position. Columns 0 and 1 step one large
     * side plus a gap, leftward in RTL, and column 2 returns to rawX.
     */
    private fun largeViewPreSetup2x2(
        x: Int,
        rawY: Int,
        rawX: Int,
        y: Int,
        def_large_width: Int,
        def_large_height: Int,
        i: Int
    ): IntArray {
        var x = x
        var rawY = rawY
        mPvItemLocationInfoList.add(
            FolderIconPreviewInfo(
                0,
                0,
                def_large_width,
                def_large_height,
                Rect(0, 0, def_large_width, def_large_height),
                Rect(x, rawY, x + def_large_width, rawY + def_large_height)
            )
        )

        if (LAYOUT_DEBUGABLE) {
            Log.i(
                TAG,
                "\nlargeViewPreSetup2x2 , index = " + i + " , layout = [" + x + "," + rawY + "," + (x + def_large_width) + "," + (rawY + def_large_height) + "]"
            )
        }

        if (i % 3 != 2) {
            x += if (DeviceConfigs.isLayoutRtl()) {
                -(def_large_width + mLarge2x2ItemMergeInnerHor)
            } else {
                def_large_width + mLarge2x2ItemMergeInnerHor
            }
        } else {
            x = rawX
        }
        // The next y is (i + 1) / 3 rows below the top row. In the example, slot 2 gives 110 and
        // slot 5 gives 202, while slot 7 gives 8 / 3 = 2 rows and stays at 202.
        rawY = y + ((i + 1) / 3) * (def_large_height + mLarge2x2ItemMergeInnerVer)

        return intArrayOf(x, rawY)
    }

    /**
     * Appends one small slot. Offsets 0 and 2 step one small side plus the gap away from rawX.
     * Offsets 1 and 3 go back to rawX, and only slot 9 drops one small row, so slots 8-11 fill a
     * 2x2 block.
     */
    private fun smallViewPreSetup2x2(
        x: Int,
        rawY: Int,
        rawX: Int,
        def_small_width: Int,
        def_small_height: Int,
        i: Int
    ): IntArray {
        var x = x
        var rawY = rawY
        mPvItemLocationInfoList.add(
            FolderIconPreviewInfo(
                0,
                0,
                def_small_width,
                def_small_height,
                Rect(0, 0, def_small_width, def_small_height),
                Rect(x, rawY, x + def_small_width, rawY + def_small_height)
            )
        )

        if (LAYOUT_DEBUGABLE) {
            Log.i(
                TAG,
                "\nsmallViewPreSetup2x2 , index = " + i + " , layout = [" + x + "," + rawY + "," + (x + def_small_width) + "," + (rawY + def_small_height) + "]"
            )
        }

        if ((i - mLargeIconNum) % 2 == 0) {
            x += if (DeviceConfigs.isLayoutRtl()) {
                -(def_small_width + mSmall2x2ItemMergeInner)
            } else {
                def_small_width + mSmall2x2ItemMergeInner
            }
        } else {
            x = rawX
        }

        if (i - 8 == 1) {
            rawY += def_small_height + mSmall2x2ItemMergeInner
        }

        return intArrayOf(x, rawY)
    }

    /**
     * Sizes the grid from the shorter available side after padding, fitting three square cells,
     * two gaps and two margins. The longer axis takes the leftover as a centring margin, and
     * integer math truncates each step.
     */
    override fun preMeasure2x2(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val availableWidth: Int =
            MeasureSpec.getSize(widthMeasureSpec) - paddingStart - paddingEnd
        val availableHeight: Int = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom

        // Example: 300 by 300 gives margin 18, gap 13, large (300 - 36 - 26) / 3 = 79, vertical
        // margin (300 - 237 - 26) / 2 = 18, small gap 6 and small (79 - 6) / 2 = 36.
        if (availableWidth <= availableHeight) { // 宽度依赖部分
            mLarge2x2ItemMergeEdgeHor = (availableWidth * m2x2LargeItemMergeEdgePercent).toInt()
            mLarge2x2ItemMergeInnerHor = (availableWidth * m2x2LargeItemMergeInnerPercent).toInt()
            mLarge2x2ItemMergeInnerVer = mLarge2x2ItemMergeInnerHor

            mLargeItemWith =
                (availableWidth - mLarge2x2ItemMergeEdgeHor * 2 - mLarge2x2ItemMergeInnerHor * 2) / 3
            mLargeItemHeight = mLargeItemWith
            mLarge2x2ItemMergeEdgeVer =
                (availableHeight - mLargeItemHeight * 3 - mLarge2x2ItemMergeInnerVer * 2) / 2

            mSmall2x2ItemMergeInner = (availableWidth * m2x2SmallItemMergeInnerPercent).toInt()
            mSmallItemHeight = (mLargeItemHeight - mSmall2x2ItemMergeInner) / 2
            mSmallItemWith = mSmallItemHeight
        } else { // 高度依赖部分
            // The same steps run with the axes swapped: height 300 and width 320 give large 79 and
            // a horizontal margin of (320 - 237 - 26) / 2 = 28.
            mLarge2x2ItemMergeEdgeVer = (availableHeight * m2x2LargeItemMergeEdgePercent).toInt()
            mLarge2x2ItemMergeInnerVer = (availableHeight * m2x2LargeItemMergeInnerPercent).toInt()
            mLarge2x2ItemMergeInnerHor = mLarge2x2ItemMergeInnerVer

            mLargeItemHeight =
                (availableHeight - mLarge2x2ItemMergeEdgeVer * 2 - mLarge2x2ItemMergeInnerVer * 2) / 3
            mLargeItemWith = mLargeItemHeight
            mLarge2x2ItemMergeEdgeHor =
                (availableWidth - mLargeItemWith * 3 - mLarge2x2ItemMergeInnerHor * 2) / 2

            mSmall2x2ItemMergeInner = (availableHeight * m2x2SmallItemMergeInnerPercent).toInt()
            mSmallItemHeight = (mLargeItemHeight - mSmall2x2ItemMergeInner) / 2
            mSmallItemWith = mSmallItemHeight
        }

        if (LAYOUT_DEBUGABLE) {
            Log.i(
                TAG,
                "\n\n" +
                        "container info,\t\t\t" +
                        "preview size =" + mPvChildList.size + "\n" +
                        "validWidth = " + availableWidth + ",\t\t\t\t" +
                        "validHeight = " + availableHeight + "\n" +
                        "padding = [" + paddingStart + ", " + paddingTop + ", " + paddingRight + ", " + paddingBottom + "]\n" +
                        "large2x2ItemMergeEdgeHor = " + mLarge2x2ItemMergeEdgeHor + ",\t\t" + "large2x2ItemMergeEdgeVer = " + mLarge2x2ItemMergeEdgeVer + "\n" +
                        "large2x2ItemMergeInnerHor = " + mLarge2x2ItemMergeInnerHor + ",  \t" + "large2x2ItemMergeInnerVer = " + mLarge2x2ItemMergeInnerVer + "\n" +
                        "largeItemWith = " + mLargeItemWith + ",\t\t\t\t" + "largeItemHeight = " + mLargeItemHeight + "\n" +
                        "small2x2ItemMergeInner = " + mSmall2x2ItemMergeInner + "\n" +
                        "smallItemWith = " + mSmallItemWith + ",\t\t\t\t\t" + "smallItemHeight = " + mSmallItemHeight + "\n"
            )
        }
    }

    /**
     * Returns the small block's bounds, matching preSetup2x2: two small sides plus one small gap
     * each way. With no padding and the example sizes, LTR gives (202, 202, 280, 280).
     */
    override fun getSmallItemsRectF(): RectF {
        val left: Float
        if (DeviceConfigs.isLayoutRtl()) {
            left = (paddingStart + mLarge2x2ItemMergeEdgeHor).toFloat()
        } else {
            left =
                (paddingStart + mLarge2x2ItemMergeEdgeHor + mLarge2x2ItemMergeInnerHor * 2 + mLargeItemWith * 2).toFloat()
        }

        // The top is the third row: margin, plus two large sides, plus two gaps, which is 18 + 158
        // + 26 = 202 in the example.
        val top: Float = (paddingTop + mLargeItemHeight * 2 + mLarge2x2ItemMergeEdgeVer + mLarge2x2ItemMergeInnerVer * 2).toFloat()
        val right: Float = left + mSmallItemWith * 2 + mSmall2x2ItemMergeInner
        val bottom: Float = top + mSmallItemHeight * 2 + mSmall2x2ItemMergeInner

        return RectF(left, top, right, bottom);
    }
}
