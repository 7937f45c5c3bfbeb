/*
 * Final step of the chain: turns the placed grids in dst into ContentValues rows. For each screen
 * it appends one row per distinct item to mItemOperation, then one screen row to mScreenOperation.
 * Screens created by ChangePosHandler are marked with state 0 and a screen type, while existing
 * screens are marked with state 1 and their new order.
 */
package com.miui.home.model.core.layout;

import android.content.ContentValues;

import com.miui.home.model.api.layout.LayoutScreenInfo;

import java.util.ArrayList;
import java.util.Map;

public class SaveDtaHandler extends LayoutDataHandler {
    private final ArrayList<ContentValues> mScreenOperation;
    private final ArrayList<ContentValues> mItemOperation;

    public SaveDtaHandler(ArrayList<ContentValues> screenOperation,
                          ArrayList<ContentValues> itemOperation) {
        mScreenOperation = screenOperation;
        mItemOperation = itemOperation;
    }

    @Override
    void processData(Map<LayoutScreenInfo, LayoutItemInfo[][]> dst, Map<LayoutScreenInfo, LayoutItemInfo[][]> src,
                     int spanX, int spanY, int countX, int countY) {
        dst.forEach((screenInfo, cells) -> {
            processPerScreen(spanX, spanY, screenInfo.screenId, cells);

            ContentValues screenValues = new ContentValues();
            if (screenInfo.isNewScreen) {
                screenValues.put("_id", screenInfo.screenId);
                screenValues.put("screenOrder", screenInfo.index);
                screenValues.put("screenType", 0);
                screenValues.put("mark_screen_state", 0);
                mScreenOperation.add(screenValues);
            } else {
                screenValues.put("screenOrder", screenInfo.index);
                screenValues.put("_id", screenInfo.screenId);
                screenValues.put("mark_screen_state", 1);
                mScreenOperation.add(screenValues);
            }
        });
    }

    private void processPerScreen(int spanX, int spanY, long screenId, LayoutItemInfo[][] cells) {
        // Each screen pass gets a fresh stamp; cells of a multi-cell item hold the same object, so
        // after its first cell the matching stamp skips the rest.
        long accessTag = System.nanoTime();
        for (int j = 0; j < spanY; j++) {
            for (int i = 0; i < spanX; i++) {
                LayoutItemInfo itemInfo = cells[i][j];
                if (itemInfo == null || itemInfo.accessTag == accessTag) {
                    continue;
                }

                itemInfo.accessTag = accessTag;
                mItemOperation.add(makeValues(itemInfo, screenId));
            }
        }
    }

    /**
     * Config spans are saved instead of the computed span only when both are positive. The screen
     * column comes from the screen being saved, not from the item's own screenId.
     */
    private ContentValues makeValues(LayoutItemInfo info, long screenId) {
        ContentValues values = new ContentValues();

        values.put("cellX", info.cellX);
        values.put("cellY", info.cellY);
        if (info.configSpanX > 0 && info.configSpanY > 0) {
            values.put("spanX", info.configSpanX);
            values.put("spanY", info.configSpanY);
        } else {
            values.put("spanX", info.spanX);
            values.put("spanY", info.spanY);
        }

        values.put("screen", screenId);
        values.put("_id", info.id);

        return values;
    }

}
