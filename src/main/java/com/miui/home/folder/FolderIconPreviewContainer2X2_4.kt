/*
 * Lays out a folder icon's preview as a square 2x2 grid. Three large icons fill three cells, and
 * the fourth cell holds a 2x2 block of four small icons, for at most seven children. preMeasure2x2
 * stores the margins, gaps and item sizes in fields, and preSetup2x2, onMeasureChild2x2 and
 * getSmallItemsRectF all read them, so it has to run first. preSetup2x2 appends one
 * FolderIconPreviewInfo per slot to mPvItemLocationInfoList, in slot order. In RTL the columns are
 * mirrored, so the small block takes the bottom-left cell instead of the bottom-right.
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
class FolderIconPreviewContainer2X2_4 : BaseFolderIconPreviewContainer2X2 {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Fractions of the shorter available side, used for the outer margin, the gap between large
     * cells and the gap inside the small block; a 200 px side gives 17, 15 and 5 px after
     * truncation.
     */
    private val m2x2LargeItemMergeEdgePercent = 0.088f
    private val m2x2LargeItemMergeInnerPercent = 0.075f
    private val m2x2SmallItemMergeInnerPercent = 0.025f

    private var mLarge2x2ItemMergeEdgeVer = 0   // the distance between the folder and edges in 2x2
    private var mLarge2x2ItemMergeEdgeHor = 0   // the distance between the folder and edges in 2x2
    private var mLarge2x2ItemMergeInnerHor = 0  // the horizontal distance between the big icon in 2*2
    private var mLarge2x2ItemMergeInnerVer = 0  // the vertical distance between the big icon in 2*2
    private var mLargeItemWith = 0
    private var mLargeItemHeight = 0
    /**
     * Gap between the small icons, both across and down. Two small sides plus this gap fill one
     * large side, or fall one pixel short because of rounding.
     */
    private var mSmall2x2ItemMergeInner = 0
    private var mSmallItemWith = 0
    private var mSmallItemHeight = 0

    /**
     * Slots 0-2 are large and slots 3-6 are small. The layout code hard-codes index 2 and offset 3
     * as these boundaries, so these counts can't be changed on their own.
     */
    init {
        mItemsMaxCount = 7
        mLargeIconNum = 3
    }

    /**
     * Walks all seven slots, carrying the next slot's position through the helpers' return values.
     * With no padding and the preMeasure2x2 example (margins 17 and 27, gap 15, large 75, small
     * 35, small gap 5), LTR places the large slots at (17,27), (107,27) and (17,117), and the
     * small slots at (107,117), (147,117), (107,157) and (147,157).
     */
    override fun preSetup2x2() {
        // In RTL the first large slot is in the right column, one large side plus one gap past the
        // margin: 17 + 15 + 75 = 107.
        var x = if (DeviceConfigs.isLayoutRtl()) {
            paddingEnd + mLarge2x2ItemMergeEdgeHor + mLarge2x2ItemMergeInnerHor + mLargeItemWith
        } else {
            paddingStart + mLarge2x2ItemMergeEdgeHor
        }
        var y = paddingTop + mLarge2x2ItemMergeEdgeVer

        val rawX = x
        // Holds the x where the small block starts; it is passed to the small helper as the pair's
        // start, so every second small slot snaps back to it.
        var rtlX = 0

        for (index in 0 until mItemsMaxCount) {
            if (index < mLargeIconNum) {
                val pos: IntArray = largeViewPreSetup2x2(
                    x,
                    y,
                    rawX,
                    paddingTop + mLarge2x2ItemMergeEdgeVer,
                    mLargeItemWith,
                    mLargeItemHeight,
                    index
                )
                rtlX = pos[0]
                y = pos[1]
                // After slot 2, rtlX is the left column's x. In RTL the first small slot is the
                // right one of its pair, so in the example the small slots get x 57, 17, 57, 17.
                if (DeviceConfigs.isLayoutRtl() && index == 2) {
                    // in RTL the small items start one small column further
                    rtlX += mSmallItemWith + mSmall2x2ItemMergeInner
                }
                x = rtlX
            } else {
                val pos = smallViewPreSetup2x2(
                    x,
                    y,
                    rtlX,
                    mSmallItemWith,
                    mSmallItemHeight,
                    index
                )
                x = pos[0]
                y = pos[1]
            }
        }
    }

    /**
     * Appends one large slot and returns the next slot's position. Even indices step one column,
     * leftward in RTL. Odd indices go back to rawX, and only index 1 also moves down a row, which
     * is enough because there are just three large slots.
     */
    private fun largeViewPreSetup2x2(
        x: Int,
        y: Int,
        rawX: Int,
        rawY: Int,
        def_large_width: Int,
        def_large_height: Int,
        i: Int
    ): IntArray {
        var x = x
        var y = y
        // rect holds the slot's size at the origin, and groupRect holds its place in the
        // container; the screen coordinates are left at 0.
        mPvItemLocationInfoList.add(
            FolderIconPreviewInfo(
                0,
                0,
                def_large_width,
                def_large_height,
                Rect(0, 0, def_large_width, def_large_height),
                Rect(
                    x, y, x + def_large_width, y + def_large_height
                )
            )
        )
        if (LAYOUT_DEBUGABLE) {
            Log.i(
                TAG,
                "\nlargeViewPreSetup2x2 , index = " + i + " , layout = [" + x + "," + y + "," + (x + def_large_width) + "," + (y + def_large_height) + "]"
            )
        }

        if (i % 2 == 0) {
            x += if (DeviceConfigs.isLayoutRtl()) {
                -(def_large_width + mLarge2x2ItemMergeInnerHor)
            } else {
                def_large_width + mLarge2x2ItemMergeInnerHor
            }
        } else {
            x = rawX
        }
        if (i == 1) {
            y += def_large_height + mLarge2x2ItemMergeInnerVer
        }

        return intArrayOf(x, y)
    }

    /**
     * Appends one small slot. Offsets 0 and 2 step one small side plus the gap away from rawX.
     * Offsets 1 and 3 go back to rawX, and only slot 4 drops one small row, so slots 3-6 fill a
     * 2x2 block.
     */
    private fun smallViewPreSetup2x2(
        x: Int,
        y: Int,
        rawX: Int,
        def_small_width: Int,
        def_small_height: Int,
        i: Int
    ): IntArray {
        var x = x
        var y = y
        mPvItemLocationInfoList.add(
            FolderIconPreviewInfo(
                0,
                0,
                def_small_width,
                def_small_height,
                Rect(0, 0, def_small_width, def_small_height),
                Rect(
                    x, y, x + def_small_width,
                    (y + def_small_height)
                )
            )
        )
        if (LAYOUT_DEBUGABLE) {
            Log.i(
                TAG,
                "\nsmallViewPreSetup2x2 , index = " + i + " , layout = [" + x + "," + y + "," + (x + def_small_width) + "," + (y + def_small_height) + "]"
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

        if (i - 3 == 1) {
            y += def_small_height + mSmall2x2ItemMergeInner
        }

        return intArrayOf(x, y)
    }

    /**
     * Sizes everything from the shorter available side after padding, so the square grid fits and
     * the longer axis takes the leftover as a larger, centring margin. Integer math truncates each
     * step.
     */
    override fun preMeasure2x2(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val availableWidth: Int =
            MeasureSpec.getSize(widthMeasureSpec) - paddingStart - paddingEnd
        val availableHeight: Int = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom

        // Example: width 200 and height 220 give margin 17, gap 15, large (200 - 34 - 15) / 2 =
        // 75, vertical margin (220 - 150 - 15) / 2 = 27, small gap 5 and small (75 - 5) / 2 = 35.
        if (availableWidth <= availableHeight) {
            mLarge2x2ItemMergeEdgeHor = (availableWidth * m2x2LargeItemMergeEdgePercent).toInt()
            mLarge2x2ItemMergeInnerHor = (availableWidth * m2x2LargeItemMergeInnerPercent).toInt()
            mLarge2x2ItemMergeInnerVer = mLarge2x2ItemMergeInnerHor

            mLargeItemWith =
                (availableWidth - mLarge2x2ItemMergeEdgeHor * 2 - mLarge2x2ItemMergeInnerHor) / 2
            mLargeItemHeight = mLargeItemWith
            mLarge2x2ItemMergeEdgeVer =
                (availableHeight - mLargeItemHeight * 2 - mLarge2x2ItemMergeInnerVer) / 2

            mSmall2x2ItemMergeInner = (availableWidth * m2x2SmallItemMergeInnerPercent).toInt()
            mSmallItemHeight = (mLargeItemHeight - mSmall2x2ItemMergeInner) / 2
            mSmallItemWith = mSmallItemHeight
        } else {
            // Height is the shorter side here, so the same steps run with the axes swapped: height
            // 200 and width 220 give large 75 and a horizontal margin of 27.
            mLarge2x2ItemMergeEdgeVer = (availableHeight * m2x2LargeItemMergeEdgePercent).toInt()
            mLarge2x2ItemMergeInnerVer = (availableHeight * m2x2LargeItemMergeInnerPercent).toInt()
            mLarge2x2ItemMergeInnerHor = mLarge2x2ItemMergeInnerVer

            mLargeItemHeight =
                (availableHeight - mLarge2x2ItemMergeEdgeVer * 2 - mLarge2x2ItemMergeInnerVer) / 2
            mLargeItemWith = mLargeItemHeight
            mLarge2x2ItemMergeEdgeHor =
                (availableWidth - mLargeItemWith * 2 - mLarge2x2ItemMergeInnerHor) / 2

            mSmall2x2ItemMergeInner = (availableHeight * m2x2SmallItemMergeInnerPercent).toInt()
            mSmallItemHeight = (mLargeItemHeight - mSmall2x2ItemMergeInner) / 2
            mSmallItemWith = mSmallItemHeight
        }

        if (LAYOUT_DEBUGABLE) {
            Log.i(
                TAG,
                " \n\n" +
                        "validWidth = " + availableWidth + " , validHeight = " + availableHeight + "\n" +
                        "padding = [" + paddingStart + "," + paddingTop + "," + paddingRight + "," + paddingBottom + "]\n" +
                        "large2x2ItemMergeEdgeVer = " + mLarge2x2ItemMergeEdgeVer + " ,     " +
                        "large2x2ItemMergeEdgeHor = " + mLarge2x2ItemMergeEdgeHor + "\n" +
                        "large2x2ItemMergeInnerHor = " + mLarge2x2ItemMergeInnerHor + " ,   large2x2ItemMergeInnerVer = " + mLarge2x2ItemMergeInnerVer + "\n" +
                        "largeItemWith = " + mLargeItemWith + " ,                  largeItemHeight = " + mLargeItemHeight + "\n" +
                        "small2x2ItemMergeInner = " + mSmall2x2ItemMergeInner + "\n" +
                        "smallItemWith = " + mSmallItemWith + " ,      smallItemHeight = " + mSmallItemHeight + "\n"
            )
        }
    }

    /**
     * Exactly sizes the first min(childCount, 7) children. Positions below mLargeIconNum get the
     * large square and BIGICONVIEW; the rest get the small square and SMALLICONVIEW. mPvChildList
     * is read by child position, so it needs an entry for each measured position.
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
     * Returns the small block's bounds, matching where preSetup2x2 puts the small slots: two small
     * sides plus one small gap each way. With no padding and the example sizes, LTR gives (107,
     * 117, 182, 192).
     */
    override fun getSmallItemsRectF(): RectF {
        val left: Float
        if (DeviceConfigs.isLayoutRtl()) {
            left = (paddingStart + mLarge2x2ItemMergeEdgeHor).toFloat()
        } else {
            // The second column starts one large width plus one inner gap past the edge margin,
            // the same x used in preSetup2x2.
            left =
                (paddingStart + mLarge2x2ItemMergeEdgeHor + mLarge2x2ItemMergeInnerHor + mLargeItemWith).toFloat()
        }

        // The top is the second row: margin, plus one large side, plus one gap, which is 27 + 75 +
        // 15 = 117 in the example.
        val top: Float = (paddingTop + mLarge2x2ItemMergeEdgeVer + mLargeItemHeight + mLarge2x2ItemMergeInnerVer).toFloat()
        val right: Float = left + mSmallItemWith * 2 + mSmall2x2ItemMergeInner
        val bottom: Float = top + mSmallItemHeight * 2 + mSmall2x2ItemMergeInner

        return RectF(left, top, right, bottom)
    }
}
