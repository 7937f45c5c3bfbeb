/*
 * Resizes a workspace folder icon to the span its type code maps to, and picks where the folder
 * lands. When the new span is larger in either direction, it tries the current cell first. Next it
 * tries cells shifted left, up-left and up, then the first free area on the same page. After that
 * it tries the first free area on the last page, and finally a newly inserted page at cell 0,0.
 * The chosen ItemPositionInfo goes to the launcher's bindFolderResize.
 */
package com.miui.home.launcher.convertsize

import com.miui.home.data.ItemPositionInfo
import com.miui.home.launcher.Application
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.CellLayout
import com.miui.home.launcher.Workspace
import com.miui.home.model.api.IFolderInfo
import com.miui.home.model.api.ItemInfo

object FolderIconConvertSizeController : ItemIconConvertSizeController() {
    override fun convertFolderSize(info: IFolderInfo, type: Int) {
        val newSpanX = getFolderSpanXFromType(type)
        val newSpanY = getFolderSpanYFromType(type)
        var positionInfo = ItemPositionInfo(
            info.getItemInfo().cellX,
            info.getItemInfo().cellY,
            newSpanX,
            newSpanY,
            info.getItemInfo().screenId,
            type
        )

        // Shrinking or keeping the size keeps the current cell; going from type 2 to 21 turns 1x1
        // into 2x2, so isIconBigger is true and the search runs.
        if (isIconBigger(info.getItemInfo().spanX, info.getItemInfo().spanY, newSpanX, newSpanY)) {
            // If the launcher, workspace or page is missing, the original cell is kept and the
            // resize still binds below.
            Application.getLauncher()?.workspace?.getCellLayoutById(info.getItemInfo().screenId)?.let { cellLayout ->
                val newPosition = findCellLayoutPosition(cellLayout, info.getItemInfo(), newSpanX, newSpanY)
                if (newPosition == null) {
                    // The early return skips the bind at the end, because insertFolderInNewScreen
                    // binds later from its callback.
                    positionInfo = findAPositionOnLastScreen(positionInfo) ?: run {
                        insertFolderInNewScreen(info, positionInfo)
                        return
                    }
                } else {
                    positionInfo.cellX = newPosition[0]
                    positionInfo.cellY = newPosition[1]
                }

            }
        }
        Application.getLauncher()?.bindFolderResize(info, positionInfo)
    }

    private fun findCellLayoutPosition(
        cellLayout: CellLayout,
        itemInfo: ItemInfo,
        newSpanX: Int,
        newSpanY: Int
    ): IntArray? {
        return when {
            // Each candidate is checked while ignoring the folder itself, so the cells it already
            // fills count as free.
            !cellLayout.isCellOccupiedExceptItem(itemInfo.cellX, itemInfo.cellY, newSpanX, newSpanY, itemInfo) ->
                intArrayOf(itemInfo.cellX, itemInfo.cellY)
            !cellLayout.isCellOccupiedExceptItem(itemInfo.cellX - 1, itemInfo.cellY, newSpanX, newSpanY, itemInfo) ->
                intArrayOf(itemInfo.cellX - 1, itemInfo.cellY)
            !cellLayout.isCellOccupiedExceptItem(itemInfo.cellX - 1, itemInfo.cellY - 1, newSpanX, newSpanY, itemInfo) ->
                intArrayOf(itemInfo.cellX - 1, itemInfo.cellY - 1)
            !cellLayout.isCellOccupiedExceptItem(itemInfo.cellX, itemInfo.cellY - 1, newSpanX, newSpanY, itemInfo) ->
                intArrayOf(itemInfo.cellX, itemInfo.cellY - 1)
            else -> cellLayout.findFirstVacantArea(newSpanX, newSpanY)
        }
    }

    private fun insertFolderInNewScreen(info: IFolderInfo, positionInfo: ItemPositionInfo) {
        Application.getLauncher()?.workspace?.let { workspace ->
            Application.getLauncher()?.let { launcher ->
                launcher.insertNewScreen(workspace.screenCount) {
                    // Inside the callback, screenCount - 1 is taken as the page just added at the
                    // end, and the folder is placed at its top-left cell.
                    workspace.updateCurrentIndex(workspace.screenCount - 1)
                    positionInfo.cellX = 0
                    positionInfo.cellY = 0
                    positionInfo.screenId = workspace.getScreenIdByIndex(workspace.screenCount - 1)
                    Application.getLauncher()?.bindFolderResize(info, positionInfo)
                }
            }
        }
    }

    /**
     * Types 21 and 22 give a span of 2; type 2 and any other value give 1, and the Y mapping below
     * matches.
     */
    fun getFolderSpanXFromType(type: Int): Int = when (type) {
        2 -> 1
        21 -> 2
        22 -> 2
        else -> 1
    }

    fun getFolderSpanYFromType(type: Int): Int = when (type) {
        2 -> 1
        21 -> 2
        22 -> 2
        else -> 1
    }

}
