/*
 * Last handler in the layout chain; it turns the finished screen grids into ContentValues rows
 * appended to two caller-supplied lists. For each screen it first adds one row per distinct item,
 * then one screen row whose fields depend on isNewScreen.
 */
package com.miui.home.launcher.layout;

import android.content.ContentValues;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Map;

public class SaveDtaHandler extends LayoutDataHandler {
    private final ArrayList<ContentValues> mScreenOperation;
    private final ArrayList<ContentValues> mItemOperation;

    public SaveDtaHandler(final ArrayList<ContentValues> screenOperation,
                          final ArrayList<ContentValues> itemOperation) {
        mScreenOperation = screenOperation;
        mItemOperation = itemOperation;
    }

    /**
     * Grids are scanned at dstColumnCount x dstRowCount, so each value in srcLayout must already
     * be at least that size.
     */
    @Override
    void processData(Map<LayoutScreenInfo, LayoutItemInfo[][]> srcLayout,
                     Map<LayoutScreenInfo, LayoutItemInfo[][]> dstLayout,
                     int dstColumnCount, int dstRowCount, int srcColumnCount, int srcRowCount) {
        srcLayout.forEach((key, value) -> {
            processPerScreen(dstColumnCount, dstRowCount, key.screenId, value);
            final ContentValues values = new ContentValues();
            // A new screen's row carries screenType 0 and mark_screen_state 0; an existing
            // screen's row has mark_screen_state 1 and no screenType.
            if (key.isNewScreen) {
                values.put("_id", key.screenId);
                values.put("screenOrder", key.index);
                values.put("screenType", 0);
                values.put("mark_screen_state", 0);
                mScreenOperation.add(values);
            } else {
                // 记录更新的顺序
                values.put("screenOrder", key.index);
                values.put("_id", key.screenId);
                values.put("mark_screen_state", 1);
                mScreenOperation.add(values);
            }
        });
    }

    private void processPerScreen(final int columnCount, final int rowCount, long screenId, LayoutItemInfo[][] dstPerScreen) {
        // A fresh nanoTime stamp per call marks items as they are written, so an item filling
        // several cells is added once: a 2x2 widget seen at four cells yields one row.
        long accessTag = System.nanoTime();
        for (int j = 0; j < rowCount; j++) {
            for (int i = 0; i < columnCount; i++) {
                final LayoutItemInfo itemInfo = dstPerScreen[i][j];
                if (itemInfo != null && itemInfo.accessTag != accessTag) {
                    itemInfo.accessTag = accessTag;
                    mItemOperation.add(makeValues(itemInfo, screenId));
                }
            }
        }
    }

    private ContentValues makeValues(final LayoutItemInfo itemInfo, long screenId) {
        final ContentValues values = new ContentValues();
        values.put(BaseColumns._ID, itemInfo.id);
        // The screen column takes the screenId argument, not itemInfo.screenId.
        values.put("screen", screenId);
        values.put("cellX", itemInfo.cellX);
        values.put("cellY", itemInfo.cellY);
        // Config spans are used only when both are positive: configSpanX=4 and configSpanY=2
        // writes 4 and 2 whatever spanX and spanY are, while the -1 defaults fall back to the
        // layout spans.
        if (itemInfo.configSpanX > 0 && itemInfo.configSpanY > 0) {
            values.put("spanX", itemInfo.configSpanX);
            values.put("spanY", itemInfo.configSpanY);
        } else {
            values.put("spanX", itemInfo.spanX);
            values.put("spanY", itemInfo.spanY);
        }
        return values;
    }
}
