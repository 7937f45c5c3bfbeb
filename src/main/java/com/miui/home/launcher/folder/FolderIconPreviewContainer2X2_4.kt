/*
 * Lays out a folder preview of up to seven items on a 2x2 grid: three large icons fill three
 * cells, and four small icons share the fourth cell as their own 2x2 block. preMeasure2x2 derives
 * every gap and icon size from the padded size and must run first, because preSetup2x2,
 * onMeasureChild2x2 and getSmallItemsRectF only read the fields it writes. preSetup2x2 walks the
 * slots in index order and passes a running next position between largeViewPreSetup2x2 and
 * smallViewPreSetup2x2. Each of those appends one FolderIconPreviewInfo to
 * mPvItemLocationInfoList. In RTL the columns fill right to left.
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

class FolderIconPreviewContainer2X2_4 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : BaseFolderIconPreviewContainer2X2(context, attrs, defStyleAttr) {
    /**
     * Pixel sizes and gaps, written only by preMeasure2x2 and 0 until it runs; large items are
     * square and so are small ones.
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
    private val m2x2LargeItemMergeEdgePercent = 0.088f
    private val m2x2LargeItemMergeInnerPercent = 0.075f
    private val m2x2SmallItemMergeInnerPercent = 0.025f
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    /**
     * Slots 0 to 2 are large and slots 3 to 6 small, as the index checks in preSetup2x2 and
     * onMeasureChild2x2 assume.
     */
    init {
        mItemsMaxCount = 7
        mLargeIconNum = 3
    }

    /**
     * Places every slot up to mItemsMaxCount whether or not a child exists for it, so each call
     * appends seven entries to the location list. Traced in LTR with start (sx, sy), large size L
     * and gap g: slots 0, 1 and 2 land at (sx, sy), (sx+L+g, sy) and (sx, sy+L+g), and the small
     * block starts at sx+L+g on the second row.
     */
    override fun preSetup2x2() {
        // Initial position
        val layoutRtl = DeviceConfig.isLayoutRtl()
        // In RTL the first item goes in the right-hand column: its left edge sits one large cell
        // and one inner gap past the left margin, which is taken here from paddingEnd.
        val rowStartX: Int = if (layoutRtl) paddingEnd + mLarge2x2ItemMergeEdgeHor +
            mLarge2x2ItemMergeInnerHor + mLargeItemWith else paddingStart + mLarge2x2ItemMergeEdgeHor
        val rowStartY = paddingTop + mLarge2x2ItemMergeEdgeVer
        var xPosition = rowStartX
        var yPosition = rowStartY
        // Updated after every large item, so once slot 2 is placed it holds the x where each row
        // of small items restarts.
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
                if (layoutRtl && i == 2) {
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
     * Records the slot at the given position and returns the next slot's [x, y]. Even indices step
     * one cell plus gap sideways (leftward in RTL), and odd indices return to rowStartX. Only
     * index 1 also moves the next position down one cell plus gap.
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
        val position: IntArray
        val rect = Rect(curBlankX, curBlankY, curBlankX + iconWith, curBlankY + iconHeight)
        // Screen coordinates stay 0, the local rect is the item's own size at the origin, and
        // groupRect carries the item's place within this container.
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
            if (index % 2 == 0) (curBlankX + if (layoutRtl) -(iconWith + mLarge2x2ItemMergeInnerHor)
            else iconWith + mLarge2x2ItemMergeInnerHor) else rowStartX,
            if (index == 1) curBlankY + iconHeight + mLarge2x2ItemMergeInnerVer else curBlankY
        )
        return position
    }

    /**
     * Works like largeViewPreSetup2x2 for the small block, with x as the small row start. Counting
     * from the first small slot, even offsets step one small item plus gap sideways and odd
     * offsets go back to x. Only offset 1 (index 4) also moves down one small item plus gap, so
     * slots 3 to 6 form two rows of two.
     */
    private fun smallViewPreSetup2x2(
        curBlankX: Int,
        curBlankY: Int,
        x: Int,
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
                TAG, "\nsmallViewPreSetup2x2 , index = "
                    + index + " , layout = ["
                    + rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom
                    + "]"
            )
        }
        val layoutRtl = DeviceConfig.isLayoutRtl()
        position = intArrayOf(
            if ((index - mLargeIconNum) % 2 == 0) (curBlankX + if (layoutRtl) -(iconWith + mSmall2x2ItemMergeInner)
            else iconWith + mSmall2x2ItemMergeInner) else x,
            if (index - 3 == 1) curBlankY + iconHeight + mSmall2x2ItemMergeInner else curBlankY
        )
        return position
    }

    /**
     * Fixes the gaps from the shorter padded side and centres the grid along the longer one.
     * Example with 200 x 200 usable pixels: edge 17, inner gap 15, large (200 - 34 - 15) / 2 = 75,
     * vertical edge (200 - 150 - 15) / 2 = 17, small gap 5, small (75 - 5) / 2 = 35.
     */
    override fun preMeasure2x2(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec) - paddingStart - paddingEnd
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom
        // Initial large2x2ItemMerge, largeItem and smallItem length
        if (widthSize <= heightSize) {
            mLarge2x2ItemMergeEdgeHor = (widthSize * m2x2LargeItemMergeEdgePercent).toInt()
            mLarge2x2ItemMergeInnerHor = (widthSize * m2x2LargeItemMergeInnerPercent).toInt()
            mLarge2x2ItemMergeInnerVer = mLarge2x2ItemMergeInnerHor
            mLargeItemWith = (widthSize - mLarge2x2ItemMergeEdgeHor * 2 -
                mLarge2x2ItemMergeInnerHor) / 2
            mLargeItemHeight = mLargeItemWith
            // The longer side's margin is whatever remains after two large cells and one gap,
            // halved, so the leftover space is split equally; integer division can leave 1 px.
            mLarge2x2ItemMergeEdgeVer = (heightSize - mLargeItemHeight * 2 -
                mLarge2x2ItemMergeInnerVer) / 2
            mSmall2x2ItemMergeInner = (widthSize * m2x2SmallItemMergeInnerPercent).toInt()
            // Two small items and one small gap fit in a large cell; rounding down can leave the
            // block up to 1 px short of the cell.
            mSmallItemHeight = (mLargeItemHeight - mSmall2x2ItemMergeInner) / 2
            mSmallItemWith = mSmallItemHeight
        } else {
            mLarge2x2ItemMergeEdgeVer = (heightSize * m2x2LargeItemMergeEdgePercent).toInt()
            mLarge2x2ItemMergeInnerVer = (heightSize * m2x2LargeItemMergeInnerPercent).toInt()
            mLarge2x2ItemMergeInnerHor = mLarge2x2ItemMergeInnerVer
            mLargeItemHeight = (heightSize - mLarge2x2ItemMergeEdgeVer * 2 -
                mLarge2x2ItemMergeInnerVer) / 2
            mLargeItemWith = mLargeItemHeight
            mLarge2x2ItemMergeEdgeHor = (widthSize - mLargeItemWith * 2 -
                mLarge2x2ItemMergeInnerHor) / 2
            mSmall2x2ItemMergeInner = (heightSize * m2x2SmallItemMergeInnerPercent).toInt()
            mSmallItemHeight = (mLargeItemHeight - mSmall2x2ItemMergeInner) / 2
            mSmallItemWith = mSmallItemHeight
        }
        if (LAYOUT_DEBUGABLE) {
            Log.i(
                TAG, " \n\n" +
                    "validWidth = " + widthSize + " , validHeight = " + heightSize + "\n" +
                    "padding = [" + paddingStart + "," + paddingTop + "," + paddingRight + "," + paddingBottom + "]\n" +
                    "large2x2ItemMergeEdgeVer = " + mLarge2x2ItemMergeEdgeVer + " ,     " +
                    "large2x2ItemMergeEdgeHor = " + mLarge2x2ItemMergeEdgeHor + "\n" +
                    "large2x2ItemMergeInnerHor = " + mLarge2x2ItemMergeInnerHor +
                    " ,   large2x2ItemMergeInnerVer = " + mLarge2x2ItemMergeInnerVer + "\n" +
                    "largeItemWith = " + mLargeItemWith + " ,                  largeItemHeight = " + mLargeItemHeight + "\n" +
                    "small2x2ItemMergeInner = " + mSmall2x2ItemMergeInner + "\n" +
                    "smallItemWith = " + mSmallItemWith + " ,      smallItemHeight = " + mSmallItemHeight + "\n"
            )
        }
    }

    /**
     * Gives each existing child, up to seven, an exact size: large for the first three and small
     * for the rest, and sets its icon view type to match. It reads the sizes from preMeasure2x2,
     * so it must run after it.
     */
    public override fun onMeasureChild2x2() {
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
     * Returns the small block's bounds in container pixels: the fourth cell's column (left in RTL,
     * right in LTR) on the second row, sized two small items plus one gap. With the 200 x 200
     * values in LTR, x = paddingStart + 15 + 75 + 17 and the width is 2 * 35 + 5 = 75.
     */
    override fun getSmallItemsRectF(): RectF {
        var x = if (DeviceConfig.isLayoutRtl()) {
            paddingStart
        } else {
            paddingStart + mLarge2x2ItemMergeInnerHor + mLargeItemWith
        }
        x += mLarge2x2ItemMergeEdgeHor
        val y = paddingTop + mLarge2x2ItemMergeEdgeVer + mLargeItemHeight + mLarge2x2ItemMergeInnerVer
        return RectF(
            x.toFloat(), y.toFloat(),
            (x + mSmallItemWith * 2 + mSmall2x2ItemMergeInner).toFloat(),
            (y + mSmallItemHeight * 2 + mSmall2x2ItemMergeInner).toFloat()
        )
    }
}
