/*
 * Recomputes and clamps the span of every item in the source grids in place, before
 * ChangePosHandler places them; dst is not touched. Each item is handled once, at its origin cell,
 * and gets a span from getSpanXYThatChangeSize that is then capped at spanX by spanY.
 */
package com.miui.home.model.core.layout;

import android.text.TextUtils;
import android.util.Pair;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.utils.GadgetUtils;
import com.miui.home.common.utils.MiuiWidgetUtils;
import com.miui.home.data.IItemInfo;
import com.miui.home.model.api.layout.LayoutScreenInfo;
import com.miui.home.model.core.infofactory.ItemInfoFactory;

import java.util.Map;

public class ChangeSizeHandler extends LayoutDataHandler {

    @Override
    void processData(Map<LayoutScreenInfo, LayoutItemInfo[][]> dst, Map<LayoutScreenInfo, LayoutItemInfo[][]> src, int spanX, int spanY, int countX, int countY) {
        src.forEach((screenInfo, cellXY) -> processPerScreen(spanX, spanY, countX, countY, cellXY));
    }

    private void processPerScreen(int spanX, int spanY, int countX, int countY, LayoutItemInfo[][] cells) {
        for (int j = 0; j < countY; j++) {
            for (int i = 0; i < countX; i++) {
                LayoutItemInfo info = cells[i][j];
                if (info == null) {
                    continue;
                }
                if (info.cellX == i && info.cellY == j) {
                    calWidgetSpanXY(info, spanX);
                    // The cap is what lets ChangePosHandler always fit an item on an empty grid.
                    if (info.spanX > spanX) {
                        info.spanX = spanX;
                    }
                    if (info.spanY > spanY) {
                        info.spanY = spanY;
                    }
                }
            }
        }
    }

    private void calWidgetSpanXY(LayoutItemInfo info, int spanX) {
        Pair<Integer, Integer> spanXYPair = getSpanXYThatChangeSize(info, spanX);
        if (spanXYPair.first != info.spanX) {
            info.spanX = spanXYPair.first;
        }
        if (spanXYPair.second != info.spanY) {
            info.spanY = spanXYPair.second;
        }

    }

    /**
     * Chooses the span by the first widget kind that applies. Provider widgets take the spans the
     * item factory builds from their provider info. MaML widgets take their config spans when
     * positive, and the full width when MiuiWidgetUtils.fullScreenWidth is true; a 2 by 2 config
     * in a 6 wide grid then becomes 6 by 2. Gadgets take the full width when
     * GadgetUtils.fullScreenWidth is true. Other items keep their span.
     */
    private Pair<Integer, Integer> getSpanXYThatChangeSize(LayoutItemInfo info, int maxSpanX) {
        int spanX;
        if (info.providerInfo != null) {
            IItemInfo iItemInfo = ItemInfoFactory.Companion.getInstance().createLauncherAppWidgetProviderInfo(ContextProvider.INSTANCE.getAppContext(), info.providerInfo);
            spanX = iItemInfo.getSpanX();
            return new Pair<>(spanX, iItemInfo.getSpanY());
        } else if (!TextUtils.isEmpty(info.productId)) {
            spanX = info.configSpanX > 0 ? info.configSpanX : info.spanX;
            int spanY = info.configSpanY > 0 ? info.configSpanY : info.spanY;
            spanX = !MiuiWidgetUtils.fullScreenWidth(null, info.productId) ? spanX : maxSpanX;
            return new Pair<>(spanX, spanY);
        } else if (info.categoryId > 0) {
            spanX = !GadgetUtils.fullScreenWidth(info.categoryId) ? info.spanX : maxSpanX;
            return new Pair<>(spanX, info.spanY);
        }
        return new Pair<>(info.spanX, info.spanY);
    }
}
