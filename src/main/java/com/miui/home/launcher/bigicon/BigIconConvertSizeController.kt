/*
 * Recomputes grid positions for a batch of shortcuts whose icons change to a new cell span, then
 * hands the results to the launcher. Placement runs in three passes in a fixed order. First, each
 * icon is fitted on its own screen, near its old cell where possible. Next, icons that did not fit
 * are packed onto the last non-empty screen. Whatever still remains gets cell (0, 0) with no
 * screen id. The passes share one occupancy grid, which is reloaded per screen and updated as
 * icons are freed and placed, plus a result map and a leftover list that carries icons from pass
 * to pass.
 */
package com.miui.home.launcher.bigicon

import android.util.Log
import android.util.Pair
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.data.BigIconPositionInfo
import com.miui.home.data.IShortcutInfo
import com.miui.home.launcher.Application
import com.miui.home.launcher.ShortcutInfo
import java.util.Arrays
import java.util.function.Consumer
import java.util.stream.Collectors

class BigIconConvertSizeController {
    private val tag = "BigIconConvertSizeController"
    /**
     * Offsets tried when a 1x1 icon becomes 2x2: left, up-left, up. Each candidate rectangle still
     * covers the old cell, e.g. old (3,2) gives (2,2), (2,1), (3,1).
     */
    private val form1x1To2x2 = arrayOf(intArrayOf(-1, 0), intArrayOf(-1, -1), intArrayOf(0, -1))
    /**
     * Offsets for a 2x1 icon turning 1x2. Every candidate column overlaps one of the two old
     * cells.
     */
    private val form2x1To1x2 = arrayOf(intArrayOf(1, 0), intArrayOf(1, -1), intArrayOf(0, -1))
    /**
     * Offsets for a 1x2 icon turning 2x1. Every candidate row overlaps one of the two old cells.
     */
    private val form1x2To2x1 = arrayOf(intArrayOf(0, 1), intArrayOf(-1, 1), intArrayOf(-1, 0))
    /**
     * Fallback offsets in order: same origin, one column left, one row up.
     */
    private val oneDirection = arrayOf(intArrayOf(0, 0), intArrayOf(-1, 0), intArrayOf(0, -1))
    /**
     * Marks both a screen lookup that failed and the entries placed by the final pass.
     */
    private val noScreenId = -1L
    /**
     * Sentinel written into cells taken by new positions. Only its being non-null matters to
     * isPosValidate.
     */
    private val mMark = Any()
    /**
     * Result per shortcut. A later placement for the same key replaces an earlier one.
     */
    private var mAllNewPosition: HashMap<IShortcutInfo, BigIconPositionInfo> = HashMap()
    /**
     * Shortcuts that found no cell yet. Filled by the first pass, retried by the second, and
     * drained by the third.
     */
    private var mAllNoPositionInfo: ArrayList<ShortcutInfo> = ArrayList()
    private lateinit var mAllScreenInfoMap: Map<Long, MutableList<ShortcutInfo>>
    /**
     * Indexed [x][y], i.e. column first. It is replaced on each call to
     * isSuccessfulToInitOccupied, so the passes must run one screen at a time.
     */
    private lateinit var mCurrentScreenOccupied: Array<Array<Any?>> //not null means occupied, null means not occupied
    /**
     * Start and end column of the scan in findAPositionOnCurrentScreen, filled by calCellXRange.
     */
    private val mCellXIterateRange = IntArray(2)
    private var mHCells = 0
    private var mVCells = 0
    private var mIconType = 0

    fun convertAppIconSize(infos: List<ShortcutInfo>, originSpan: String?, fromSpan: String?, iconStyleChanged: Boolean) {
        init(infos, iconStyleChanged, fromSpan)
        // The new span is parsed from originSpan, not fromSpan.
        val newSpanXY = getSpanXY(originSpan!!)
        findMultiPositionsOnCurrentScreen(newSpanXY)
        findMultiPositionsOnLastScreen(newSpanXY)
        findMultiPositionOnNewScreen(newSpanXY)
        // If no launcher is available, the positions are computed but not delivered.
        Application.getLauncher()?.bindAppIconResize(mAllNewPosition)
    }

    private fun init(list: List<ShortcutInfo>, iconStyleChanged: Boolean, fromSpan: String?) {
        mHCells = DeviceConfigs.getCellCountX()
        mVCells = DeviceConfigs.getCellCountY()
        // Groups the shortcuts by screen, so each screen's occupancy grid is loaded only once.
        mAllScreenInfoMap = list.stream().collect(Collectors.groupingBy { obj: ShortcutInfo -> obj.screenId })
        mIconType = if (iconStyleChanged) -1 else 8
    }

    private fun getSpanXY(originSpan: String): Pair<Int, Int> {
        val xIndex = originSpan.indexOf("x")
        val newSpanX = originSpan.substring(0, xIndex).toInt()
        // Reads spanY from index 2 onward, so spanX is expected to be one character: "2x2" gives
        // (2, 2).
        val newSpanY = originSpan.substring(2).toInt()
        return Pair(newSpanX, newSpanY)
    }

    private fun findMultiPositionsOnCurrentScreen(newSpanXY: Pair<Int, Int>) {
        mAllScreenInfoMap.entries.forEach(Consumer { (key, value): Map.Entry<Long, MutableList<ShortcutInfo>> -> findMultiPositionOnCurrentScreen(value, key, newSpanXY.first, newSpanXY.second) })
    }

    private fun findMultiPositionsOnLastScreen(newSpanXY: Pair<Int, Int>) {
        val launcher = Application.getLauncher()
        val workspace = launcher?.workspace
        val lastScreen = workspace?.lastNotEmptyScreen
        val lastScreenId = lastScreen?.cellLayout?.screenId ?: noScreenId
        // Without a last screen, leftovers, or a loadable grid, everything stays in
        // mAllNoPositionInfo for the final pass.
        if (lastScreenId == noScreenId || mAllNoPositionInfo.isEmpty() || !isSuccessfulToInitOccupied(lastScreenId)) {
            return
        }
        // The leftovers are copied out so the list can be refilled with the icons that still fail.
        val waitingInfos: MutableList<ShortcutInfo> = ArrayList(mAllNoPositionInfo)
        mAllNoPositionInfo.clear()
        while (waitingInfos.isNotEmpty()) {
            val info = waitingInfos.removeAt(0)
            val position = findAPositionOnCurrentScreen(newSpanXY.first, newSpanXY.second)
            if (position != null) {
                updateNewPosition(position, info, newSpanXY.first, newSpanXY.second, lastScreenId)
            } else {
                Log.d(tag, "screenId = $lastScreenId no position size = " + (waitingInfos.size + 1))
                mAllNoPositionInfo.add(info)
                // All waiting icons share one span and the grid only fills up, so once one fails
                // the rest cannot fit either. They are returned unchanged.
                if (waitingInfos.isNotEmpty()) {
                    mAllNoPositionInfo.addAll(waitingInfos)
                }
                break
            }
        }
    }

    private fun findMultiPositionOnNewScreen(newSpanXY: Pair<Int, Int>) {
        val position = Pair(0, 0)
        while (mAllNoPositionInfo.isNotEmpty()) {
            val info = mAllNoPositionInfo.removeAt(0)
            // The same (0, 0) cell and noScreenId go to every remaining icon. The real cell is
            // left to whoever handles bindAppIconResize.
            mAllNewPosition[info as IShortcutInfo] = BigIconPositionInfo(position.first, position.second, newSpanXY.first, newSpanXY.second, noScreenId, info.itemType, mIconType)
        }
    }

    private fun findMultiPositionOnCurrentScreen(allShortcuts: MutableList<ShortcutInfo>, screenId: Long, newSpanX: Int, newSpanY: Int) {
        // If a screen has no cell layout, its icons skip straight to the later passes.
        if (!isSuccessfulToInitOccupied(screenId)) {
            mAllNoPositionInfo.addAll(allShortcuts)
            return
        }
        // This is the map's own list, so the loop empties each screen's group.
        val waitingInfos: MutableList<ShortcutInfo> = allShortcuts
        while (waitingInfos.isNotEmpty()) {
            val info = waitingInfos.removeAt(0)
            // The icon's old cells are freed first so it can grow in place or overlap its old
            // spot. They stay free even if no position is found.
            updateCurrentOccupied(true, info.cellX, info.cellY, info.spanX, info.spanY)
            val position: Pair<Int, Int>? = findAPositionOnCurrentScreen(info, newSpanX, newSpanY)
            if (position != null) {
                updateNewPosition(position, info, newSpanX, newSpanY, screenId)
            } else {
                Log.d(tag, "current screenId = " + screenId + " no position info = " + info.printDetail())
                mAllNoPositionInfo.add(info)
            }
        }
    }

    private fun isSuccessfulToInitOccupied(screenId: Long): Boolean {
        val launcher = Application.getLauncher()
        val workspace = launcher?.workspace
        val cellLayout = workspace?.getCellLayoutById(screenId)
        val occupied = cellLayout?.occupiedCell ?: return false
        mCurrentScreenOccupied = occupied
        return true
    }

    private fun findAPositionOnCurrentScreen(info: ShortcutInfo, newSpanX: Int, newSpanY: Int): Pair<Int, Int>? {
        //find the position at the original cell
        var x = info.cellX + oneDirection[0][0]
        var y = info.cellY + oneDirection[0][1]
        if (isPosValidate(x, y, newSpanX, newSpanY)) {
            return Pair(x, y)
        }
        //find the position on left
        x = info.cellX + oneDirection[1][0]
        y = info.cellY + oneDirection[1][1]
        // A left shift only helps when the icon widens and keeps its height.
        if (info.spanX < newSpanX && info.spanY == newSpanY && isPosValidate(x, y, newSpanX, newSpanY)) {
            return Pair(x, y)
        }
        //find the position on top
        x = info.cellX + oneDirection[2][0]
        y = info.cellY + oneDirection[2][1]
        // An upward shift only helps when the icon gets taller and keeps its width.
        if (info.spanX == newSpanX && info.spanY < newSpanY && isPosValidate(x, y, newSpanX, newSpanY)) {
            return Pair(x, y)
        }
        var position: Pair<Int, Int>? = null
        // Only the three shape changes handled in findAPositionFromThreeDirections have tables.
        // Any other change goes straight to the full scan.
        if (info.spanX != newSpanX && info.spanY != newSpanY) {
            position = findAPositionFromThreeDirections(info.cellX, info.cellY, info.spanX, info.spanY, newSpanX, newSpanY)
        }
        if (position != null) {
            return position
        }
        // The last resort is the first free rectangle anywhere on the screen.
        return findAPositionOnCurrentScreen(newSpanX, newSpanY)
    }

    private fun findAPositionFromThreeDirections(cellX: Int, cellY: Int, originSpanX: Int, originSpanY: Int, newSpanX: Int, newSpanY: Int): Pair<Int, Int>? {
        if (originSpanX == 1 && originSpanY == 1 && newSpanX == 2 && newSpanY == 2) {
            return getPositionFromThreeDirections(form1x1To2x2, cellX, cellY, newSpanX, newSpanY)
        } else if (originSpanX == 2 && originSpanY == 1 && newSpanX == 1 && newSpanY == 2) {
            return getPositionFromThreeDirections(form2x1To1x2, cellX, cellY, newSpanX, newSpanY)
        } else if (originSpanX == 1 && originSpanY == 2 && newSpanX == 2 && newSpanY == 1) {
            return getPositionFromThreeDirections(form1x2To2x1, cellX, cellY, newSpanX, newSpanY)
        }
        return null
    }

    /**
     * Returns the first offset in table order whose rectangle fits, or null.
     */
    private fun getPositionFromThreeDirections(directions: Array<IntArray>, x: Int, y: Int, newSpanX: Int, newSpanY: Int): Pair<Int, Int>? {
        return Arrays.stream(directions)
                .filter { position: IntArray -> isPosValidate(x + position[0], y + position[1], newSpanX, newSpanY) }
                .findFirst()
                .map { offset: IntArray -> Pair(x + offset[0], y + offset[1]) }
                .orElse(null)
    }

    /**
     * Scans rows from the top down and returns the first free origin found.
     */
    private fun findAPositionOnCurrentScreen(newSpanX: Int, newSpanY: Int): Pair<Int, Int>? {
        val iterateDirection = DeviceConfigs.getIterateDirection(false)
        calCellXRange(iterateDirection)
        for (y in 0 until mVCells) {
            var x = mCellXIterateRange[0]
            // A direction of 1 scans columns 0 to mHCells-1. Otherwise x starts at mHCells-1 and
            // moves by the direction each step, e.g. 3, 2, 1, 0 for four columns and -1.
            while (if (iterateDirection == 1) x <= mCellXIterateRange[1] else x >= mCellXIterateRange[1]) {
                if (isPosValidate(x, y, newSpanX, newSpanY)) {
                    return Pair(x, y)
                }
                x += iterateDirection
            }
        }
        return null
    }

    private fun calCellXRange(direction: Int) {
        mCellXIterateRange[0] = if (direction == 1) 0 else mHCells - 1
        mCellXIterateRange[1] = if (direction == 1) mHCells - 1 else 0
    }

    private fun updateNewPosition(position: Pair<Int, Int>, info: ShortcutInfo, newSpanX: Int, newSpanY: Int, screenId: Long) {
        val x = position.first
        val y = position.second
        // Claims the new rectangle so later icons in the same pass cannot be placed over it.
        updateCurrentOccupied(false, x, y, newSpanX, newSpanY)
        mAllNewPosition[info as IShortcutInfo] = BigIconPositionInfo(x, y, newSpanX, newSpanY, screenId, info.itemType, mIconType)
    }

    /**
     * True clears the cells, false marks them with mMark. There is no bounds check, so the
     * rectangle must lie inside the grid.
     */
    private fun updateCurrentOccupied(clean: Boolean, newCellX: Int, newCellY: Int, newSpanX: Int, newSpanY: Int) {
        for (x in newCellX + newSpanX - 1 downTo newCellX) {
            for (y in newCellY + newSpanY - 1 downTo newCellY) {
                if (clean) {
                    mCurrentScreenOccupied[x][y] = null
                } else {
                    mCurrentScreenOccupied[x][y] = mMark
                }
            }
        }
    }

    /**
     * Fails on the first cell that is out of bounds or non-null.
     */
    private fun isPosValidate(newCellX: Int, newCellY: Int, newSpanX: Int, newSpanY: Int): Boolean {
        for (x in 0 until newSpanX) {
            if (newCellX + x >= mHCells || newCellX + x < 0) return false
            for (y in 0 until newSpanY) {
                if (newCellY + y >= mVCells || newCellY + y < 0) return false
                if (mCurrentScreenOccupied[newCellX + x][newCellY + y] != null) {
                    return false
                }
            }
        }
        return true
    }
}
