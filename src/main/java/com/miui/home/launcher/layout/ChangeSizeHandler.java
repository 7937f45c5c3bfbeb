/*
 * Adjusts the spans of every item on every source screen in place for the destination grid. Widget
 * spans are recomputed first, then clamped to the destination's columns and rows. `dstInfoMap` is
 * never touched; the changes reach later steps through the shared `LayoutItemInfo` objects.
 */
package com.miui.home.launcher.layout;

import android.text.TextUtils;
import android.util.Pair;

import com.miui.home.launcher.Application;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherAppWidgetProviderInfo;
import com.miui.home.common.utils.MiuiWidgetUtils;
import com.miui.home.launcher.gadget.GadgetFactory;

import java.util.Map;

public class ChangeSizeHandler extends LayoutDataHandler {
    @Override
    void processData(Map<LayoutScreenInfo, LayoutItemInfo[][]> dstInfoMap, Map<LayoutScreenInfo, LayoutItemInfo[][]> srcInfoMap, int destCellCountX, int destCellCountY, int srcCellCountX, int srcCellCountY) {
        srcInfoMap.forEach((screenInfo, layoutItemInfos) -> {
            processPerScreen(destCellCountX, destCellCountY, srcCellCountX, srcCellCountY, layoutItemInfos);
        });
    }

    private void processPerScreen(int destCellCountX, int destCellCountY, int srcCellCountX, int srcCellCountY, LayoutItemInfo[][] layoutItemInfos) {
        for (int y = 0; y < srcCellCountY; y++) {
            for (int x = 0; x < srcCellCountX; x++) {
                LayoutItemInfo info = layoutItemInfos[x][y];
                // Only each item's anchor cell is handled, so an item covering several cells is
                // resized once.
                if (info == null || info.cellX != x || info.cellY != y) {
                    continue;
                }
                calWidgetSpanXY(info, destCellCountX);
                // For example, a full-width span of 5 on a 4-column destination becomes 4.
                if (info.spanX > destCellCountX) {
                    info.spanX = destCellCountX;
                }
                if (info.spanY > destCellCountY) {
                    info.spanY = destCellCountY;
                }
            }
        }
    }

    /**
     * 计算widget的spanX\spanY
     */
    private void calWidgetSpanXY(LayoutItemInfo itemInfo, int cellCountX) {
        Pair<Integer, Integer> result = getSpanXYThatChangeSize(itemInfo, cellCountX);
        if (result.first != itemInfo.spanX) {
            itemInfo.spanX = result.first;
        }
        if (result.second != itemInfo.spanY) {
            itemInfo.spanY = result.second;
        }
    }

    /**
     * The cases are checked in order: no launcher keeps the spans; a providerInfo takes the
     * provider's spans; a productId takes the configured spans, or full width if the widget is
     * flagged; a categoryId of 0 or less keeps the spans; any other category gets full width when
     * the gadget is full-width.
     */
    private Pair<Integer, Integer> getSpanXYThatChangeSize(LayoutItemInfo itemInfo, int cellCountX) {
        Launcher mLauncher = Application.getLauncher();
        if (mLauncher == null) {
            return new Pair<>(itemInfo.spanX, itemInfo.spanY);
        } else if (itemInfo.providerInfo != null) {
            ItemInfo copy = LauncherAppWidgetProviderInfo.fromProviderInfo(mLauncher, itemInfo.providerInfo);
            return new Pair<>(copy.spanX, copy.spanY);
        } else if (!TextUtils.isEmpty(itemInfo.productId)) {
            // A configured span of 0 or less falls back to the current span; configSpanX 0 with
            // spanX 2 gives 2.
            int spanX = itemInfo.configSpanX <= 0 ? itemInfo.spanX : itemInfo.configSpanX;
            int spanY = itemInfo.configSpanY <= 0 ? itemInfo.spanY : itemInfo.configSpanY;
            if (MiuiWidgetUtils.fullScreenWidth(null, itemInfo.productId)) {
                spanX = cellCountX;
            }
            return new Pair<>(spanX, spanY);
        } else if (itemInfo.categoryId <= 0) {
            return new Pair<>(itemInfo.spanX, itemInfo.spanY);
        } else {
            int spanX = GadgetFactory.fullScreenWidth(itemInfo.categoryId) ? cellCountX : itemInfo.spanX;
            return new Pair<>(spanX, itemInfo.spanY);
        }
    }
}
