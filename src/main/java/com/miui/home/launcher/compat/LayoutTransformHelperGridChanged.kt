/*
 * Implements the grid transform along two separate paths. The view path fills the shared source
 * grid from a 2D View array and reads View payloads back out of the destination grid. The database
 * path builds one occupancy grid per screen from cursor rows, with each item's Int id in every
 * cell it spans. It then emits one update per distinct id.
 */
package com.miui.home.launcher.compat

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.database.Cursor
import android.util.Log
import android.view.View

import com.miui.home.model.api.ItemInfo
import com.miui.home.common.LauncherSettings
import com.miui.home.launcher.bean.LayoutTransformInfo

class LayoutTransformHelperGridChanged(hCells: Int, vCells: Int) :
    LayoutTransformHelper(hCells, vCells) {

    private val tag = "LayoutTransformHelperGridChanged"

    override fun transformToHVArray(): Array<Array<View?>> {
        // The result is indexed [x][y]; cells whose payload is not a View, such as Int ids or
        // SPACE_INFO, stay null, and a multi-cell view lands in every cell it covers.
        val dstView = Array<Array<View?>>(mHCells) { arrayOfNulls(mVCells) }
        val eachTime = { x: Int, y: Int ->
            val item = mDstOccupied[x][y].mData
            if (item is View) {
                dstView[x][y] = item as View
            }
        }
        for (y in 0 until mVCells) {
            for (x in 0 until mHCells) {
                eachTime(x, y)
            }
        }
        return dstView
    }

    /**
     * Reads views[y][x] and writes mSrcOccupied[y][x]; a y beyond views.size or an x beyond the
     * row length is skipped, leaving that cell unchanged. Each non-null view's tag must be an
     * ItemInfo, or the cast throws.
     */
    override fun transformToTransformInfo(views: Array<Array<View?>>) {
        val eachTime = { x: Int, y: Int ->
            if (views.size > y) {
                val row: Array<View?>? = views[y]
                if (row == null || row.size > x) {
                    row!![x]?.let {
                        val info = it.tag as ItemInfo
                        val type = getInfoType(info.spanX, info.spanY, info.itemType)
                        mSrcOccupied[y][x] = LayoutTransformInfo(type, it)
                    } ?: run {
                        mSrcOccupied[y][x] = LayoutTransformInfo.SPACE_INFO
                    }
                }
            }
        }
        for (x in 0 until mHCells) {
            for (y in 0 until mVCells) {
                eachTime(x, y)
            }
        }
    }

    /**
     * Checks run in order, so width wins: 4x1 gives SPECIAL_WIDGET, 2x1 or 1x2 gives WIDGET, and
     * 1x1 falls to the item-type check before becoming ICON.
     */
    private fun getInfoType(spanX: Int, spanY: Int, itemType: Int): LayoutTransformInfo.Type {
        return if (spanX >= 4) {
            LayoutTransformInfo.Type.SPECIAL_WIDGET
        } else if (spanX > 1 || spanY > 1) {
            LayoutTransformInfo.Type.WIDGET
        } else if (itemType == 4 || itemType == 6 || itemType == 19) {
            // single-cell item types that are still laid out like widgets
            LayoutTransformInfo.Type.WIDGET
        } else {
            LayoutTransformInfo.Type.ICON
        }
    }

    /**
     * Columns are read by position, so the query must project id, cellX, cellY, spanX, spanY,
     * screen and itemType in that order. A screen's grid is created on its first row, filled with
     * SPACE_INFO, and the payload stored is the Int id that getEveryScreenValues matches on.
     */
    override fun transformToTransformInfo(
        c: Cursor
    ): HashMap<Int, Array<Array<LayoutTransformInfo>>> {
        val allScreensOccupied = HashMap<Int, Array<Array<LayoutTransformInfo>>>()
        while (c.moveToNext()) {
            val id = c.getInt(0)
            val cellX = c.getInt(1)
            val cellY = c.getInt(2)
            val spanX = c.getInt(3)
            val spanY = c.getInt(4)
            val screen = c.getInt(5)
            val itemType = c.getInt(6)
            val type = getInfoType(spanX, spanY, itemType)
            val info = LayoutTransformInfo(type, id)
            val oneScreenOccupied = allScreensOccupied.getOrPut(screen) {
                Array(mVCells) { Array(mHCells) { LayoutTransformInfo.SPACE_INFO } }
            }

            addOccupied(oneScreenOccupied, info, cellX, cellY, spanX, spanY)

        }
        printTransformData(allScreensOccupied, mVCells, mHCells, "transformToTransformInfo")
        return allScreensOccupied
    }

    /**
     * Walks from the span's far corner back to cellX, cellY; for cellX 2 and spanX 2, x visits 3
     * then 2. On an out-of-range index it logs the geometry and returns, so cells already written
     * keep the id and the rest stay unmarked.
     */
    private fun addOccupied(
        oneScreenOccupied: Array<Array<LayoutTransformInfo>>,
        info: LayoutTransformInfo,
        cellX: Int,
        cellY: Int,
        spanX: Int,
        spanY: Int
    ) {
        for (x in (cellX + spanX - 1) downTo (cellX)) {
            for (y in (cellY + spanY - 1) downTo (cellY)) {
                try {
                    oneScreenOccupied[x][y] = info
                } catch (e: Exception) {
                    Log.d(
                        tag, " hCellX = " + mHCells + " vCellY = "
                                + mVCells + " cellX = " + cellX + " cellY =" + cellY + " spanX = "
                                + spanX + " spanY = " + spanY, e
                    )
                    return
                }
            }
        }
    }

    /**
     * Screens are visited in HashMap iteration order, not sorted by screen number.
     */
    override fun transformToContentValues(
        allScreensDstOccupied: HashMap<Int, Array<Array<LayoutTransformInfo>>>
    ): ArrayList<ContentProviderOperation> {
        printTransformData(allScreensDstOccupied, mHCells, mVCells, "transformToContentValues")
        val resultValues = ArrayList<ContentProviderOperation>()
        allScreensDstOccupied.entries.forEach {
            resultValues.addAll(getEveryScreenValues(it))
        }
        return resultValues
    }

    /**
     * Scans row by row, left to right, so an item's first hit is its top-left cell: id 7 covering
     * x 1..2 and y 0..1 gets one update with cellX 1 and cellY 0. allId blocks repeats from the
     * item's other cells.
     */
    private fun getEveryScreenValues(
        it: MutableMap.MutableEntry<Int, Array<Array<LayoutTransformInfo>>>
    ): ArrayList<ContentProviderOperation> {
        val cops = ArrayList<ContentProviderOperation>()
        val allId = ArrayList<Any>()
        val screen: Int = it.key
        val oneScreenOccupied = it.value
        val eachTime = { x: Int, y: Int ->
            val item = oneScreenOccupied[x][y].mData
            if (item is Int && !allId.contains(item)) {
                allId.add(item)
                cops.add(makeMoveItemValues(item, x, y, screen))
            }
        }
        for (y in 0 until mVCells) {
            for (x in 0 until mHCells) {
                eachTime(x, y)
            }
        }
        return cops
    }

    /**
     * Writes only cellX, cellY and screen; every other column of the row addressed by id keeps its
     * stored value.
     */
    private fun makeMoveItemValues(
        id: Int, cellX: Int, cellY: Int, screen: Int
    ): ContentProviderOperation {
        val values = ContentValues()
        values.put("cellX", cellX)
        values.put("cellY", cellY)
        values.put("screen", screen)
        val cop = ContentProviderOperation
            .newUpdate(LauncherSettings.Favorites.getContentUri(id.toLong()))
            .withValues(values)
            .build()
        return cop
    }

    private fun printTransformData(
        allScreensOccupied: HashMap<Int, Array<Array<LayoutTransformInfo>>>,
        hCells: Int,
        vCells: Int, methodName: String
    ) {
    }

}
