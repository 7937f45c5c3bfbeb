/*
 * Repacks the items of each launcher screen onto a grid of the given size, clamping them to a few
 * pad shapes and laying them out largest-first. Each screen's items are copied, resized, sorted by
 * width then height, and placed at the first free aligned cell in row-major order. Items that fit
 * nowhere move to an extra screen past the highest existing id, and the main loop later processes
 * that screen the same way. All per-call state lives in fields reset by instantiateVariable, so
 * concurrent calls on one instance would overwrite each other.
 */
package com.miui.home.launcher.compat;

import android.util.Log;
import android.util.Pair;

import com.miui.home.launcher.bean.RearrangementInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class LayoutRearrangementPad implements LayoutRearrangement {
    /**
     * Orders wider items first and, among equal widths, taller items first, so that big items
     * claim space before small ones; for example 2x1, 4x2, 1x1, 2x2 sort to 4x2, 2x2, 2x1, 1x1.
     */
    private Comparator<RearrangementInfo> mInfoSizeComparator = new Comparator<RearrangementInfo>() {
        @Override
        public int compare(RearrangementInfo firstInfo, RearrangementInfo secondInfo) {
            if (firstInfo.spanX > secondInfo.spanX) {
                return -1;
            }
            if (firstInfo.spanX < secondInfo.spanX) {
                return 1;
            }

            if (firstInfo.spanY > secondInfo.spanY) {
                return -1;
            }
            if (firstInfo.spanY < secondInfo.spanY) {
                return 1;
            }
            return 0;
        }
    };
    /**
     * One occupancy grid per screen id, indexed [row][column]; a multi-cell item's reference fills
     * every cell it covers.
     */
    private HashMap<Integer, RearrangementInfo[][]> mAllScreenOccupiedCells;
    private HashMap<Integer, ArrayList<RearrangementInfo>> mAllScreenInfos;
    /**
     * Highest screen id in the input; ids above it, up to mEndScreenNum, are screens created for
     * overflow.
     */
    private int mStartScreenNum;
    private int mEndScreenNum;
    private int mHCells;
    private int mVCells;


    @Override
    public HashMap<Integer, ArrayList<RearrangementInfo>> rearrangementLayouteWhenOta(
            HashMap<Integer, ArrayList<RearrangementInfo>> allScreenInfos, int cellCountX, int cellCountY) {
        // Resets all per-call state; with an empty input map nothing is queued and an empty map is
        // returned.
        instantiateVariable(allScreenInfos, cellCountX, cellCountY);

        // Screens appended by addOtherScreen while this loop runs go into mAllScreenInfos; the
        // loop queues them as later ids so they are processed too.
        ArrayList<Integer> screenIds = new ArrayList<>(mAllScreenInfos.keySet());
        // Appended ids go to the end of the list, so every original screen is processed before any
        // overflow screen, and an overflow screen can itself spill onto a newer one.
        for (int i = 0; i < screenIds.size(); i++) {
            int screenID = screenIds.get(i);
            ArrayList<RearrangementInfo> curScreenInfos = mAllScreenInfos.get(screenID);
            RearrangementInfo[][] curScreenOccupied = mAllScreenOccupiedCells.get(screenID);

            curScreenInfos = rearrangementEveryScreen(curScreenOccupied, curScreenInfos);
            // The screen's list is replaced by the items actually placed on it, in grid order;
            // items that overflowed now sit in another screen's list.
            mAllScreenInfos.put(screenID, curScreenInfos);
            for (int newId = mStartScreenNum + 1; newId <= mEndScreenNum; newId++) {
                if (!screenIds.contains(newId)) {
                    screenIds.add(newId);
                }
            }
        }

        return mAllScreenInfos;
    }

    /**
     * Works on a copy because place() empties the list it is given; the returned list holds only
     * the items that fit.
     */
    private ArrayList<RearrangementInfo> rearrangementEveryScreen(
            RearrangementInfo[][] curScreenOccupied, ArrayList<RearrangementInfo> curScreenInfos) {
        ArrayList<RearrangementInfo> tempList = new ArrayList<>(curScreenInfos);

        // Spans must be clamped before sorting and placing, since both depend on them; this
        // changes the shared info objects, and clamping again later is harmless because clamped
        // spans map to themselves.
        checkInfoSize(tempList);

        tempList.sort(mInfoSizeComparator);

        place(curScreenOccupied, tempList);

        return createTargetList(curScreenOccupied);
    }

    /**
     * Scans row by row, so each item is listed once, at its top-left cell; for example a 2x2 at
     * (0,0) comes before a 1x1 at (2,0).
     */
    private ArrayList<RearrangementInfo> createTargetList(RearrangementInfo[][] curScreenOccupied) {
        ArrayList<RearrangementInfo> targetList = new ArrayList<>();

        for (int y = 0; y < mVCells; y++) {
            for (int x = 0; x < mHCells; x++) {
                RearrangementInfo data = curScreenOccupied[y][x];
                if (data == null) {
                    continue;
                }
                if (!targetList.contains(data)) {
                    targetList.add(data);
                }
            }
        }
        return targetList;
    }

    /**
     * Takes items in sorted order; each one either gets cellX and cellY and marks its cells, or is
     * handed to another screen, so the list always ends empty.
     */
    private void place(RearrangementInfo[][] curScreenOccupied, ArrayList<RearrangementInfo> tempList) {
        while (!tempList.isEmpty()) {
            RearrangementInfo info = tempList.remove(0);
            Pair<Integer, Integer> xy = getEmptyXY(curScreenOccupied, info);
            if (xy == null) {
                addOtherScreen(info);
            } else {
                info.cellX = xy.first;
                info.cellY = xy.second;

                addInfoToCellOccupied(curScreenOccupied, info, xy.first, xy.second);
            }
            printOccupied(curScreenOccupied);
        }
    }

    /**
     * A new screen is created when no overflow screen exists yet or when the item already belongs
     * to the newest one; otherwise the item joins the newest overflow screen. With ids 0..2, the
     * first overflow creates screen 3, later overflow from screens 0..2 also goes to 3, and
     * overflow while processing screen 3 creates screen 4.
     */
    private void addOtherScreen(RearrangementInfo info) {
        boolean needCreatePage = (mStartScreenNum == mEndScreenNum || info.screenId == mEndScreenNum);
        if (needCreatePage) {
            addScreenData(++mEndScreenNum, null);
        }
        info.screenId = mEndScreenNum;
        mAllScreenInfos.get(info.screenId).add(info);
    }

    /**
     * The outer loop walks the item's rows and the inner loop its columns; the position must come
     * from getEmptyXY so the rectangle stays inside the grid.
     */
    private void addInfoToCellOccupied(RearrangementInfo[][] occupied, RearrangementInfo info, int cellX, int cellY) {
        for (int x = 0; x < info.spanY; x++) {
            for (int y = 0; y < info.spanX; y++) {
                occupied[cellY + x][cellX + y] = info;
            }
        }
    }

    private void printOccupied(RearrangementInfo[][] occupied) {
    }

    /**
     * Returns the first fitting position in row-major order, or null when none exists; the loop
     * bounds keep the whole span inside the grid, so an item larger than the grid gets null at
     * once.
     */
    private Pair<Integer, Integer> getEmptyXY(RearrangementInfo[][] occupied, RearrangementInfo info) {
        for (int y = 0; y <= mVCells - info.spanY; y++) {
            for (int x = 0; x <= mHCells - info.spanX; x++) {
                if (isAvailableXY(x, y, info.spanX, info.spanY) && !isOccupied(occupied, info, x, y)) {
                    return new Pair<>(x, y);
                }
            }
        }
        return null;
    }

    private boolean isOccupied(RearrangementInfo[][] occupied, RearrangementInfo info, int x, int y) {
        for (int dy = 0; dy < info.spanY; dy++) {
            for (int dx = 0; dx < info.spanX; dx++) {
                if (occupied[dy + y][dx + x] != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private void checkInfoSize(ArrayList<RearrangementInfo> tempList) {
        for (int i = 0; i < tempList.size(); i++) {
            RearrangementInfo info = tempList.get(i);
            resetSize(info);
        }
    }

    /**
     * Height is capped at 2; widths above 3 become 2 for one-row items and 4 otherwise, and width
     * 3 becomes 2. For example 4x1 becomes 2x1, 5x3 becomes 4x2, and 3x3 becomes 2x2.
     */
    private void resetSize(RearrangementInfo info) {
        Log.d("LayoutRearrangementDataTransform ", "original info: " + info);

        if (info.spanY > 2) { // height is limited to 2 cells
            info.spanY = 2;
        }

        if (info.spanX > 3 && info.spanY == 1) {  // 4x1 -> 2*1
            info.spanX = 2;
        } else if (info.spanX > 3) { // 4x2 -> 4*2
            info.spanX = 4;
        } else if (info.spanX == 3) {
            info.spanX = 2;
        }

        Log.d("LayoutRearrangementDataTransform ", "final info: " + info);
    }

    /**
     * Multi-column items start on even columns, multi-row items on even rows, and width-4 items
     * only at column 0 in row 0 or row 2; for example a 2x1 may sit at (2,3) but not at (1,3).
     */
    private boolean isAvailableXY(int x, int y, int spanX, int spanY) {
         if (spanX > 1 && x % 2 != 0) {
            return false;
        }
        if (spanY > 1 && y % 2 != 0) {
            return false;
        }

        if (spanX == 4 && x != 0) { // 4 can only be at first column
            return false;
        }
        if (spanX == 4 && !(y == 0 || y == 2)) { // 4 can only be at row 0 or row 2
            return false;
        }
        return true;
    }
    /**
     * Copies each screen's list into fresh maps with an empty grid per screen, and records the
     * largest id as both start and end.
     */
    private void instantiateVariable(HashMap<Integer, ArrayList<RearrangementInfo>> appsData, int gridWidth,
            int gridHeight) {
        this.mHCells = gridWidth;
        this.mVCells = gridHeight;
        mAllScreenOccupiedCells = new HashMap<>();
        mAllScreenInfos = new HashMap<>();
        int largestScreenId = -1;
        for (int screenId : appsData.keySet()) {
            ArrayList<RearrangementInfo> tempList = appsData.get(screenId);

            Log.d("LayoutRearrangementDataTransform ", "ID." + screenId + ", srcInfo: " + tempList);
            addScreenData(screenId, new ArrayList<>(tempList));

            largestScreenId = Math.max(largestScreenId, screenId);
        }

        mStartScreenNum = largestScreenId;
        mEndScreenNum = largestScreenId;
    }

    /**
     * Creates an empty [row][column] grid for the screen and stores its list, using a new empty
     * list when null is passed; an existing entry for the same id is replaced.
     */
    private void addScreenData(int screenId, ArrayList<RearrangementInfo> targetList) {
        mAllScreenOccupiedCells.put(screenId, new RearrangementInfo[mVCells][mHCells]);
        if (targetList == null) {
            targetList = new ArrayList<>();
        }
        mAllScreenInfos.put(screenId, targetList);
    }
}
