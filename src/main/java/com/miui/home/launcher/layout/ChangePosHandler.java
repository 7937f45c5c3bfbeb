/*
 * Copies each source screen into a grid of the destination size and keeps every item at its old
 * cell where it fits. Items that overlap or cross the new bounds are first re-placed at the first
 * free spot on the same screen. Whatever still does not fit goes onto new screens. `mMaxScreenId`
 * starts at the largest source screen id so that new screens get higher ids, and `mIndex` numbers
 * all screens in visiting order. Neither field is reset, so a second `processData` call on the
 * same instance continues both counts.
 */
package com.miui.home.launcher.layout;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Map;

public class ChangePosHandler extends LayoutDataHandler {

    // 最大屏幕ID
    private long mMaxScreenId = -1;
    private int mIndex = -1;

    @Override
    void processData(Map<LayoutScreenInfo, LayoutItemInfo[][]> dstInfoMap, Map<LayoutScreenInfo, LayoutItemInfo[][]>
            srcInfoMap, int destCellCountX, int destCellCountY, int srcCellCountX, int srcCellCountY) {
        initMaxScreenId(srcInfoMap);
        srcInfoMap.forEach((screenInfo, layoutItemInfos) -> {
            ArrayList<LayoutItemInfo> changePosList = new ArrayList<>();
            // The destination grid is stored under the same screen key as the source screen.
            LayoutItemInfo[][] processCur = processCurScreen(destCellCountX, destCellCountY, srcCellCountX, srcCellCountY, screenInfo.screenId, layoutItemInfos, changePosList);
            dstInfoMap.put(screenInfo, processCur);
            // New screens made for this screen's overflow take the next indexes. With source
            // screens A then B, where A overflows once, the indexes are A=0, new=1, B=2.
            screenInfo.index = mIndex += 1;
            processNewScreen(destCellCountX, destCellCountY, dstInfoMap, changePosList);
        });
    }

    /**
     * 初始化最大屏幕Id
     */
    private void initMaxScreenId(Map<LayoutScreenInfo, LayoutItemInfo[][]> srcInfoMap) {
        srcInfoMap.forEach((screenInfo, layoutItemInfos) -> {
            mMaxScreenId = Math.max(mMaxScreenId, screenInfo.screenId);
        });
    }

    private LayoutItemInfo[][] processCurScreen(int destCellCountX, int destCellCountY, int srcCellCountX, int srcCellCountY, long screenId, LayoutItemInfo[][] srcCellInfo, ArrayList<LayoutItemInfo> changePosList) {
        LayoutItemInfo[][] destinfos = new LayoutItemInfo[destCellCountX][destCellCountY];
        for (int y = 0; y < srcCellCountY; y++) {
            for (int x = 0; x < srcCellCountX; x++) {
                LayoutItemInfo info = srcCellInfo[x][y];
                // A multi-cell item appears in every cell it covers, so only its anchor cell is
                // handled. This keeps each item to one pass.
                if (info == null || info.cellX != x || info.cellY != y) {
                    continue;
                }
                // For example, a 2x1 item at x=3 on a 4-column destination reaches x=4, counts as
                // occupied, and is queued to move.
                if (isCellOccupied(destinfos, destCellCountX, destCellCountY, x, y, info.spanX, info.spanY)) {
                    changePosList.add(info);
                } else {
                    addInfoToDst(destinfos, info, new Pair<>(x, y), info.screenId);
                }
            }
        }
        // 先在本页内重新安放被遮挡的item
        if (!changePosList.isEmpty()) {
            changeItemPosInCurScreen(destCellCountX, destCellCountY, screenId, destinfos, changePosList);
        }
        return destinfos;
    }

    /**
     * 当前页面有遮挡的item位置调整
     */
    private void changeItemPosInCurScreen(int destCellCountX, int destCellCountY, long screenId, LayoutItemInfo[][] destInfo, ArrayList<LayoutItemInfo> changePosList) {
        // Items are tried in the order they were queued.
        while (!changePosList.isEmpty()) {
            LayoutItemInfo poll = changePosList.remove(0);
            Pair<Integer, Integer> validatePos = findValidatePos(destInfo, poll, destCellCountX, destCellCountY);
            if (validatePos == null) {
                // The loop stops at the first item that finds no room. That item and every later
                // one go to new screens, even smaller later items that might still fit here.
                changePosList.add(0, poll);
                break;
            }
            addInfoToDst(destInfo, poll, validatePos, screenId);
        }
    }

    /**
     * 当前页面放不下的item需要新增页面进行放置
     */
    private void processNewScreen(int destCellCountX, int destCellCountY, Map<LayoutScreenInfo, LayoutItemInfo[][]> dstInfoMap, ArrayList<LayoutItemInfo> changePosList) {
        if (changePosList == null || changePosList.isEmpty()) {
            return;
        }
        LayoutItemInfo[][] newLayoutItemInfos = null;
        while (!changePosList.isEmpty()) {
            LayoutItemInfo poll = changePosList.remove(0);
            // The first new screen is created only when there is overflow, and it takes the id one
            // above the current maximum.
            if (newLayoutItemInfos == null) {
                newLayoutItemInfos = new LayoutItemInfo[destCellCountX][destCellCountY];
                mMaxScreenId += 1;
                mIndex += 1;
            }
            Pair<Integer, Integer> validatePos = findValidatePos(newLayoutItemInfos, poll, destCellCountX, destCellCountY);
            if (validatePos != null) {
                addInfoToDst(newLayoutItemInfos, poll, validatePos, mMaxScreenId);
            } else {
                // The full screen is saved before the counters are bumped, because
                // `saveNewScreenInfo` reads the current `mMaxScreenId` and `mIndex`.
                saveNewScreenInfo(dstInfoMap, newLayoutItemInfos);
                newLayoutItemInfos = new LayoutItemInfo[destCellCountX][destCellCountY];
                mMaxScreenId += 1;
                mIndex += 1;
                Pair<Integer, Integer> newScreenPos = findValidatePos(newLayoutItemInfos, poll, destCellCountX, destCellCountY);
                if (newScreenPos != null) {
                    addInfoToDst(newLayoutItemInfos, poll, newScreenPos, mMaxScreenId);
                } else {
                    Log.e(TAG, "change pos handler error");
                }
            }
        }
        // Saves the last new screen, which the loop leaves unsaved.
        saveNewScreenInfo(dstInfoMap, newLayoutItemInfos);
    }

    /**
     * Scans row by row, left to right, and returns the first top-left cell where the whole span
     * fits. A 2x2 item on an empty 4x4 grid gets (0,0).
     */
    private Pair<Integer, Integer> findValidatePos(LayoutItemInfo[][] destinfos, LayoutItemInfo poll, int cellCountX, int cellCountY) {
        for (int y = 0; y < cellCountY; y++) {
            for (int x = 0; x < cellCountX; x++) {
                if (!isCellOccupied(destinfos, cellCountX, cellCountY, x, y, poll.spanX, poll.spanY)) {
                    return new Pair<>(x, y);
                }
            }
        }
        return null;
    }

    /**
     * Cells outside the grid count as occupied, so a span that crosses the edge is never accepted.
     */
    public boolean isCellOccupied(LayoutItemInfo[][] destinfos, int destCellCountX, int destCellCountY, int cellX, int cellY, int spanX, int spanY) {
        for (int dx = 0; dx < spanX; dx++) {
            int x = cellX + dx;
            if (x >= destCellCountX || x < 0) {
                return true;
            }
            for (int dy = 0; dy < spanY; dy++) {
                int y = cellY + dy;
                if (y >= destCellCountY || y < 0) {
                    return true;
                }
                if (destinfos[x][y] != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes the same info into every covered cell and changes the info's own cellX, cellY and
     * screenId, which the source map also holds.
     */
    private void addInfoToDst(LayoutItemInfo[][] destinfos, LayoutItemInfo info, Pair<Integer, Integer> validatePos, long screenId) {
        for (int x = (validatePos.first + info.spanX) - 1; x >= validatePos.first; x--) {
            for (int y = (validatePos.second + info.spanY) - 1; y >= validatePos.second; y--) {
                destinfos[x][y] = info;
            }
        }
        info.cellX = validatePos.first;
        info.cellY = validatePos.second;
        info.screenId = screenId;
    }

    private void saveNewScreenInfo(Map<LayoutScreenInfo, LayoutItemInfo[][]> dstInfoMap, LayoutItemInfo[][] newLayoutItemInfos) {
        // The new screen takes the current counters, gets null as its third argument, and is
        // marked as a new screen.
        LayoutScreenInfo newScreenInfo = new LayoutScreenInfo(mMaxScreenId, mIndex, null);
        newScreenInfo.isNewScreen = true;
        dstInfoMap.put(newScreenInfo, newLayoutItemInfos);
    }
}
