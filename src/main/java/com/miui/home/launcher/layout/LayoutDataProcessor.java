/*
 * Rearranges launcher workspace screens from one grid size to another. processWorkspaceData turns
 * each screen's [column][row] grid of views into a grid of LayoutItemInfo, where every cell an
 * item covers points at the same object. It then runs the screens through a chain of
 * ChangeSizeHandler, ChangePosHandler and SaveDtaHandler. Finally it turns the resulting grids
 * back into dst-sized view grids and writes each item's new cell, span and screen into its view's
 * ItemInfo tag. The two ContentValues lists given to the constructor are kept by reference and
 * handed to SaveDtaHandler, which appends rows to them, and LinkedHashMap keeps the screens in the
 * caller's order throughout.
 */
package com.miui.home.launcher.layout;

import android.content.ContentValues;
import android.util.Log;
import android.view.View;

import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.LauncherAppWidgetProviderInfo;
import com.miui.home.data.ILauncherAppWidgetProviderInfo;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.maml.MaMlWidgetInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class LayoutDataProcessor {
    /**
     * Caller-owned list, kept by reference; SaveDtaHandler appends one row for each screen it
     * processes.
     */
    private final ArrayList<ContentValues> mScreenOperation;
    /**
     * Caller-owned list, kept by reference; SaveDtaHandler appends one row for each distinct item
     * on each screen.
     */
    private final ArrayList<ContentValues> mItemOperation;
    private final TypeConversion mTypeConversion;

    public LayoutDataProcessor(final ArrayList<ContentValues> screenOperation,
                               final ArrayList<ContentValues> itemOperation) {
        mScreenOperation = screenOperation;
        mItemOperation = itemOperation;
        mTypeConversion = new TypeConversion();
    }

    /**
     * [
     * <br/>[cellX,cellY], [cellX+1,cellY], [cellX+2,cellY]
     * <br/>[cellX,cellY+1], [cellX+1,cellY+1], [cellX+2,cellY+1]
     * <br/>[cellX,cellY+2], [cellX+1,cellY+2], [cellX+2,cellY+2]
     * <br/>]
     */
    public LinkedHashMap<LayoutScreenInfo, View[][]> processWorkspaceData(final LinkedHashMap<LayoutScreenInfo, Object[][]> originDate,
                                                                          int dstColumnCount, int dstRowCount,
                                                                          int srcColumnCount, int srcRowCount) {
        // Source grids are read at srcColumnCount x srcRowCount, so each value must be at least
        // that large, indexed [column][row].
        final LinkedHashMap<LayoutScreenInfo, LayoutItemInfo[][]> infoMap = new LinkedHashMap<>();
        originDate.forEach((key, value) -> {
            final LayoutItemInfo[][] dstInfo = mTypeConversion.convertedToItemInfo(value, srcColumnCount, srcRowCount);
            infoMap.put(key, dstInfo);
        });
        // The chain works on item grids rather than views; the grids it returns are then read at
        // dstColumnCount x dstRowCount, so they must be at least that size.
        final LinkedHashMap<LayoutScreenInfo, LayoutItemInfo[][]> layoutInfoMap = processAllScreenData(infoMap,
                dstColumnCount, dstRowCount, srcColumnCount, srcRowCount);
        final LinkedHashMap<LayoutScreenInfo, View[][]> newLayout = new LinkedHashMap<>();
        layoutInfoMap.forEach((key, value) -> {
            // Converting back at dst size also rewrites each anchored view's ItemInfo tag, so the
            // views carry their new positions once this returns.
            final View[][] dstViews = mTypeConversion.convertedToView(key.screenId, value, dstColumnCount, dstRowCount);
            newLayout.put(key, dstViews);
        });
        return newLayout;
    }

    /**
     * Logs every source grid, pushes the screens through the handler chain into an empty result
     * map, logs every result grid and returns that map; it can also be called directly with item
     * grids that are already built.
     */
    public LinkedHashMap<LayoutScreenInfo, LayoutItemInfo[][]> processAllScreenData(
            final LinkedHashMap<LayoutScreenInfo, LayoutItemInfo[][]> srcLayout,
            int dstColumnCount, int dstRowCount,
            int srcColumnCount, int srcRowCount) {
        srcLayout.forEach((key, value) -> printScreenInfo("start", key.screenId,
                value, srcColumnCount, srcRowCount));
        // The chain order is ChangeSizeHandler, ChangePosHandler, then SaveDtaHandler; the second
        // link is made on the value the first setNextHandler returns, and handleData is started on
        // the head.
        final LayoutDataHandler chainOperation = new ChangeSizeHandler();
        chainOperation.setNextHandler(new ChangePosHandler())
                .setNextHandler(new SaveDtaHandler(mScreenOperation, mItemOperation));
        final LinkedHashMap<LayoutScreenInfo, LayoutItemInfo[][]> dstLayout = new LinkedHashMap<>();
        // dstLayout is passed in empty together with srcLayout and is the map this method returns,
        // so whatever the chain puts in it becomes the result.
        chainOperation.handleData(dstLayout, srcLayout, dstColumnCount, dstRowCount, srcColumnCount, srcRowCount);
        dstLayout.forEach((key, value) -> printScreenInfo("end", key.screenId, value, dstColumnCount, dstRowCount));
        return dstLayout;
    }

    /**
     * Logs one line per cell, row by row, under a tag made of the class name plus the stage; an
     * item spanning several cells is logged once for each of them, and the grid must be at least
     * columnCount by rowCount.
     */
    private void printScreenInfo(String handler, long screenId, LayoutItemInfo[][] dstInfo,
                                 int columnCount, int rowCount) {
        final String tag = LayoutDataProcessor.class.getSimpleName() + handler;
        Log.d(tag, "screenId = " + screenId);
        for (int j = 0; j < rowCount; j++) {
            for (int i = 0; i < columnCount; i++) {
                final LayoutItemInfo info = dstInfo[i][j];
                Log.d(tag, "j=" + j + ",i=" + i + ",info=" + (info == null ? "null" : info.toString()));
            }
        }
    }

    /**
     * Converts between view grids and LayoutItemInfo grids, both indexed [column][row], and holds
     * no state of its own.
     */
    private static final class TypeConversion {
        /**
         * Creates one LayoutItemInfo per item, only at the cell equal to the item's own
         * cellX/cellY, and copies it into every cell its span covers. For example, a view tagged
         * cellX=1, cellY=0, spanX=2, spanY=2 fills [1][0], [2][0], [1][1] and [2][1]. When the
         * loop later reaches [2][0], i=2 does not match cellX=1, so that cell keeps the shared
         * object. Non-View entries and views without an ItemInfo tag are logged and stay null.
         */
        public LayoutItemInfo[][] convertedToItemInfo(Object[][] srcViews, int columnCount, int rowCount) {
            final LayoutItemInfo[][] dstInfo = new LayoutItemInfo[columnCount][rowCount];
            for (int j = 0; j < rowCount; j++) {
                for (int i = 0; i < columnCount; i++) {
                    final Object item = srcViews[i][j];
                    if (item == null) {
                        dstInfo[i][j] = null;
                    } else if (item instanceof View) {
                        final View view = (View) item;
                        if (view.getTag() instanceof ItemInfo) {
                            final ItemInfo itemInfo = (ItemInfo) view.getTag();
                            // Skipping non-anchor cells keeps one shared object per item;
                            // SaveDtaHandler marks objects to write each one once, so separate
                            // objects per cell would each get a row.
                            if (itemInfo.cellX == i && itemInfo.cellY == j) {
                                final LayoutItemInfo dstItemInfo = initLayoutItemInfo(itemInfo, item);
                                addInfoToDst(dstInfo, dstItemInfo, i, j);
                            }
                        } else {
                            Log.i(LayoutDataProcessor.class.getSimpleName(), "convertedToInfo i = " + i + ",j = " + j +
                                    ",view=" + item + ",tag=" + view.getTag());
                        }
                    } else {
                        Log.i(LayoutDataProcessor.class.getSimpleName(), "convertedToInfo i = " + i + ",j = " + j +
                                ",view=" + item);
                    }
                }
            }
            return dstInfo;
        }

        /**
         * Copies id, cell, span and screenId from the ItemInfo and keeps the view as tag. It then
         * fills the widget fields from the first matching type: provider info from
         * LauncherAppWidgetProviderInfo, or from LauncherAppWidgetInfo when its provider info is
         * non-null; config spans and productId from MaMlWidgetInfo; categoryId from GadgetInfo.
         * The -1 and empty-string arguments equal LayoutItemInfo's own defaults.
         */
        private LayoutItemInfo initLayoutItemInfo(final ItemInfo srcInfo, Object tag) {
            final LayoutItemInfo dstInfo = new LayoutItemInfo(srcInfo.id, srcInfo.cellX, srcInfo.cellY,
                    srcInfo.spanX, srcInfo.spanY, srcInfo.screenId, tag);
            if (srcInfo instanceof LauncherAppWidgetProviderInfo) {
                dstInfo.initWidgetInfo(((LauncherAppWidgetProviderInfo) srcInfo).providerInfo, -1,
                        -1, "", -1);
                return dstInfo;
            }
            if (srcInfo instanceof LauncherAppWidgetInfo) {
                final ILauncherAppWidgetProviderInfo providerInfo = ((LauncherAppWidgetInfo) srcInfo).getLauncherProviderInfo();
                // A null provider info falls through to the later type checks; with no match, the
                // item keeps the defaults.
                if (providerInfo != null) {
                    dstInfo.initWidgetInfo(providerInfo.getProviderInfo(), -1, -1,
                            "", -1);
                    return dstInfo;
                }
            }
            if (srcInfo instanceof MaMlWidgetInfo) {
                dstInfo.initWidgetInfo(null, ((MaMlWidgetInfo) srcInfo).configSpanX,
                        ((MaMlWidgetInfo) srcInfo).configSpanY, ((MaMlWidgetInfo) srcInfo).productId,
                        -1);
                return dstInfo;
            }
            if (srcInfo instanceof GadgetInfo) {
                dstInfo.initWidgetInfo(null, -1, -1, "",
                        ((GadgetInfo) srcInfo).getCategoryId());
            }
            return dstInfo;
        }

        /**
         * 儲存cellX和cellY 都不存最大值
         */
        private void addInfoToDst(LayoutItemInfo[][] dstInfo, LayoutItemInfo itemInfo, int cellX, int cellY) {
            // Fills every cell from (cellX, cellY) to (cellX+spanX-1, cellY+spanY-1), so the span
            // must fit inside the grid or indexing goes out of bounds; a span of zero writes
            // nothing.
            for (int i = cellX + itemInfo.spanX - 1; i >= cellX; i--) {
                for (int j = cellY + itemInfo.spanY - 1; j >= cellY; j--) {
                    dstInfo[i][j] = itemInfo;
                }
            }
            // Callers pass the anchor cell, so these equal the values already copied from the
            // ItemInfo.
            itemInfo.cellX = cellX;
            itemInfo.cellY = cellY;
        }

        /**
         * Puts the item's view in every cell the item covers and, only at its anchor cell, writes
         * cellX, cellY, span and screenId back into the view's ItemInfo tag, so each tag is
         * updated once. Items whose tag is not a View leave their cells null.
         */
        public View[][] convertedToView(long screenId, LayoutItemInfo[][] dstInfo, int columnCount, int rowCount) {
            final View[][] dstViews = new View[columnCount][rowCount];
            for (int j = 0; j < rowCount; j++) {
                for (int i = 0; i < columnCount; i++) {
                    final LayoutItemInfo item = dstInfo[i][j];
                    if (item == null) {
                        dstViews[i][j] = null;
                    } else {
                        final Object itemTag = item.tag;
                        if (itemTag instanceof View) {
                            final View view = (View) itemTag;
                            dstViews[i][j] = view;
                            final Object viewTag = view.getTag();
                            // The anchor test uses the LayoutItemInfo's cell, which may differ
                            // from the view's old one; if the view's tag is not an ItemInfo, the
                            // view is placed but nothing is written back.
                            if (i == item.cellX && j == item.cellY && viewTag instanceof ItemInfo) {
                                ItemInfo tag = (ItemInfo) viewTag;
                                tag.cellX = i;
                                tag.cellY = j;
                                tag.spanX = item.spanX;
                                tag.spanY = item.spanY;
                                tag.screenId = item.screenId;
                            }
                        }
                    }
                }
            }
            printPerScreen(screenId, dstViews, columnCount, rowCount);
            return dstViews;
        }

        private void printPerScreen(long screenId, View[][] srcViews, int columnCount,
                                    int rowCount) {

        }
    }
}
