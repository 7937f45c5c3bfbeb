/*
 * Lays out a folder preview of up to twelve items on a 3x3 grid: eight large icons fill the first
 * eight cells in row order, and four small icons share the last cell as a 2x2 block. preMeasure2x2
 * computes every gap and size from the padded size and must run before onMeasureChild2x2,
 * preSetup2x2 and getSmallItemsRectF, which only read those fields. preSetup2x2 passes a running
 * next position through largeViewPreSetup2x2 and smallViewPreSetup2x2. Each of those appends one
 * FolderIconPreviewInfo per slot to mPvItemLocationInfoList. RTL fills each row right to left.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.miui.home.launcher.DeviceConfig
import kotlin.ranges.coerceAtMost

class FolderIconPreviewContainer2X2_9 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : BaseFolderIconPreviewContainer2X2(context, attrs, defStyleAttr) {
    /**
     * Pixel sizes and gaps, written only by preMeasure2x2 and 0 until it runs; large and small
     * items are both square.
     */
    private var mLargeItemWith = 0
    private var mLargeItemHeight = 0
    private var mSmallItemWith = 0
    private var mSmallItemHeight = 0
    private var mLarge2x2ItemMergeEdgeVer = 0
    private var mLarge2x2ItemMergeEdgeHor = 0
    private var mLarge2x2ItemMergeInnerHor = 0
    private var mLarge2x2ItemMergeInnerVer = 0
    private var mSmall2x2ItemMergeInner = 0
    /**
     * Fractions of the shorter padded side: the outer margin, the gap between large cells and the
     * gap between small items.
     */
    private val m2x2LargeItemMergeEdgePercent = 0.0625f
    private val m2x2LargeItemMergeInnerPercent = 0.044f
    private val m2x2SmallItemMergeInnerPercent = 0.022f
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    /**
     * Slots 0 to 7 are large and 8 to 11 small; smallViewPreSetup2x2 repeats 8 as the first small
     * index.
     */
    init {
        mItemsMaxCount = 12
        mLargeIconNum = 8
    }

    /**
     * Sizes each existing child, up to twelve, exactly: large for the first eight and small for
     * the rest, with a matching icon view type. It reads the sizes from preMeasure2x2, so it must
     * run after it.
     */
    override fun onMeasureChild2x2() {
        for (i in 0 until childCount.coerceAtMost(mItemsMaxCount)) {
            if (i < mLargeIconNum) {
                mPvChildList[i].measure(
                    MeasureSpec.makeMeasureSpec(
                        mLargeItemWith,
                        MeasureSpec.EXACTLY
                    ), MeasureSpec.makeMeasureSpec(mLargeItemHeight, MeasureSpec.EXACTLY)
                )
                // large view
                mPvChildList[i].setIconViewType(FolderPreviewIconView.Companion.BIGICONVIEW)
            } else {
                mPvChildList[i].measure(
                    MeasureSpec.makeMeasureSpec(
                        mSmallItemWith,
                        MeasureSpec.EXACTLY
                    ), MeasureSpec.makeMeasureSpec(mSmallItemHeight, MeasureSpec.EXACTLY)
                )
                // small view
                mPvChildList[i].setIconViewType(FolderPreviewIconView.Companion.SMALLICONVIEW)
            }
        }
    }

    /**
     * Places all twelve slots, whether or not children exist, appending twelve location entries
     * per call. In LTR, slots 0 to 2 fill row 0 from the left, 3 to 5 fill row 1 and 6 to 7 fill
     * row 2. Slot 7 hands the small block the third column of row 2.
     */
    override fun preSetup2x2() {
        // Initial position
        val layoutRtl = DeviceConfig.isLayoutRtl()
        // In RTL the start is the third column's left edge: margin, two large cells and two inner
        // gaps from paddingStart.
        val rowStartX: Int = if (layoutRtl) paddingStart + mLarge2x2ItemMergeEdgeHor +
            mLarge2x2ItemMergeInnerHor * 2 + mLargeItemWith * 2 else paddingStart +
            mLarge2x2ItemMergeEdgeHor
        val rowStartY = paddingTop + mLarge2x2ItemMergeEdgeVer
        var xPosition = rowStartX
        var yPosition = rowStartY
        var smallRowStartX = 0
        for (i in 0 until mItemsMaxCount) {
            // large item
            if (i < mLargeIconNum) {
                val position = largeViewPreSetup2x2(
                    xPosition, yPosition, rowStartX, rowStartY,
                    mLargeItemWith, mLargeItemHeight, i
                )
                xPosition = position[0]
                yPosition = position[1]
                // In RTL, shift the start of the small items by one small item
                if (layoutRtl && i == 7) {
                    xPosition += mSmallItemWith + mSmall2x2ItemMergeInner
                }
                smallRowStartX = xPosition
            } else { // small item
                val position = smallViewPreSetup2x2(
                    xPosition, yPosition, smallRowStartX,
                    mSmallItemWith, mSmallItemHeight, i
                )
                xPosition = position[0]
                yPosition = position[1]
            }
        }
    }

    /**
     * Returns the next slot's [x, y]. Columns 0 and 1 of a row (index % 3 != 2) step one cell plus
     * gap sideways, and column 2 wraps to rowStartX. y is computed from rowStartY as (index + 1) /
     * 3 rows down, so index 2 leads to row 1 and index 5 to row 2. Index 7 stays on row 2 and
     * moves to the third column.
     */
    private fun largeViewPreSetup2x2(
        curBlankX: Int,
        curBlankY: Int,
        rowStartX: Int,
        rowStartY: Int,
        iconWith: Int,
        iconHeight: Int,
        index: Int
    ): IntArray {
        val rect = Rect(curBlankX, curBlankY, curBlankX + iconWith, curBlankY + iconHeight)
        val position: IntArray
        val itemLocationInfo = FolderIconPreviewInfo(
            0, 0, iconWith, iconHeight,
            Rect(0, 0, iconWith, iconHeight), rect
        )
        mPvItemLocationInfoList.add(itemLocationInfo)
        if (LAYOUT_DEBUGABLE) {
            Log.i(
                TAG, "\nlargeViewPreSetup2x2 , index = "
                    + index + " , layout = ["
                    + rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom
                    + "]"
            )
        }
        val layoutRtl = DeviceConfig.isLayoutRtl()
        position = intArrayOf(
            if (index % 3 != 2) (curBlankX + if (layoutRtl) -(iconWith + mLarge2x2ItemMergeInnerHor)
            else iconWith + mLarge2x2ItemMergeInnerHor) else rowStartX,
            // Each row holds three large items
            rowStartY + ((index + 1) / 3 * (mLarge2x2ItemMergeInnerVer + iconHeight))
        )
        return position
    }

    /**
     * @param index    The index of item in container
     * @return Position of the next item
     */
    private fun smallViewPreSetup2x2(
        curBlankX: Int,
        curBlankY: Int,
        x: Int,
        iconWith: Int,
        iconHeight: Int,
        index: Int
    ): IntArray {
        // The slot's bounds in container pixels, also stored as groupRect beside a local rect of
        // the slot's own size.
        val rect = Rect(curBlankX, curBlankY, curBlankX + iconWith, curBlankY + iconHeight)
        val position: IntArray
        val itemLocationInfo = FolderIconPreviewInfo(
            0, 0, iconWith, iconHeight,
            Rect(0, 0, iconWith, iconHeight), rect
        )
        mPvItemLocationInfoList.add(itemLocationInfo)
        if (LAYOUT_DEBUGABLE) {
            Log.i(
                TAG, "\nsmallViewPreSetup2x2 , index = "
                    + index + " , layout = ["
                    + rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom
                    + "]"
            )
        }
        val layoutRtl = DeviceConfig.isLayoutRtl()
        // Counting from the first small slot, even offsets step one small item plus gap sideways
        // (leftward in RTL) and odd offsets return to x, the small row start. Only index 9 moves
        // down one small item plus gap, so slots 8 to 11 form two rows of two.
        position = intArrayOf(
            if ((index - mLargeIconNum) % 2 == 0) curBlankX + if (layoutRtl) -(iconWith + mSmall2x2ItemMergeInner)
            else iconWith + mSmall2x2ItemMergeInner else x,
            if (index - 8 == 1) curBlankY + iconHeight + mSmall2x2ItemMergeInner else curBlankY
        )
        return position
    }

    /**
     * Fixes the gaps from the shorter padded side and centres the grid along the longer one.
     * Example with 300 x 300 usable pixels: edge 18, inner gap 13, large (300 - 36 - 26) / 3 = 79,
     * vertical edge (300 - 237 - 26) / 2 = 18, small gap 6, small (79 - 6) / 2 = 36.
     */
    override fun preMeasure2x2(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec) - paddingStart - paddingEnd
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom
        // Initial large2x2ItemMerge, largeItem and smallItem length
        if (widthSize <= heightSize) {
            mLarge2x2ItemMergeEdgeHor = (widthSize * m2x2LargeItemMergeEdgePercent).toInt()
            mLarge2x2ItemMergeInnerHor = (widthSize * m2x2LargeItemMergeInnerPercent).toInt()
            mLarge2x2ItemMergeInnerVer = mLarge2x2ItemMergeInnerHor
            mLargeItemWith = (widthSize - mLarge2x2ItemMergeEdgeHor * 2 - mLarge2x2ItemMergeInnerHor * 2) / 3
            mLargeItemHeight = mLargeItemWith
            // The longer side's margin is what remains after three cells and two gaps, halved so
            // the grid sits centred; odd leftovers lose 1 px.
            mLarge2x2ItemMergeEdgeVer = (heightSize - mLargeItemHeight * 3 - mLarge2x2ItemMergeInnerVer * 2) / 2
            mSmall2x2ItemMergeInner = (widthSize * m2x2SmallItemMergeInnerPercent).toInt()
            // Two small items and one small gap fit inside one large cell; rounding down can leave
            // them 1 px short of it.
            mSmallItemHeight = (mLargeItemHeight - mSmall2x2ItemMergeInner) / 2
            mSmallItemWith = mSmallItemHeight
        } else {
            mLarge2x2ItemMergeEdgeVer = (heightSize * m2x2LargeItemMergeEdgePercent).toInt()
            mLarge2x2ItemMergeInnerVer = (heightSize * m2x2LargeItemMergeInnerPercent).toInt()
            mLarge2x2ItemMergeInnerHor = mLarge2x2ItemMergeInnerVer
            mLargeItemHeight = (heightSize - mLarge2x2ItemMergeEdgeVer * 2 - mLarge2x2ItemMergeInnerVer * 2) / 3
            mLargeItemWith = mLargeItemHeight
            mLarge2x2ItemMergeEdgeHor = (widthSize - mLargeItemWith * 3 - mLarge2x2ItemMergeInnerHor * 2) / 2
            mSmall2x2ItemMergeInner = (heightSize * m2x2SmallItemMergeInnerPercent).toInt()
            mSmallItemHeight = (mLargeItemHeight - mSmall2x2ItemMergeInner) / 2
            mSmallItemWith = mSmallItemHeight
        }
        if (LAYOUT_DEBUGABLE) {
            Log.i(
                TAG, "\n\n" +
                    "container info,\t\t\t" + "preview size =" + mPvChildList.size + "\n" +
                    "validWidth = " + widthSize + ",\t\t\t\t" + "validHeight = " + heightSize + "\n" +
                    "padding = [" + paddingStart + ", " + paddingTop + ", " + paddingRight + ", " +
                    paddingBottom + "]\n" +
                    "large2x2ItemMergeEdgeHor = " + mLarge2x2ItemMergeEdgeHor + ",\t\t" +
                    "large2x2ItemMergeEdgeVer = " + mLarge2x2ItemMergeEdgeVer + "\n" +
                    "large2x2ItemMergeInnerHor = " + mLarge2x2ItemMergeInnerHor + ",  \t" +
                    "large2x2ItemMergeInnerVer = " + mLarge2x2ItemMergeInnerVer + "\n" +
                    "largeItemWith = " + mLargeItemWith + ",\t\t\t\t" +
                    "largeItemHeight = " + mLargeItemHeight + "\n" +
                    "small2x2ItemMergeInner = " + mSmall2x2ItemMergeInner + "\n" +
                    "smallItemWith = " + mSmallItemWith + ",\t\t\t\t\t" +
                    "smallItemHeight = " + mSmallItemHeight + "\n"
            )
        }
    }

    /**
     * Returns the small block's bounds: third row, and the left column in RTL or the third column
     * in LTR. With the 300 x 300 values in LTR, x = paddingStart + 2 * (79 + 13) + 18, and the
     * block is 2 * 36 + 6 = 78 px square, 1 px short of the 79 px cell.
     */
    override fun getSmallItemsRectF(): RectF {
        var x = paddingStart + if (DeviceConfig.isLayoutRtl()) 0
        else (mLargeItemWith + mLarge2x2ItemMergeInnerHor) * 2
        x += mLarge2x2ItemMergeEdgeHor
        val y = paddingTop + (mLarge2x2ItemMergeInnerVer + mLargeItemHeight) * 2 + mLarge2x2ItemMergeEdgeVer
        return RectF(
            x.toFloat(),
            y.toFloat(),
            (x + mSmallItemWith * 2 + mSmall2x2ItemMergeInner).toFloat(),
            (y + mSmallItemHeight * 2 + mSmall2x2ItemMergeInner).toFloat()
        )
    }
}
