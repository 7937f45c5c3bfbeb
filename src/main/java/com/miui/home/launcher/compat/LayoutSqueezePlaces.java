/*
 * Computes how existing launcher grid items move aside so that a dragged item, or a group of
 * dragged items, fits at a target cell. Each public entry point first copies the source occupancy
 * grid, indexed [x][y], into the destination grid, then edits only the destination grid and the
 * SqueezeInfo coordinates, and returns whether a layout was found. Single-cell drags compact 1x1
 * items along the row-major cell order, while span drags push blocking items step by step in
 * preferred directions or move them to the nearest vacant area. InfoConfiguration snapshots item
 * coordinates first so a failed attempt can put them back.
 */
package com.miui.home.launcher.compat;

import android.graphics.Rect;
import android.util.Pair;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.bean.DragAffectedArea;
import com.miui.home.launcher.bean.SqueezeInfo;
import com.miui.home.launcher.bean.SqueezeParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.function.Predicate;

/**
 * All fields are rewritten by init at the start of each entry point, so grid state from one
 * squeeze call does not carry into the next.
 */
public class LayoutSqueezePlaces implements LayoutSqueezeRule {

    /**
     * Grid as given by the caller. It is read here, and also used to restore the destination grid
     * after a failed push direction.
     */
    private SqueezeInfo[][] mSrcOccupied;
    /**
     * Working grid that all moves are written to. A cell holds the item covering it or
     * SqueezeInfo.SPACE, and a multi-cell item appears in every cell it covers.
     */
    private SqueezeInfo[][] mDstOccupied;
    /**
     * Scratch buffer for cell conversions shared by several methods. findNearestVacantArea also
     * writes candidate points here, so a result read from it must be used before the next
     * conversion.
     */
    private int[] mCellXY = new int[2];
    /**
     * Second scratch buffer. findNearestVacantArea returns it as its result, so the returned array
     * is overwritten by the next search.
     */
    private int[] mTmpXY = new int[2];
    /**
     * Grid width in columns, taken from the first array dimension. mVCells is the height and
     * mTotalCells their product, the count of row-major indices 0 to mTotalCells-1.
     */
    private int mHCells = 0;
    private int mVCells = 0;
    private int mTotalCells = 0;

    /**
     * Kept so the single-grid entry points can rerun squeezeFromMultipleDrag with the same
     * parameters.
     */
    private SqueezeParameter mSqueezeParameter;

    @Override
    public boolean squeezeFromSingleDrag(SqueezeParameter param, SqueezeInfo[][] srcOccupied, SqueezeInfo[][] dstOccupied) {
        init(srcOccupied, dstOccupied, param);
        if (param.isSpanMove) {
            if (param.isMoveInScreen) {
                return squeezeWithMultipleGridForInnerScreen(param.targetCellX, param.targetCellY, param.originalCellX, param.originalCellY, param.spanX, param.spanY, param.stayType);
            } else {
                return squeezeWithMultipleGridForOuterScreen(param.targetCellX, param.targetCellY, param.spanX, param.spanY);
            }
        } else {
            if (param.isMoveInScreen) {
                return squeezeWithSingleGridForInnerScreen(param.targetCellX, param.targetCellY, param.originalCellX, param.originalCellY, param.stayType);
            } else {
                return squeezeWithSingleGridForOuterScreen(param.targetCellX, param.targetCellY, param.stayType);
            }
        }
    }

    @Override
    public boolean squeezeFromMultipleDrag(SqueezeParameter param, SqueezeInfo[][] srcOccupied, SqueezeInfo[][] dstOccupied) {
        init(srcOccupied, dstOccupied, param);
        if (param.stayType == 2) {
            return squeezeWithMultipleGridForOuterScreen(param.targetCellX, param.targetCellY, 1, 1);
        }

        boolean changed = false;
        boolean isRight = param.stayType == 1;
        int numCellsToFind = param.draggingNum;
        int targetIndex = cellToPositionIndexIgnoreRTL(param.targetCellX, param.targetCellY);
        int emptyCellStartIndexLeft = isRight ? (targetIndex - 1) : (targetIndex);
        int emptyCellStartIndexRight = isRight ? (targetIndex) : (targetIndex + 1);
        int emptyCellEndIndexLeft = 0;
        int emptyCellCountLeft = 0;
        int emptyCellEndIndexRight = 0;
        int emptyCellCountRight = 0;
        if (isRight) {
            // In no-vacant mode, any free cell before the target, checked with the RTL-aware
            // mapping, skips the right-hand search, so only the left side can supply cells.
            if (param.isNoVacantMode && hasEmptyCellBeforeTargetIndex(targetIndex)) {
                emptyCellEndIndexRight = 0;
                emptyCellCountRight = 0;
            } else {
                Pair<Integer, Integer> indexAndCount = searchRight(emptyCellStartIndexRight, numCellsToFind);
                emptyCellEndIndexRight = indexAndCount.first;
                emptyCellCountRight = indexAndCount.second;
            }
            if (emptyCellCountRight < numCellsToFind && emptyCellStartIndexLeft >= 0) {
                Pair<Integer, Integer> indexAndCount = searchLeft(emptyCellStartIndexLeft, numCellsToFind);
                emptyCellEndIndexLeft = indexAndCount.first;
                emptyCellCountLeft = indexAndCount.second;
            }
        } else {
            Pair<Integer, Integer> indexAndCount = searchLeft(emptyCellStartIndexLeft, numCellsToFind);
            emptyCellEndIndexLeft = indexAndCount.first;
            emptyCellCountLeft = indexAndCount.second;
            // This search starts from targetIndex itself, while squeezePosition below still
            // compacts from emptyCellStartIndexRight.
            if (emptyCellCountLeft < numCellsToFind && emptyCellStartIndexRight <= mTotalCells) {
                indexAndCount = searchRight(targetIndex, numCellsToFind);
                emptyCellEndIndexRight = indexAndCount.first;
                emptyCellCountRight = indexAndCount.second;
            }
        }

        // Move elements on the right.
        if (emptyCellCountRight > 0) {
            changed = squeezePosition(emptyCellEndIndexRight, false, emptyCellStartIndexRight);
        }
        // Move elements on the left.
        if (emptyCellCountLeft > 0) {
            // changed is placed after the call so the left compaction still runs when the right
            // side has already changed the grid.
            changed = squeezePosition(emptyCellEndIndexLeft, true, emptyCellStartIndexLeft) || changed;
        }
        return changed;
    }

    /**
     * Tries to clear the drop rectangle by pushing the overlapping items out in the four
     * directions, in stayType order, and falls back to moving those items as one block.
     * affectedArea is the drop rectangle and effectedArea the bounding box of the items
     * overlapping it. Between directions the destination grid is recopied from the source grid. If
     * everything fails, item coordinates are restored from the snapshot taken at the start.
     */
    public boolean squeezeWithMultipleGridForInnerScreen(int moveCellX, int moveCellY, int firstCellX, int firstCellY, int spanX, int spanY, int stayType) {
        InfoConfiguration currentConfig = new InfoConfiguration();
        saveCurrentConfiguration(currentConfig);
        DragAffectedArea affectedArea = new DragAffectedArea(moveCellX, moveCellY, spanX, spanY, mDstOccupied);
        DragAffectedArea effectedArea = getEffectedArea(affectedArea);
        int[] directions = getPushDirections(stayType);
        for (int i = 0; i < directions.length; i++) {
            int direction = directions[i];
            if (pushItemsInDistance(affectedArea, effectedArea, direction)) {
                return true;
            } else {
                copyOccupiedCells(mSrcOccupied, mDstOccupied);
            }
        }
        if (moveEffectedArea(effectedArea, affectedArea)) {
            return true;
        }
        currentConfig.resetInfoConfig();
        return false;
    }

    /**
     * Clears a spanX by spanY rectangle at the touched cell, as for an item arriving from another
     * screen. It fails early on a negative cell, or when the whole grid has fewer free cells than
     * the rectangle needs. Each item in the rectangle is pushed out right, bottom, left, then up.
     * An item that cannot be pushed is lifted off the grid and later placed at the vacant area
     * nearest its old position, widest first. Any failed placement restores every coordinate and
     * returns false.
     */
    public boolean squeezeWithMultipleGridForOuterScreen(int touchedCellX, int touchedCellY, int spanX, int spanY) {
        if (touchedCellX < 0 || touchedCellY < 0 || !checkEmptyAreaSize(touchedCellX, touchedCellY, spanX, spanY)) {
            return false;
        }
        Rect squeezeRect = new Rect(touchedCellX, touchedCellY, touchedCellX + spanX, touchedCellY + spanY);
        InfoConfiguration currentConfig = new InfoConfiguration();
        saveCurrentConfiguration(currentConfig);
        ArrayList<SqueezeInfo> needToReLayoutList = new ArrayList<>();
        for (int y = touchedCellY; y < touchedCellY + spanY; y++) {
            for (int x = touchedCellX; x < touchedCellX + spanX; x++) {
                SqueezeInfo item = mDstOccupied[x][y];
                if (item == SqueezeInfo.SPACE) {
                    continue;
                }
                // try right, bottom, left, up
                if (pushView(item, squeezeRect, 2)) {
                    continue;
                }
                if (pushView(item, squeezeRect, 3)) {
                    continue;
                }
                if (pushView(item, squeezeRect, 0)) {
                    continue;
                }
                if (pushView(item, squeezeRect, 1)) {
                    continue;
                }
                needToReLayoutList.add(item);
                // update unoccupied space
                updateCellOccupiedMarks(item, true);
            }
        }

        // Temporary occupant of the target rectangle, so findNearestVacantAreaByCellPos cannot
        // place a queued item inside it. It is removed again at the end.
        SqueezeInfo bigItem = new SqueezeInfo(touchedCellX, touchedCellY, spanX, spanY, null, SqueezeInfo.Type.SPECIAL_WIDGET);
        updateCellOccupiedMarks(bigItem, false);
        currentConfig.comparator.whichDirection = InfoConfiguration.SortType.SPAN_X;
        Collections.sort(needToReLayoutList, currentConfig.comparator);
        if (needToReLayoutList.size() > 0) {
            for (SqueezeInfo item : needToReLayoutList) {
                int[] pos = findNearestVacantAreaByCellPos(item.cellX, item.cellY, item.spanX, item.spanY);
                if (pos == null) {
                    currentConfig.resetInfoConfig();
                    return false;
                } else {
                    // The old cells were already freed above, and the identity check in
                    // updateCellOccupiedMarks makes freeing them again harmless before the item is
                    // written at its new position.
                    updateCellOccupiedMarks(item, true);
                    item.cellX = pos[0];
                    item.cellY = pos[1];
                    updateCellOccupiedMarks(item, false);
                }
            }
        }
        // Leaves the rectangle empty for the dragged item. The result is carried only by the
        // destination grid and the SqueezeInfo coordinates.
        updateCellOccupiedMarks(bigItem, true);
        return true;
    }

    /**
     * Both single-grid variants ignore their arguments and rerun squeezeFromMultipleDrag with the
     * stored parameter. That call runs init again and so recopies the source grid into the
     * destination grid.
     */
    public boolean squeezeWithSingleGridForInnerScreen(int moveCellX, int moveCellY, int firstCellX, int firstCellY, int stayType) {
        return squeezeFromMultipleDrag(mSqueezeParameter, mSrcOccupied, mDstOccupied);
    }

    public boolean squeezeWithSingleGridForOuterScreen(int touchedCellX, int touchedCellY, int stayType) {
        return squeezeFromMultipleDrag(mSqueezeParameter, mSrcOccupied, mDstOccupied);
    }

    /**
     * Returns the bounding box of all items that cover any cell of affectedArea; if none do, every
     * field stays -1. Moving the left or top edge grows the span by the same amount, so the far
     * edge stays put. Example: items at (2,1) 1x1 and (1,2) 2x1 first give (2,1,1,1). The second
     * item moves the left edge to 1, widening spanX to 2, and raises spanY to 2, yielding (1,1)
     * 2x2.
     */
    private DragAffectedArea getEffectedArea(DragAffectedArea affectedArea) {
        DragAffectedArea dragAffectedArea = new DragAffectedArea(-1, -1, -1, -1, mDstOccupied);
        affectedArea.iterateAllViewsInArea(info -> {
            if (info != SqueezeInfo.SPACE) {
                if (dragAffectedArea.mCellX == -1 || dragAffectedArea.mCellX > info.cellX) {
                    if (dragAffectedArea.mCellX != -1) {
                        dragAffectedArea.mSpanX += dragAffectedArea.mCellX - info.cellX;
                    }
                    dragAffectedArea.mCellX = info.cellX;
                }
                if (dragAffectedArea.mCellY == -1 || dragAffectedArea.mCellY > info.cellY) {
                    if (dragAffectedArea.mCellY != -1) {
                        dragAffectedArea.mSpanY += dragAffectedArea.mCellY - info.cellY;
                    }
                    dragAffectedArea.mCellY = info.cellY;
                }
                if (dragAffectedArea.mSpanX == -1 || dragAffectedArea.mSpanX < (info.cellX + info.spanX - dragAffectedArea.mCellX)) {
                    dragAffectedArea.mSpanX = info.cellX + info.spanX - dragAffectedArea.mCellX;
                }
                if (dragAffectedArea.mSpanY == -1 || dragAffectedArea.mSpanY < (info.cellY + info.spanY - dragAffectedArea.mCellY)) {
                    dragAffectedArea.mSpanY = info.cellY + info.spanY - dragAffectedArea.mCellY;
                }
            }
        });
        return dragAffectedArea;
    }

    /**
     * Order in which pushing is tried for the given stay type.
     * Directions: 0 left, 1 up, 2 right, 3 bottom.
     */
    private int[] getPushDirections(int stayType) {
        // Only stay types 6 to 9 are handled. Any other value throws, so the inner-screen span
        // path must be given one of them.
        switch (stayType) {
            case 6:
                return new int[] {3, 1, 0, 2};
            case 7:
                return new int[] {1, 3, 0, 2};
            case 8:
                return new int[] {2, 0, 3, 1};
            case 9:
                return new int[] {0, 2, 3, 1};
            default:
                throw new RuntimeException("not support other stay type");
        }
    }

    /**
     * Here the first argument is the drop rectangle whose items are visited, and the second is the
     * bounding box used for the distance. The same distance is applied to every item met. The
     * predicate flags an occupied cell whose item could not be pushed, and the negated iteration
     * result is reported as success.
     */
    private boolean pushItemsInDistance(DragAffectedArea expandedAffectedArea, DragAffectedArea affectedArea, int direction) {
        int distance = calculatePushDistance(affectedArea, expandedAffectedArea.getCoveringRect(), direction);
        return !expandedAffectedArea.iterateAllViewsInAreaInterruptably((Predicate<SqueezeInfo>) info -> info != SqueezeInfo.SPACE && !pushViewInDistance(info, distance, direction));
    }

    /**
     * Returns how many cells the area must move in the given direction to stop overlapping rect.
     * Right uses rect.right - x, so a box at x 1 beside a rect with right edge 4 moves 3 and
     * starts at column 4. Left uses x + spanX - rect.left, so a box at x 3 of width 2 with
     * rect.left 2 moves 3 and ends at right edge 2. Up and bottom use the same forms on y. Zero or
     * less means the area already clears that side.
     */
    private int calculatePushDistance(DragAffectedArea affectedArea, Rect rect, int direction) {
        int x = affectedArea.mCellX;
        int y = affectedArea.mCellY;
        int spanX = affectedArea.mSpanX;
        int spanY = affectedArea.mSpanY;
        return direction == 0 ? x + spanX - rect.left : (direction == 2 ? rect.right - x :
                (direction == 1 ? y + spanY - rect.top : rect.bottom - y));
    }

    /**
     * Moves info pushDistance cells, one step at a time. Each step gathers, breadth first, the
     * chain of items touching info or an already gathered item on the side it moves toward, then
     * shifts the whole chain by one cell. If any item would leave the grid, the grid snapshot and
     * every gathered item's first recorded coordinates are restored and false is returned, so a
     * failure leaves no partial move.
     */
    private boolean pushViewInDistance(SqueezeInfo info, int pushDistance, int direction) {
        if(pushDistance <= 0) {
            return false;
        }
        ArrayList<SqueezeInfo> nextRowOrCol = new ArrayList<>();
        SqueezeInfo[][] occupiedCellsSave = new SqueezeInfo[mHCells][mVCells];
        copyOccupiedCells(mDstOccupied, occupiedCellsSave);
        InfoConfiguration currentConfig = new InfoConfiguration();
        while (pushDistance > 0) {
            ArrayList<SqueezeInfo> needToPushList = new ArrayList<>();
            needToPushList.add(info);
            nextRowOrCol.clear();
            while (needToPushList.size() > 0) {
                SqueezeInfo item = needToPushList.get(0);
                needToPushList.remove(0);
                findViewsTouchEdge(item, direction, needToPushList);
                nextRowOrCol.add(item);
                // addInfo keeps only the first snapshot of an item, so resetInfoConfig returns it
                // to where it was before this push, not before the last step.
                currentConfig.addInfo(item);
            }
            pushDistance --;
            if(!shiftViews(nextRowOrCol, direction, 1)) {
                copyOccupiedCells(occupiedCellsSave, mDstOccupied);
                currentConfig.resetInfoConfig();
                return false;
            }
        }
        return true;
    }

    /**
     * Appends each distinct item in the row or column just beyond info's edge in the given
     * direction; nothing is added at the grid border. Only the pending list is checked for
     * duplicates.
     */
    private void findViewsTouchEdge(SqueezeInfo info, int direction, ArrayList<SqueezeInfo> viewsList) {
        switch (direction) {
            case 0:
                int newCellLeft = info.cellX - 1;
                if(newCellLeft < 0) {
                    break;
                }
                for (int y = info.cellY; y < info.cellY + info.spanY; y++) {
                    SqueezeInfo item = mDstOccupied[newCellLeft][y];
                    if(item != SqueezeInfo.SPACE && !viewsList.contains(item)) {
                        viewsList.add(mDstOccupied[newCellLeft][y]);
                    }
                }
                break;
            case 2:
                int newCellRight = info.cellX + info.spanX;
                if(newCellRight >= mHCells) {
                    break;
                }
                for (int y = info.cellY; y < info.cellY + info.spanY; y++) {
                    SqueezeInfo item = mDstOccupied[newCellRight][y];
                    if(item != SqueezeInfo.SPACE && !viewsList.contains(item)) {
                        viewsList.add(mDstOccupied[newCellRight][y]);
                    }
                }
                break;
            case 1:
                int newCellUp = info.cellY - 1;
                if(newCellUp < 0) {
                    break;
                }
                for (int x = info.cellX; x < info.cellX + info.spanX; x++) {
                    SqueezeInfo item = mDstOccupied[x][newCellUp];
                    if(item!= SqueezeInfo.SPACE && !viewsList.contains(item)) {
                        viewsList.add(mDstOccupied[x][newCellUp]);
                    }
                }
                break;
            case 3:
                int newCellBottom = info.cellY + info.spanY;
                if(newCellBottom >= mVCells) {
                    break;
                }
                for (int x = info.cellX; x < info.cellX + info.spanX; x++) {
                    SqueezeInfo item = mDstOccupied[x][newCellBottom];
                    if(item!= SqueezeInfo.SPACE && !viewsList.contains(item)) {
                        viewsList.add(mDstOccupied[x][newCellBottom]);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * An item's cells are freed before it moves, and freeing clears only cells still holding that
     * item. So a cell already taken by an earlier-moved item in the chain keeps that item. On an
     * out-of-bounds position the loop stops with that item moved and unmarked, and the caller does
     * the restore.
     */
    private boolean shiftViews(ArrayList<SqueezeInfo> needToPushList, int direction, int distance) {
        for (SqueezeInfo info : needToPushList) {
            updateCellOccupiedMarks(info, true);
            switch (direction) {
                case 0:
                    info.cellX -= distance;
                    break;
                case 2:
                    info.cellX += distance;
                    break;
                case 1:
                    info.cellY -= distance;
                    break;
                case 3:
                    info.cellY += distance;
                    break;
            }

            if (isItemPosInvalid(info.cellX, info.cellY, info.spanX, info.spanY)) {
                return false;
            }
            updateCellOccupiedMarks(info, false);
        }
        return true;
    }

    /**
     * Example on a 4-column grid: cellX 3 with spanX 2 reaches 5, which is more than 4, so it is
     * invalid; cellX 2 reaches 4 and fits.
     */
    boolean isItemPosInvalid(int cellX, int cellY, int spanX, int spanY) {
        return cellX < 0 || cellY < 0 || cellX + spanX > mHCells || cellY + spanY > mVCells;
    }

    /**
     * Fallback that lifts every item covering the drop rectangle off the grid. With the drop
     * rectangle temporarily marked occupied, it searches for the vacant area of the bounding box's
     * size nearest the drop origin. On success all lifted items move by the offset between that
     * spot and the box's corner, so their layout relative to each other is kept. On failure they
     * stay unmarked and the caller restores coordinates.
     */
    private boolean moveEffectedArea(DragAffectedArea effectedArea, DragAffectedArea affectedArea) {
        ArrayList<SqueezeInfo> needToMoveList = new ArrayList<>();
        affectedArea.iterateAllViewsInArea(effectedInfo -> {
            if (effectedInfo != SqueezeInfo.SPACE && !needToMoveList.contains(effectedInfo)) {
                needToMoveList.add(effectedInfo);
                updateCellOccupiedMarks(effectedInfo, true);
            }
        });

        SqueezeInfo bigItem = new SqueezeInfo(affectedArea.mCellX, affectedArea.mCellY, affectedArea.mSpanX, affectedArea.mSpanY, null, SqueezeInfo.Type.WIDGET);
        updateCellOccupiedMarks(bigItem, false);
        int[] effectedAreaNewXY = findNearestVacantAreaByCellPos(affectedArea.mCellX, affectedArea.mCellY, effectedArea.mSpanX, effectedArea.mSpanY);
        updateCellOccupiedMarks(bigItem, true);

        if (effectedAreaNewXY != null) {
            int dx = effectedAreaNewXY[0] - effectedArea.mCellX;
            int dy = effectedAreaNewXY[1] - effectedArea.mCellY;
            for (SqueezeInfo item : needToMoveList) {
                item.cellX += dx;
                item.cellY += dy;
                updateCellOccupiedMarks(item, false);
            }
            return true;
        }
        return false;
    }

    /**
     * Counts free cells across the whole grid, not around the touched cell, so it only rules out a
     * grid without enough total space. The touched coordinates are not used.
     */
    private boolean checkEmptyAreaSize(int touchedCellX, int touchedCellY, int expectedSpanX, int expectedSpanY) {
        int spaceLimit = expectedSpanX * expectedSpanY;
        int freeSpaceCount = 0;
        for (int pos = 0; pos < mHCells * mVCells; pos++) {
            positionIndexToCell(pos, mCellXY);
            if (mDstOccupied[mCellXY[0]][mCellXY[1]] == SqueezeInfo.SPACE) {
                freeSpaceCount++;
            }
        }
        return freeSpaceCount >= spaceLimit;
    }

    /**
     * Converts a row-major index to a cell, mirroring the column in RTL layouts. Example with 4
     * columns: position 5 is (1,1), or (2,1) in RTL.
     */
    protected void positionIndexToCell(int position, int[] cellXY) {
        int x;
        if (DeviceConfig.isLayoutRtl()) {
            x = mHCells - 1 - (position % mHCells);
        } else {
            x = position % mHCells;
        }
        cellXY[0] = x;
        cellXY[1] = position / mHCells;
    }

    /**
     * Pushes one item out of limitedRect in the given direction, by the distance its own bounds
     * need. A distance of zero or less counts as failure, so the caller tries the next direction.
     */
    private boolean pushView(SqueezeInfo info, Rect limitedRect, int direction) {
        int pushDistance = calculatePushDistance(new DragAffectedArea(info.cellX, info.cellY, info.spanX, info.spanY, mDstOccupied), limitedRect, direction);
        if (pushDistance <= 0) {
            return false;
        }

        return pushViewInDistance(info, pushDistance, direction);
    }

    /**
     * Row-major index without RTL mirroring, the inverse of positionIndexToCellIgnoreRTL. With 4
     * columns, (1,2) is 9.
     */
    private int cellToPositionIndexIgnoreRTL(int x, int y) {
        return x + (y * mHCells);
    }

    /**
     * Scans every index below targetIndex with the RTL-aware mapping and reports whether any of
     * those cells is free.
     */
    private boolean hasEmptyCellBeforeTargetIndex(int targetIndex) {
        for (int i = targetIndex - 1; i >= 0; i--) {
            if (isCellVacant(i)) {
                return true;
            }
        }
        return false;
    }

    private boolean isCellVacant(int position) {
        positionIndexToCell(position, mTmpXY);
        return mDstOccupied[mTmpXY[0]][mTmpXY[1]] == SqueezeInfo.SPACE;
    }


    /**
     * Returns (0,0) when the start equals mTotalCells or nothing is needed. Otherwise it returns
     * the farthest free index reached and the count found.
     */
    private Pair<Integer, Integer> searchRight(int startIndex, int numCellsToFind) {
        if (startIndex != mTotalCells && numCellsToFind > 0) {
            return findTheFarthestEmptyCell(true, startIndex, numCellsToFind);
        }
        return new Pair<>(0, 0);
    }

    /**
     * Returns (0,0) at index 0 or when nothing is needed, so a run starting at the first cell
     * finds no room on the left.
     */
    private Pair<Integer, Integer> searchLeft(int startIndex, int numCellsToFind) {
        if (numCellsToFind > 0 && startIndex != 0) {
            return findTheFarthestEmptyCell(false, startIndex, numCellsToFind);
        }
        return new Pair<>(0, 0);
    }

    /**
     * Walks from index in the given direction, counting free cells, which need not be adjacent,
     * until numCellsToFind are found or the grid ends. It returns the index of the last free cell
     * counted and the count; with no free cell both are 0. Example: walking right from 9 with free
     * cells at 11 and 14 and two needed gives (14, 2).
     */
    private Pair<Integer, Integer> findTheFarthestEmptyCell(boolean right, int index, int numCellsToFind) {
        int count = 0;
        int[] xy = mCellXY;
        int lastContinuousEmptyIndex = 0;
        while ((right && index < mTotalCells) || (!right && index >= 0)) {
            positionIndexToCellIgnoreRTL(index, xy);
            if (mDstOccupied[xy[0]][xy[1]] == SqueezeInfo.SPACE) {
                if (++count == numCellsToFind) {
                    lastContinuousEmptyIndex = index;
                    break;
                }
                lastContinuousEmptyIndex = index;
            }
            if (right) {
                index++;
            } else {
                index--;
            }
        }
        return new Pair<>(lastContinuousEmptyIndex, count);
    }

    /**
     * Moves 1x1 items between the farthest free cell and the start index toward the far end, so
     * freed cells gather next to the target; larger items stay. i walks from the far end back to
     * the start. Each 1x1 item is lifted and dropped into the first free cell found from the far
     * end, and dir is not reset, so later items land nearer the start. Example: A at 10, B at 11,
     * 12 free, end 12, start 10. B goes to 12 and A to 11, which frees 10.
     */
    private boolean squeezePosition(int emptyCellRangeEndIndex, boolean dirLeft, int emptyCellStartIndex) {
        int i = emptyCellRangeEndIndex;
        SqueezeInfo emptyInfo = SqueezeInfo.SPACE;
        int dir = 0;
        boolean changed = false;
        int[] xy = mCellXY;
        do {
            positionIndexToCellIgnoreRTL(i, xy);
            SqueezeInfo info = mDstOccupied[xy[0]][xy[1]];
            if (info != emptyInfo && info.spanX == 1 && info.spanY == 1) {
                mDstOccupied[xy[0]][xy[1]] = emptyInfo;
                do {
                    int shawdowIndex = emptyCellRangeEndIndex + (dirLeft ? dir : -dir);
                    positionIndexToCellIgnoreRTL(shawdowIndex, xy);
                    dir++;
                } while (mDstOccupied[xy[0]][xy[1]] != emptyInfo);
                mDstOccupied[xy[0]][xy[1]] = info;
                changed = true;
            }
            i += dirLeft ? 1 : -1;
        } while (dirLeft ? (i <= emptyCellStartIndex) : (i >= emptyCellStartIndex));
        return changed;
    }

    /**
     * Converts the cell to pixel coordinates, so the distance search compares this point with
     * candidates in the same pixel space that cellToPoint produces.
     */
    private int[] findNearestVacantAreaByCellPos(int cellX, int cellY, int spanX, int spanY) {
        cellToPoint(cellX, cellY, mCellXY);
        return findNearestVacantArea(mCellXY[0], mCellXY[1], spanX, spanY);
    }

    /**
     * Tries every top-left cell where the span fits, from bottom-right to top-left, and keeps the
     * free one whose pixel origin is closest to the touch point by squared distance. Occupancy is
     * checked only for candidates nearer than the best so far. On equal distances the first
     * candidate met wins, which is the lower one, then the one further right. Returns the shared
     * mTmpXY buffer, or null when nothing fits.
     */
    private int[] findNearestVacantArea(int touchCellX, int touchCellY, int spanX, int spanY) {
        if(spanX * spanY > mTotalCells) {
            return null;
        }
        int[] currentPoint = mTmpXY;
        int[] position = mCellXY;
        double currentDistance = Double.MAX_VALUE;
        for (int i = mVCells - spanY; i >= 0; i--) {
            for (int j = mHCells - spanX; j >= 0; j--) {
                cellToPoint(j, i, position);
                double dx = Math.pow(position[0] - touchCellX, 2);
                double dy = Math.pow(position[1] - touchCellY, 2);
                double distance = dx + dy;
                if(distance >= currentDistance) {
                    continue;
                }
                if(!isCellOccupied(j, i, spanX, spanY)) {
                    currentDistance = distance;
                    currentPoint[0] = j;
                    currentPoint[1] = i;
                }
            }
        }
        return currentDistance < Double.MAX_VALUE ? currentPoint : null;
    }

    /**
     * Pixel origin of a cell, from the DeviceConfig padding and cell size, without RTL mirroring.
     */
    private void cellToPoint(int cellX, int cellY, int[] outPoint) {
        outPoint[0] = DeviceConfig.getWorkspaceCellPaddingSide() + cellX * DeviceConfig.getCellWidth();
        outPoint[1] = DeviceConfig.getWorkspaceCellPaddingTop() + cellY * DeviceConfig.getCellHeight();
    }

    private void positionIndexToCellIgnoreRTL(int pos, int[] xy) {
        xy[0] = pos % mHCells;
        xy[1] = pos / mHCells;
    }

    /**
     * A span reaching past the grid edge counts as occupied, so callers can test any top-left
     * cell.
     */
    private boolean isCellOccupied(int touchCellX, int touchCellY, int spanX, int spanY) {
        for (int x = 0; x < spanX; x++) {
            int cellX = touchCellX + x;
            if(cellX >= mHCells) {
                return true;
            }
            for (int y = 0; y < spanY; y++) {
                int cellY = touchCellY + y;
                if(cellY >= mVCells) {
                    return true;
                }
                if(mDstOccupied[cellX][cellY] != SqueezeInfo.SPACE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With isFree, clears only cells that still point to this item, so cells another item has
     * already taken keep that item. Otherwise it writes the item into every cell of its span,
     * overwriting what was there. It uses the item's current coordinates, so it must be called
     * before cellX or cellY change in order to free the old spot.
     */
    void updateCellOccupiedMarks(SqueezeInfo item, boolean isFree) {
        for(int x = item.cellX + item.spanX - 1; x >= item.cellX; x--) {
            for(int y = item.cellY + item.spanY - 1; y >= item.cellY; y--) {
                if(isFree) {
                    if(item == mDstOccupied[x][y]) {
                        mDstOccupied[x][y] = SqueezeInfo.SPACE;
                    }
                } else {
                    mDstOccupied[x][y] = item;
                }
            }
        }
    }

    /**
     * Dimensions come from the source grid, which must have at least one column, and the
     * destination grid must be at least as large. Copying here discards the result of any previous
     * call.
     */
    private void init(SqueezeInfo[][] srcOccupied, SqueezeInfo[][] dstOccupied, SqueezeParameter param) {
        mSrcOccupied = srcOccupied;
        mDstOccupied = dstOccupied;
        mHCells = srcOccupied.length;
        mVCells = srcOccupied[0].length;
        mTotalCells = mHCells * mVCells;
        copyOccupiedCells(srcOccupied, dstOccupied);
        mSqueezeParameter = param;
    }

    /**
     * Copies cell references only, so both grids share the same SqueezeInfo objects.
     */
    private void copyOccupiedCells(SqueezeInfo[][] occupied1, SqueezeInfo[][] occupied2) {
        for(int j = 0; j < mVCells; j++) {
            for(int i = 0; i < mHCells; i++) {
                occupied2[i][j] = occupied1[i][j];
            }
        }
    }
    
    /**
     * Records every item on the destination grid. addInfo skips items already recorded, so an item
     * covering several cells is stored only once.
     */
    void saveCurrentConfiguration(InfoConfiguration config) {
        config.clear();
        int[] xy = mCellXY;
        for (int pos = 0; pos < mTotalCells; pos++) {
            positionIndexToCell(pos, xy);
            SqueezeInfo info = mDstOccupied[xy[0]][xy[1]];
            if (info != SqueezeInfo.SPACE) {
                config.addInfo(info);
            }
        }
    }
    
    /**
     * Snapshot of item coordinates taken before an attempt. map links each live item to a copy of
     * its first recorded cell and span, and sortedInfos keeps the recording order. resetInfoConfig
     * restores only cellX and cellY on the live items, never the grid.
     */
    private class InfoConfiguration {
        HashMap<SqueezeInfo, SqueezeInfo> map = new HashMap<>();
        ArrayList<SqueezeInfo> sortedInfos = new ArrayList<>();
        SpanComparator comparator = new SpanComparator();

        void addInfo(SqueezeInfo info) {
            if(map.keySet().contains(info)) {
                return;
            }
            // The copy is a separate object from the live item, so later moves do not change the
            // saved position.
            map.put(info, new SqueezeInfo(info.cellX, info.cellY, info.spanX, info.spanY, null, info.type));
            sortedInfos.add(info);
        }
        
        void resetInfoConfig() {
            for (SqueezeInfo info : sortedInfos) {
                SqueezeInfo config = map.get(info);
                info.cellX = config.cellX;
                info.cellY = config.cellY;
            }
        }

        void clear() {
            map.clear();
            sortedInfos.clear();
        }
        
        /**
         * Orders items by descending span width, height or area, as chosen by whichDirection, and
         * other values compare as equal. The default 0 is SPAN_X.
         */
        class SpanComparator implements Comparator<SqueezeInfo> {
            int whichDirection = 0;

            @Override
            public int compare(SqueezeInfo o1, SqueezeInfo o2) {
                switch (whichDirection) {
                    case SortType.SPAN_X:
                        return o2.spanX - o1.spanX;
                    case SortType.SPAN_Y:
                        return o2.spanY - o1.spanY;
                    case SortType.SPAN_AREA_SIZE:
                        return o2.spanX * o2.spanY - o1.spanX * o1.spanY;
                }
                return 0;
            }
        }
        
        class SortType {
            public static final int SPAN_X = 0;
            public static final int SPAN_Y = 1;
            public static final int SPAN_AREA_SIZE = 2;
        }
    }

}
