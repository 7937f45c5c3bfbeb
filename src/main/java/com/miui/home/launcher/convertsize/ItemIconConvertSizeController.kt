/*
 * Provides shared helpers for icon size conversion: finding room for a span on the workspace's
 * last page, and telling whether a resize grows the icon.
 */
package com.miui.home.launcher.convertsize

import com.miui.home.data.ItemPositionInfo
import com.miui.home.icon.api.convertsize.ConvertSizeController
import com.miui.home.launcher.Application

abstract class ItemIconConvertSizeController : ConvertSizeController {
    /**
     * Returns null if the launcher or workspace is absent or the last page has no free area of
     * that span. Otherwise it keeps the spans and item type, with the found cell and the last
     * page's screen id.
     */
    fun findAPositionOnLastScreen(positionInfo: ItemPositionInfo): ItemPositionInfo? =
        Application.getLauncher()?.workspace?.let { workspace ->
            workspace.getCellLayout(workspace.screenCount - 1).findFirstVacantArea(positionInfo.spanX, positionInfo.spanY)
                ?.let { position ->
                    ItemPositionInfo(
                        position[0],
                        position[1],
                        positionInfo.spanX,
                        positionInfo.spanY,
                        workspace.getScreenIdByIndex(workspace.screenCount - 1),
                        positionInfo.itemType
                    )
                }
        }

    fun isIconBigger(spanX: Int, spanY: Int, newSpanX: Int, newSpanY: Int): Boolean = (newSpanX > spanX || newSpanY > spanY)

}
