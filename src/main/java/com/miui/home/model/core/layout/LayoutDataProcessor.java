/*
 * Turns per-screen View grids into a new layout for a grid of spanX by spanY cells. The views are
 * first converted to LayoutItemInfo grids of countX by countY. These go through the chain
 * ChangeSizeHandler, ChangePosHandler, SaveDtaHandler, which fixes spans, places items into dst
 * and appends database rows to the two caller-owned lists. Each resulting grid is then turned back
 * into Views, and each view's ItemInfo is updated with its new place.
 */
package com.miui.home.model.core.layout;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentValues;
import android.util.Log;
import android.view.View;

import com.miui.home.data.IGadgetInfo;
import com.miui.home.data.ILauncherAppWidgetInfo;
import com.miui.home.data.ILauncherAppWidgetProviderInfo;
import com.miui.home.data.IMaMlWidgetInfo;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.model.api.layout.ILayoutDataProcessor;
import com.miui.home.model.api.layout.LayoutScreenInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class LayoutDataProcessor implements ILayoutDataProcessor {
    /**
     * Owned by the caller; SaveDtaHandler appends one row per screen here, and mItemOperation gets
     * one row per item.
     */
    private final ArrayList<ContentValues> mScreenOperation;
    private final ArrayList<ContentValues> mItemOperation;
    private final TypeConversion mTypeConversion;

    public LayoutDataProcessor(ArrayList<ContentValues> screenOperation,
                               ArrayList<ContentValues> itemOperation) {
        mScreenOperation = screenOperation;
        mItemOperation = itemOperation;
        mTypeConversion = new TypeConversion();
    }

    @Override
    public LinkedHashMap<LayoutScreenInfo, View[][]> processWorkspaceData(
            LinkedHashMap<LayoutScreenInfo, Object[][]> datas, int spanX, int spanY, int countX, int countY) {

        LinkedHashMap<LayoutScreenInfo, LayoutItemInfo[][]> itemInfoScreenMap = new LinkedHashMap<>();
        datas.forEach((screenInfo, objects) -> {
            LayoutItemInfo[][] converted = mTypeConversion.convertedToItemInfo(objects, countX, countY);
            itemInfoScreenMap.put(screenInfo, converted);
        });

        // Insertion order of the LinkedHashMap keeps screens in their original order.
        LinkedHashMap<LayoutScreenInfo, LayoutItemInfo[][]> itemInfos = processAllScreenData(itemInfoScreenMap, spanX, spanY, countX, countY);

        LinkedHashMap<LayoutScreenInfo, View[][]> viewScreenMap = new LinkedHashMap<>();
        itemInfos.forEach((screenInfo, itemInfo) -> {
            View[][] viewData = mTypeConversion.convertedToView(screenInfo.screenId, itemInfo, spanX, spanY);
            viewScreenMap.put(screenInfo, viewData);
        });

        return viewScreenMap;
    }

    public LinkedHashMap<LayoutScreenInfo, LayoutItemInfo[][]> processAllScreenData(LinkedHashMap<LayoutScreenInfo, LayoutItemInfo[][]> srcData,
                                                                                    int spanX, int spanY, int countX, int countY) {
        srcData.forEach((screenInfo, itemInfo) -> printScreenInfo("start", screenInfo.screenId, itemInfo, countX, countY));

        LayoutDataHandler changeSizeHandler = new ChangeSizeHandler();
        // The order matters: sizes must be final before placement, and saving reads the placed
        // grids in dst. A new ChangePosHandler per call makes its screen id and index counters
        // start fresh.
        changeSizeHandler.setNextHandler(new ChangePosHandler()).setNextHandler(new SaveDtaHandler(mScreenOperation, mItemOperation));

        LinkedHashMap<LayoutScreenInfo, LayoutItemInfo[][]> dst = new LinkedHashMap<>();
        changeSizeHandler.handleData(dst, srcData, spanX, spanY, countX, countY);

        // Logged with the new grid size, since dst grids are spanX by spanY.
        dst.forEach((screenInfo, itemInfo) -> printScreenInfo("end", screenInfo.screenId, itemInfo, spanX, spanY));

        return dst;
    }

    /**
     * Logs every cell of a grid column by column within each row, with nulls shown as text.
     */
    private void printScreenInfo(String msg, long screenId, LayoutItemInfo[][] itemInfo, int countX, int countY) {
        String tag = "LayoutDataProcessor" + msg;
        Log.d(tag, "screenId = " + screenId);
        for (int j = 0; j < countY; j++) {
            for (int i = 0; i < countX; i++) {
                LayoutItemInfo info = itemInfo[i][j];
                Log.d(tag, "j=" + j + ",i=" + i + ",info=" + (info == null ? "null" : info.toString()));
            }
        }
    }

    private static final class TypeConversion {
        /**
         * Builds one LayoutItemInfo per view and writes it into every cell of the view's span.
         * Entries that are not Views, or Views whose tag is not an ItemInfo, are logged and left
         * null.
         */
        public LayoutItemInfo[][] convertedToItemInfo(Object[][] views, int countX, int countY) {
            LayoutItemInfo[][] dst = new LayoutItemInfo[countX][countY];
            for (int j = 0; j < countY; j++) {
                for (int i = 0; i < countX; i++) {
                    Object object = views[i][j];
                    if (object == null) {
                        dst[i][j] = null;
                        continue;
                    }

                    if (!(object instanceof View)) {
                        Log.i("LayoutDataProcessor", "convertedToInfo i = " + i + ",j = " + j + ",view=" + object);
                        continue;
                    }

                    View view = (View) object;
                    if (view.getTag() instanceof ItemInfo) {
                        ItemInfo tag = (ItemInfo) view.getTag();
                        // a multi-cell view is only converted at its origin cell
                        if (tag.cellX == i && tag.cellY == j) {
                            LayoutItemInfo info = initLayoutItemInfo(tag, object);
                            addInfoToDst(dst, info, i, j);
                        }
                    } else {
                        Log.i("LayoutDataProcessor", "convertedToInfo i = " + i + ",j = " + j + ",view=" + object + ",tag=" + view.getTag());
                    }


                }
            }

            return dst;
        }

        /**
         * Copies id, place, span and screen from the ItemInfo and keeps the view as tag. It then
         * attaches data for the first widget kind that matches, which picks ChangeSizeHandler's
         * branch: provider info for app widgets, config spans and productId for MaML widgets, or
         * the category id for gadgets. An app widget whose provider is null falls through to the
         * later checks.
         */
        private LayoutItemInfo initLayoutItemInfo(ItemInfo info, Object object) {
            LayoutItemInfo layoutItemInfo = new LayoutItemInfo(info.id, info.cellX, info.cellY, info.spanX, info.spanY, info.screenId, object);
            if (info instanceof ILauncherAppWidgetProviderInfo) {
                AppWidgetProviderInfo providerInfo = ((ILauncherAppWidgetProviderInfo) info).getProviderInfo();
                layoutItemInfo.initWidgetInfo(providerInfo, -1, -1, "", -1);
                return layoutItemInfo;
            }
            if (info instanceof ILauncherAppWidgetInfo) {
                ILauncherAppWidgetProviderInfo providerInfo = ((ILauncherAppWidgetInfo) info).getLauncherProviderInfo();
                if (providerInfo != null) {
                    layoutItemInfo.initWidgetInfo(providerInfo.getProviderInfo(), -1, -1, "", -1);
                    return layoutItemInfo;
                }
            }
            if (info instanceof IMaMlWidgetInfo) {
                IMaMlWidgetInfo widgetInfo = (IMaMlWidgetInfo) info;
                layoutItemInfo.initWidgetInfo(null, widgetInfo.getConfigSpanX(), widgetInfo.getConfigSpanY(), widgetInfo.getProductId(), -1);
                return layoutItemInfo;
            }
            if (info instanceof IGadgetInfo) {
                layoutItemInfo.initWidgetInfo(null, -1, -1, "", ((IGadgetInfo) info).getCategoryId());
            }

            return layoutItemInfo;
        }

        /**
         * Fills cells from the far corner back to the origin; with origin 1,2 and span 2 by 1 it
         * writes cells 2,2 and 1,2.
         */
        private void addInfoToDst(LayoutItemInfo[][] cellXY, LayoutItemInfo info, int cellX, int cellY) {
            for (int x = cellX + info.spanX - 1; x >= cellX; x--) {
                for (int y = cellY + info.spanY - 1; y >= cellY; y--) {
                    cellXY[x][y] = info;
                }
            }

            info.cellX = cellX;
            info.cellY = cellY;
        }

        /**
         * Puts the view into every cell of its item's new rectangle. Only at the origin cell does
         * it copy the new cell, span and screen id back into the view's ItemInfo, so each item is
         * updated once. The screenId argument is used only for the per-screen print.
         */
        public View[][] convertedToView(long screenId, LayoutItemInfo[][] screenInfo, int spanX, int spanY) {
            View[][] dst = new View[spanX][spanY];
            for (int j = 0; j < spanY; j++) {
                for (int i = 0; i < spanX; i++) {
                    LayoutItemInfo info = screenInfo[i][j];
                    if (info == null) {
                        dst[i][j] = null;
                        continue;
                    }

                    if (!(info.tag instanceof View)) {
                        continue;
                    }

                    View view = (View) info.tag;
                    dst[i][j] = view;

                    Object tag = view.getTag();
                    if (i == info.cellX && j == info.cellY && tag instanceof ItemInfo) {
                        ((ItemInfo) tag).cellX = i;
                        ((ItemInfo) tag).cellY = j;
                        ((ItemInfo) tag).spanX = info.spanX;
                        ((ItemInfo) tag).spanY = info.spanY;
                        ((ItemInfo) tag).screenId = info.screenId;
                    }
                }
            }

            printPerScreen(screenId, dst, spanX, spanY);

            return dst;
        }

        private void printPerScreen(long screenId, View[][] views, int countX, int countY) {
        }
    }
}
