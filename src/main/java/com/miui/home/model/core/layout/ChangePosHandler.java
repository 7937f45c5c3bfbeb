/*
 * Re-lays out each source screen onto a grid of spanX by spanY cells and writes the result into
 * dst. processData first finds the highest screen id. It then handles each screen in turn: items
 * stay at their origin where they still fit, leftovers are packed into free cells of the same
 * screen, and anything still left goes to new screens added right after it. mMaxScreenId numbers
 * those new screens, and mIndex gives every screen its order.
 */
package com.miui.home.model.core.layout;

import android.util.Log;
import android.util.Pair;

import com.miui.home.model.api.layout.LayoutScreenInfo;

import java.util.ArrayList;
import java.util.Map;

public class ChangePosHandler extends LayoutDataHandler {
    /**
     * Highest screen id seen; each new screen takes the next value, so with source ids 3 and 5 the
     * first new screen gets 6.
     */
    private long mMaxScreenId = -1;
    /**
     * Starts at -1 so the first screen gets index 0; both counters keep counting across calls on
     * the same instance.
     */
    private int mIndex = -1;

    @Override
    void processData(Map<LayoutScreenInfo, LayoutItemInfo[][]> dst, Map<LayoutScreenInfo, LayoutItemInfo[][]> src,
                     int spanX, int spanY, int countX, int countY) {
        initMaxScreenId(src);
        src.forEach((screenInfo, cells) -> {
            ArrayList<LayoutItemInfo> toNewList = new ArrayList<>();
            LayoutItemInfo[][] cellXY = processCurScreen(spanX, spanY, countX, countY, screenInfo.screenId, cells, toNewList);
            dst.put(screenInfo, cellXY);
            // The index is set after the screen's own grid and before its overflow screens, so
            // screens A and B, where A overflows into one new screen, get orders A 0, new 1, B 2.
            mIndex += 1;
            screenInfo.index = mIndex;
            // Runs after dst.put so that, in the LinkedHashMap LayoutDataProcessor passes, new
            // screens follow their source screen in iteration order.
            processNewScreen(spanX, spanY, dst, toNewList);
        });
    }

    private void initMaxScreenId(Map<LayoutScreenInfo, LayoutItemInfo[][]> data) {
        data.forEach((screenInfo, cells) -> {
            mMaxScreenId = Math.max(mMaxScreenId, screenInfo.screenId);
        });
    }

    private LayoutItemInfo[][] processCurScreen(int spanX, int spanY, int countX, int countY,
                                                long screenId, LayoutItemInfo[][] cells, ArrayList<LayoutItemInfo> cellList) {
        // The old grid is countX by countY and the new one is spanX by spanY; items crossing the
        // new edge count as occupied and are deferred.
        LayoutItemInfo[][] cellXY = new LayoutItemInfo[spanX][spanY];
        for (int j = 0; j < countY; j++) {
            for (int i = 0; i < countX; i++) {
                LayoutItemInfo info = cells[i][j];
                if (info == null) {
                    continue;
                }
                if (info.cellX == i && info.cellY == j) {
                    if (isCellOccupied(cellXY, spanX, spanY, i, j, info.spanX, info.spanY)) {
                        cellList.add(info);
                        continue;
                    }
                    Pair<Integer, Integer> newPair = new Pair<>(i, j);
                    // Items that keep their origin also keep their own screenId.
                    addInfoToDst(cellXY, info, newPair, info.screenId);
                }
            }
        }

        // Leftovers are first packed into free cells of this screen; the rest go to new screens.
        if (!cellList.isEmpty()) {
            changeItemPosInCurScreen(spanX, spanY, screenId, cellXY, cellList);
        }

        return cellXY;
    }

    /**
     * Takes the deferred items in order and stamps each with this screen's id. It stops at the
     * first item that finds no slot and puts it back at the head, so that item and all after it go
     * to new screens even if a later, smaller one would fit.
     */
    private void changeItemPosInCurScreen(int spanX, int spanY, long screenId, LayoutItemInfo[][] cellXY, ArrayList<LayoutItemInfo> cellList) {

        while (!cellList.isEmpty()) {
            LayoutItemInfo info = cellList.remove(0);
            Pair<Integer, Integer> curCellPair = findValidatePos(cellXY, info, spanX, spanY);
            if (curCellPair != null) {
                addInfoToDst(cellXY, info, curCellPair, screenId);
            } else {
                cellList.add(0, info);
                break;
            }
        }
    }

    private void processNewScreen(int spanX, int spanY, Map<LayoutScreenInfo, LayoutItemInfo[][]> dst, ArrayList<LayoutItemInfo> toNewList) {
        if (toNewList == null || toNewList.isEmpty()) {
            return;
        }

        // The grid is created only when an item arrives, so no empty new screen is ever saved.
        LayoutItemInfo[][] cellXY = null;
        while (!toNewList.isEmpty()) {
            LayoutItemInfo info = toNewList.remove(0);

            if (cellXY == null) {
                cellXY = new LayoutItemInfo[spanX][spanY];
                mMaxScreenId += 1;
                mIndex += 1;
            }

            Pair<Integer, Integer> newCellXYPair = findValidatePos(cellXY, info, spanX, spanY);
            if (newCellXYPair != null) {
                addInfoToDst(cellXY, info, newCellXYPair, mMaxScreenId);
            } else {
                // The current new screen has no room for this item, so it is saved as is and an
                // empty grid with the next id and index is started.
                saveNewScreenInfo(dst, cellXY);
                cellXY = new LayoutItemInfo[spanX][spanY];
                mMaxScreenId += 1;
                mIndex += 1;
                newCellXYPair = findValidatePos(cellXY, info, spanX, spanY);
                if (newCellXYPair != null) {
                    addInfoToDst(cellXY, info, newCellXYPair, mMaxScreenId);
                } else {
                    // Reached only if the item is larger than an empty grid; it is then placed on
                    // no grid.
                    Log.e(TAG, "change pos handler error");
                }

            }
        }

        saveNewScreenInfo(dst, cellXY);
    }

    /**
     * Scans rows top to bottom and cells left to right, and returns the first origin where the
     * whole item fits, or null.
     */
    private Pair<Integer, Integer> findValidatePos(LayoutItemInfo[][] cellXY, LayoutItemInfo info, int spanX, int spanY) {
        for (int j = 0; j < spanY; j++) {
            for (int i = 0; i < spanX; i++) {
                if (!isCellOccupied(cellXY, spanX, spanY, i, j, info.spanX, info.spanY)) {
                    return new Pair<>(i, j);
                }
            }
        }
        return null;
    }

    /**
     * Cells outside the spanX by spanY grid count as occupied, so an item crossing the edge is
     * rejected like one that overlaps.
     */
    public boolean isCellOccupied(LayoutItemInfo[][] cellXY, int spanX, int spanY, int cellX, int cellY, int curItemSpanX, int curItemSpanY) {
        for (int x = 0; x < curItemSpanX; x++) {
            if (cellX + x >= spanX || cellX + x < 0) {
                return true;
            }

            for (int y = 0; y < curItemSpanY; y++) {
                if (cellY + y >= spanY || cellY + y < 0) {
                    return true;
                }
                LayoutItemInfo item = cellXY[cellX + x][cellY + y];
                if (item != null) {
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Every cell of the rectangle holds the same item reference, which later steps rely on to
     * recognise one item.
     */
    private void addInfoToDst(LayoutItemInfo[][] cellXY, LayoutItemInfo info, Pair<Integer, Integer> pair, long screenId) {
        for (int x = pair.first + info.spanX - 1; x >= pair.first; x--) {
            for (int y = pair.second + info.spanY - 1; y >= pair.second; y--) {
                cellXY[x][y] = info;
            }
        }
        info.cellX = pair.first;
        info.cellY = pair.second;
        info.screenId = screenId;
    }

    private void saveNewScreenInfo(Map<LayoutScreenInfo, LayoutItemInfo[][]> dst, LayoutItemInfo[][] cellXY) {
        // Reads the current counters, so it must come after the increments made when the grid was
        // started.
        LayoutScreenInfo newScreen = new LayoutScreenInfo(mMaxScreenId, mIndex, null);
        newScreen.isNewScreen = true;
        dst.put(newScreen, cellXY);
    }
}
