/*
 * Converts each home screen's grid of items between the 4-by-6 and 6-by-4 cell shapes, treating
 * either grid as six 2-by-2 blocks. For every screen, transformAllScreens loads the source grid
 * into mSrcOccupied, creates an empty mDstOccupied and runs transformToDstLayout. That method
 * moves items in three passes: 4x2 special widgets stay at the same cells, 2x2 blocks holding
 * ordinary widgets move to the matching block of the new shape, and the remaining cells fill the
 * free slots in reading order. Each pass overwrites the source cells it consumes with MARK_INFO so
 * later passes skip them, which is why the passes must run in this order and why the source grid
 * is altered. The helper turns the finished grids into ContentProviderOperations.
 */
package com.miui.home.launcher.compat

import android.content.ContentProviderOperation
import android.database.Cursor
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.bean.LayoutTransformInfo
import java.util.LinkedList

/**
 * 网格在4*6与6*4之间切换时布局的转换规则，按block整体搬移widget，其余图标依次填充空位
 */
class LayoutTransformRuleGridChanged(mHCells: Int, mVCells: Int) : LayoutTransformRule(mHCells, mVCells) {
    /**
     * Six 2x2 blocks cover all 24 cells of either shape.
     */
    private val totalBlocks = 6

    // 占一个binCellX的宽度， binCellY的长度
    private val blockWidth = 2
    private val blockLong = 2
    /**
     * True when the destination has 4 cells on its first axis, i.e. the source is 6x4; it selects
     * which coordinate table describes source blocks and which describes destination blocks.
     */
    private var mIsVerticalCellCount = false
    /**
     * Block origins for the shape whose first index spans 4 and second spans 6.
     */
    private val vScreenCoordinate = arrayOf(intArrayOf(0, 0), intArrayOf(2, 0), intArrayOf(0, 2),
        intArrayOf(2, 2), intArrayOf(0, 4), intArrayOf(2, 4))
    /**
     * Block origins for the shape whose first index spans 6 and second spans 4.
     */
    private val hScreenCoordinate = arrayOf(intArrayOf(0, 0), intArrayOf(2, 0), intArrayOf(4, 0),
        intArrayOf(0, 2), intArrayOf(2, 2), intArrayOf(4, 2))

    override fun transformToDstLayout(): LayoutTransformRule {
        // Throws IllegalAccessException for any other size before any cell is touched.
        checkCellCount()

        // Must be set before getOtherWidgetCase, which picks the source block table from this
        // flag.
        mIsVerticalCellCount = mHCells == 4

        // Slot 0 flags a special widget whose cell is at [0][0], slot 1 one at [0][2].
        val has4x2Widget = BooleanArray(2)
        get4x2WidgetCase(mSrcOccupied, has4x2Widget)

        // One flag per block, in the order of the source shape's coordinate table.
        val hasOtherWidget = BooleanArray(totalBlocks)
        getOtherWidgetCase(mSrcOccupied, hasOtherWidget)

        // 4x2 的widget占两个两个一列的blocks, 并且这两个block一定是挨着的(横着的or竖着的)
        switchBlocksContaining4x2Widgets(mSrcOccupied, mDstOccupied, has4x2Widget)
        // 其他占一个block的widget
        switchBlocksContainingOtherWidgets(mSrcOccupied, mDstOccupied, has4x2Widget, hasOtherWidget)
        // 其余的图标按照优先竖着的顺序排序
        switchIcons(mSrcOccupied, mDstOccupied)
        return this
    }

    override fun transformAllScreens(helper: LayoutTransformHelper, c: Cursor): ArrayList<ContentProviderOperation> {
        init(helper)
        val srcLayouts = mLayoutTransformHelper.transformToTransformInfo(c)
        val dstLayouts = HashMap<Int, Array<Array<LayoutTransformInfo>>>()

        for (entry in srcLayouts.entries) {
            mSrcOccupied = entry.value as Array<Array<LayoutTransformInfo>>
            // A fresh grid per screen keeps items of the previous screen out of this one.
            mDstOccupied = getSpaceOccupied(mHCells, mVCells)
            transformToDstLayout()
            dstLayouts[entry.key] = mDstOccupied
        }

        return mLayoutTransformHelper.transformToContentValues(dstLayouts)
    }

    private fun checkCellCount() {
        // For example, 4 and 6 give "46" and 6 and 4 give "64".
        val sizeStr = "$mHCells$mVCells"
        if ("46" != sizeStr && "64" != sizeStr) {
            throw IllegalAccessException("cell count can only be 46 or 64 , current cell count is $sizeStr")
        }
    }

    private fun get4x2WidgetCase(srcLayout: Array<Array<LayoutTransformInfo>>, has4x2Widget: BooleanArray) {
        // Only cells at first index 0 are checked, so these two positions are the only ones
        // recognised.
        has4x2Widget[0] = srcLayout[0][0].mType == LayoutTransformInfo.Type.SPECIAL_WIDGET
        has4x2Widget[1] = srcLayout[0][2].mType == LayoutTransformInfo.Type.SPECIAL_WIDGET
    }

    private fun getOtherWidgetCase(srcLayout: Array<Array<LayoutTransformInfo>>, hasOtherWidget: BooleanArray) {
        for (i in 0 until totalBlocks) {
            hasOtherWidget[i] = widgetCaseInBlock(i, srcLayout, (if (mIsVerticalCellCount) hScreenCoordinate else vScreenCoordinate))
        }
    }

    /**
     * Returns true on the first Type.WIDGET cell of the 2x2 block at the given origin; other
     * types, special widgets included, do not count.
     */
    private fun widgetCaseInBlock(index: Int, srcLayout: Array<Array<LayoutTransformInfo>>, screenCoordinates: Array<IntArray>): Boolean {
        for (j in 0 until blockWidth) {
            for (i in 0 until blockLong) {
                if (srcLayout[screenCoordinates[index][0] + i][screenCoordinates[index][1] + j].mType == LayoutTransformInfo.Type.WIDGET) {
                    return true
                }
            }
        }
        return false
    }

    private fun switchBlocksContaining4x2Widgets(srcLayouts: Array<Array<LayoutTransformInfo>>, dstLayout: Array<Array<LayoutTransformInfo>>, has4x2Widget: BooleanArray) {
        for (i in has4x2Widget.indices) {
            if (has4x2Widget[i]) {
                // Example: slot 1 gives dstY 2, so cells [0..3][2..3] are copied unchanged; a 4x2
                // region fits both shapes because each has at least 4 cells on both axes.
                val dstY = blockWidth * i

                for (y in 0 until blockWidth) {
                    for (x in 0 until 2 * blockLong) {
                        dstLayout[x][dstY + y] = srcLayouts[x][dstY + y]
                        srcLayouts[x][dstY + y] = LayoutTransformInfo.MARK_INFO
                    }
                }
            }
        }
    }

    private fun switchBlocksContainingOtherWidgets(srcLayouts: Array<Array<LayoutTransformInfo>>, dstLayouts: Array<Array<LayoutTransformInfo>>, has4x2Widget: BooleanArray, hasOtherWidget: BooleanArray) {
        for (i in 0 until totalBlocks) {
            if (hasOtherWidget[i]) {
                switchBlock(srcLayouts, dstLayouts,
                    if (mIsVerticalCellCount) hScreenCoordinate[i] else vScreenCoordinate[i],
                    getDstBlockXY(has4x2Widget, i))
            }
        }
    }
     
    // 之前的位置被4x2的占了，需要顺移到blocks被占据的地方去
    private fun getDstBlockXY(has4x2Widget: BooleanArray, i: Int) = if (mIsVerticalCellCount) {
        // Going to 4x6 with a widget in slot 1, that widget covers destination blocks (0,2) and
        // (2,2), so source block 2 lands at (0,4) instead of (0,2).
        if (has4x2Widget[1] && i == 2) vScreenCoordinate[4] else vScreenCoordinate[i]
    } else {
        // Going to 6x4 with a widget in slot 1, that widget covers (0,2) and (2,2), so block 4,
        // normally at (2,2), goes to (4,0).
        if (has4x2Widget[1] && i == 4) hScreenCoordinate[2] else hScreenCoordinate[i]
    }

    private fun switchBlock(srcLayouts: Array<Array<LayoutTransformInfo>>, dstLayouts: Array<Array<LayoutTransformInfo>>, srcXY: IntArray, dstXY: IntArray) {
        for (y in 0 until blockWidth) {
            for (x in 0 until blockLong) {
                val info = srcLayouts[srcXY[0] + x][srcXY[1] + y]
                // Empty cells of a moved block become MARK_INFO, so switchIcons won't fill them
                // and the block keeps its shape; the 4x2 pass instead copies SPACE_INFO as is.
                if (info == LayoutTransformInfo.SPACE_INFO) {
                    dstLayouts[dstXY[0] + x][dstXY[1] + y] = LayoutTransformInfo.MARK_INFO
                } else {
                    dstLayouts[dstXY[0] + x][dstXY[1] + y] = info
                }

                srcLayouts[srcXY[0] + x][srcXY[1] + y] = LayoutTransformInfo.MARK_INFO
            }
        }
    }

    private fun switchIcons(srcLayouts: Array<Array<LayoutTransformInfo>>, dstLayout: Array<Array<LayoutTransformInfo>>) {
        val allRemainingIcon = LinkedList<LayoutTransformInfo>()
        val isRtl = DeviceConfig.isLayoutRtl()

        // Reads source cells with the second index outermost, each run in reading direction and
        // reversed for RTL. Every non-MARK cell is queued, SPACE_INFO included, so gaps keep their
        // place in the sequence.
        for (x in 0 until mHCells) {
            val ys = if (isRtl) (mVCells - 1 downTo 0) else (0 until mVCells)
            for (y in ys) {
                if (srcLayouts[y][x] != LayoutTransformInfo.MARK_INFO) {
                    allRemainingIcon.offer(srcLayouts[y][x])
                }
            }
        }

        // Fills destination cells in the same order, second index outermost and reversed for RTL,
        // writing only into cells still holding SPACE_INFO.
        for (y in 0 until mVCells) {
            val xs = if (isRtl) (mHCells - 1 downTo 0) else (0 until mHCells)
            for (x in xs) {
                if (dstLayout[x][y] == LayoutTransformInfo.SPACE_INFO) {
                    // Once the queue is empty, poll returns null and the cell stays SPACE_INFO.
                    dstLayout[x][y] = allRemainingIcon.poll() ?: continue
                }
            }
        }
    }
}
