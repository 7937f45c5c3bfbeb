/*
 * Computes how existing home-screen items must move so that a dragged item can land, on a grid
 * indexed [column][row] that the placement helpers treat as 2x2 blocks. Both entry points first
 * call init, which copies the caller's occupied grid into the results grid. Every later step edits
 * that results grid in place, usually after snapshotting it into a scratch array so a failed
 * attempt can be rolled back. Single drags escalate from a vacancy check, through relocating a
 * SPECIAL_WIDGET and swapping views or whole blocks, to repacking a block or merging two blocks to
 * free one. Multiple drags instead shift items along reading order to open the needed number of
 * free cells at the target.
 */
package com.miui.home.launcher.compat;

import android.content.res.Configuration;
import android.util.Log;
import android.util.Pair;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.bean.DragAffectedArea;
import com.miui.home.launcher.bean.SqueezeInfo;
import com.miui.home.launcher.bean.SqueezeParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

public class LayoutSwapPlaces implements LayoutSqueezeRule {
    private static final String TAG = "LayoutSwapPlaces";
    /**
     * Column count (first index) and row count (second index) of the grid, set by init on every
     * call.
     */
    private int mHCells = 0;
    private int mVCells = 0;
    /**
     * Set by init from the current orientation; selects which block-origin table the block-moving
     * steps search.
     */
    private boolean mIsVerticalScreen;
    private SqueezeInfo[][] mSrcOccupied;
    /**
     * The caller's results array; init fills it with a copy of the source grid and every step
     * mutates it directly.
     */
    private SqueezeInfo[][] mDstOccupied;
    /**
     * Scratch grid used by getSwapArea to save and restore mDstOccupied around a temporary edit.
     */
    private SqueezeInfo[][] mTempOccupied;

    /**
     * Top-left cells of the 2x2 blocks in portrait, two block columns by three block rows;
     * placeToOtherBlock, getEmptyBlock and getEmptyBlockFormMerge try destinations in exactly this
     * order.
     */
    private static final int[][] sVScreenCoordinate = new int[][]{{0, 0}, {2, 0}, {0, 2}, {2, 2}, {0, 4}, {2, 4}};
    /**
     * Same table for landscape: three block columns by two block rows.
     */
    private static final int[][] sHScreenCoordinate = new int[][]{{0, 0}, {2, 0}, {4, 0}, {0, 2}, {2, 2}, {4, 2}};

    /**
     * Orders views widest first, then tallest first, so placement tries large views while a block
     * still has room; e.g. a 2x1 view sorts before a 1x2 view because its spanX of 2 beats 1, and
     * two 1x1 views compare equal.
     */
    private Comparator<SqueezeInfo> sInfoSizeComparator = new Comparator<SqueezeInfo>() {
        @Override
        public int compare(SqueezeInfo o1, SqueezeInfo o2) {
            if (o1.spanX > o2.spanX) {
                return -1;
            }
            if (o1.spanX < o2.spanX) {
                return 1;
            }
            if (o1.spanY > o2.spanY) {
                return -1;
            }
            return o1.spanY < o2.spanY ? 1 : 0;
        }
    };

    /**
     * Picks one of four strategies: moves within the screen also use the original cell to find
     * what to swap, drops from elsewhere only have the target; span moves pass the dragged view's
     * size, single-grid moves use 1x1.
     */
    @Override
    public boolean squeezeFromSingleDrag(SqueezeParameter parameter, SqueezeInfo[][] occupied, SqueezeInfo[][] results) {
        // Must run first: it sets the grid sizes, the working grid and the orientation that every
        // helper below reads.
        init(occupied, results);
        if (parameter.isSpanMove) {
            if (parameter.isMoveInScreen) {
                return squeezeWithMultipleGridForInnerScreen(parameter.targetCellX, parameter.targetCellY,
                        parameter.originalCellX, parameter.originalCellY, parameter.spanX, parameter.spanY, parameter.stayType);
            } else {
                return squeezeWithMultipleGridForOuterScreen(parameter.targetCellX, parameter.targetCellY, parameter.spanX, parameter.spanY);
            }
        } else {
            if (parameter.isMoveInScreen) {
                return squeezeWithSingleGridForInnerScreen(parameter.targetCellX, parameter.targetCellY, parameter.originalCellX, parameter.originalCellY, parameter.stayType);
            } else {
                return squeezeWithSingleGridForOuterScreen(parameter.targetCellX, parameter.targetCellY, parameter.stayType);
            }
        }
    }

    /**
     * Opens draggingNum free non-widget cells at the target by pushing occupied cells forward in
     * reading order and, if the grid end comes first, pushing the rest backward from the cell
     * before the target.
     */
    @Override
    public boolean squeezeFromMultipleDrag(SqueezeParameter parameter, SqueezeInfo[][] occupied, SqueezeInfo[][] results) {
        init(occupied, results);

        int freeCount = 0;
        int draggingCount = parameter.draggingNum;
        for (int y = 0; y < mVCells; ++y) {
            for (int x = 0; x < mHCells; ++x) {
                if (mDstOccupied[x][y] == SqueezeInfo.SPACE) {
                    ++freeCount;
                }
            }
        }
        // With fewer free cells in the whole grid than dragged items nothing is moved, and the
        // results grid keeps the plain copy made by init.
        if (freeCount < draggingCount) {
            return false;
        }

        // Holds the items lifted out of scanned cells; popping yields the one scanned last first,
        // which is why each refill runs from the far end back toward the target.
        Stack<SqueezeInfo> cellToFree = new Stack<>();
        int lastY;
        int startX, startY;

        // Last non-widget cell visited by a scan; the refill starts there.
        int[] lastPos = new int[2];
        //start freeElements from target cell line by line to the end of bottom
        for (startX = parameter.targetCellX, startY = parameter.targetCellY; startY < mVCells; ++startY) {
            // Only the target row starts at the target column; every later row starts at column 0.
            startX = startY == parameter.targetCellY ? parameter.targetCellX : 0;
            for (; startX < mHCells && draggingCount != 0; ++startX) {
                SqueezeInfo info = mDstOccupied[startX][startY];
                // Widget cells are neither counted as free nor moved, so items flow around them.
                if (info.type == SqueezeInfo.Type.WIDGET || info.type == SqueezeInfo.Type.SPECIAL_WIDGET) {
                    //ignore widgets
                    continue;
                }
                // Each free cell reached uses up one dragged item; the scan stops once enough are
                // found.
                if (info == SqueezeInfo.SPACE) {
                    draggingCount--;
                }
                // An occupied cell is emptied and its item queued to be placed further along.
                if (info != SqueezeInfo.SPACE) {
                    cellToFree.push(info);
                    mDstOccupied[startX][startY] = SqueezeInfo.SPACE;
                }
                lastPos[0] = startX;
                lastPos[1] = startY;
            }
        }
        //fill line by line, right to left from last position to top
        for (lastY = lastPos[1]; lastY >= parameter.targetCellY; --lastY) {
            for (startX = mHCells - 1; startX >= 0; --startX) {
                // On the last scanned row, cells past lastPos were never touched and must keep
                // their contents.
                if (lastY == lastPos[1] && startX > lastPos[0]) {
                    continue;
                }
                if (mDstOccupied[startX][lastY] == SqueezeInfo.SPACE && cellToFree.size() > 0) {
                    SqueezeInfo info = cellToFree.pop();
                    mDstOccupied[startX][lastY] = info;
                }
            }
        }
        //start freeElements from target cell line by line to the top block
        if (draggingCount > 0) {
            // Runs only when the forward scan reached the grid end before finding enough free
            // cells; it mirrors that scan, moving backward from the cell before the target.
            cellToFree.clear();

            lastPos[0] = -1;
            lastPos[1] = -1;
            for (startX = parameter.targetCellX, startY = parameter.targetCellY; startY >= 0; --startY) {
                // On the target row it starts one column left of the target; earlier rows start at
                // the rightmost column.
                startX = startY == parameter.targetCellY ? (parameter.targetCellX - 1) : mHCells - 1;
                for (; startX >= 0 && draggingCount != 0; --startX) {
                    SqueezeInfo info = mDstOccupied[startX][startY];
                    if (info.type == SqueezeInfo.Type.WIDGET || info.type == SqueezeInfo.Type.SPECIAL_WIDGET) {
                        //ignore widgets
                        continue;
                    }
                    if (info == SqueezeInfo.SPACE) {
                        draggingCount--;
                    }
                    if (info != SqueezeInfo.SPACE) {
                        cellToFree.push(info);
                        mDstOccupied[startX][startY] = SqueezeInfo.SPACE;
                    }
                    lastPos[0] = startX;
                    lastPos[1] = startY;
                }
            }
            //fill line by line, left to right from last position to target cell
            for (lastY = lastPos[1]; lastY <= parameter.targetCellY; ++lastY) {
                // Refilling left to right from lastPos keeps reading order and leaves the free
                // cells just before the target. Example: one item still needed and the three cells
                // before the target reading A, SPACE, B: B is pushed, the space is counted,
                // lastPos is the second cell; refilling puts B there, giving A, B, SPACE.
                for (startX = 0; startX < mHCells; ++startX) {
                    if (lastY == lastPos[1] && startX < lastPos[0]) {
                        continue;
                    }
                    if (mDstOccupied[startX][lastY] == SqueezeInfo.SPACE && cellToFree.size() > 0) {
                        SqueezeInfo info = cellToFree.pop();
                        mDstOccupied[startX][lastY] = info;
                    }
                }
            }
        }
        // Reached whenever the free-cell count sufficed; the scans themselves never report
        // failure.
        return true;
    }

    /**
     * Same-screen drop of a multi-cell view; spanH receives the caller's spanX and spanW its
     * spanY.
     */
    public boolean squeezeWithMultipleGridForInnerScreen(int targetX, int targetY, int originalX, int originalY,
                                                         int spanH, int spanW, int stayType) {
        return makeEmptyCellsForInnerItem(targetX, targetY, originalX, originalY, spanH, spanW);
    }

    public boolean squeezeWithSingleGridForInnerScreen(int targetX, int targetY, int originalX, int originalY,
                                                       int stayType) {
        return makeEmptyCellsForInnerItem(targetX, targetY, originalX, originalY, 1, 1);
    }

    /**
     * Frees the target cells for a view dragged within this screen, trying in order a vacancy
     * check, an exchange of the small areas around the target and around the view's old cells, and
     * finally an exchange of the whole 2x2 block (4x2 for 4-wide views) holding the target with
     * the one holding the old cells. Returns false when the SPECIAL_WIDGET check refuses the
     * target or any step fails.
     */
    private boolean makeEmptyCellsForInnerItem(int targetX, int targetY, int originalX, int originalY, int spanH, int spanW) {
        //phase 1
        if (!isPossibleToPlace(targetX, targetY)) {
            return false;
        }

        // A SPECIAL_WIDGET under the target is first moved to the other half of its area so the
        // target becomes ordinary cells.
        if (isIn4x2Pos(targetX, targetY)) {
            if (!swap4x2ToOtherPos(targetX, targetY)) {
                return false;
            }
            //adjust original cell position
            if (isIn4x2Pos(originalX, originalY)) {
                if (targetY > 1) {
                    originalY += 2;
                } else {
                    originalY -= 2;
                }
            }
        }

        // Moving the widget may already have left the target free.
        if (isEnoughVacancies(targetX, targetY, spanH, spanW)) {
            return true;
        }
        //phase 2 swap views
        Pair<DragAffectedArea, DragAffectedArea> swapArea = getSwapArea(targetX, targetY, originalX, originalY, spanH, spanW);
        // A non-null pair means neither area reports getOccupyGrid() above 2, so only those areas
        // are exchanged rather than whole blocks.
        if (swapArea != null) {
            MiuiHomeLog.debug(TAG, " swapView  targetX = " + swapArea.first.mCellX + " targetY = "
                    + swapArea.first.mCellY + " OriginalX = " + swapArea.second.mCellX + " OriginalY = "
                    + swapArea.second.mCellY);
            // The two areas are exchanged cell by cell; whatever still occupies the target span
            // afterwards is repacked inside its block.
            if (!swapViews(swapArea.first, swapArea.second)) {
                return false;
            }
            return setTargetCellsToEmpty(targetX, targetY, spanH, spanW);
        }
        //phase 3 swap blocks
        int[] originalCoord = getBlockStartXY(originalX, originalY);
        // Fallback: both cells are rounded down to their block origins, e.g. (3,1) becomes (2,0),
        // and the blocks are exchanged cell by cell.
        int[] targetCoord = getBlockStartXY(targetX, targetY);
        // A 4-wide view needs both blocks of a row swapped, so the swap width becomes 4.
        int swapSpanX = (spanH == 4) ? 4 : 2;
        int swapSpanY = 2;

        MiuiHomeLog.debug(TAG, " swapBlocks  originalStartXY[0] = " + originalCoord[0]
                + " originalStartXY[1] = " + originalCoord[1]
                + " targetStartXY[0] = " + targetCoord[0]
                + " targetStartXY[1] = " + targetCoord[1]
                + " swapSpanX = " + swapSpanX
                + " swapSpanY = " + swapSpanY);
        if (!swapBlocks(originalCoord[0], originalCoord[1],
                targetCoord[0], targetCoord[1],
                swapSpanX, swapSpanY)) {
            return false;
        }
        return setTargetCellsToEmpty(targetX, targetY, spanH, spanW);
    }

    /**
     * Returns the bounding area of the views under the target and the matching area around the
     * dragged view's old cells, or null when the dragged view or either area is too large for an
     * area-level swap.
     */
    private Pair<DragAffectedArea, DragAffectedArea> getSwapArea(int targetX, int targetY, int originalX, int originalY, int spanH, int spanW) {
        // Only 1x1, 1x2 and 2x1 drags qualify.
        if (spanH * spanW > 2) {
            return null;
        }

        DragAffectedArea target = new DragAffectedArea(targetX, targetY, spanH, spanW, mDstOccupied);
        target = getEffectedArea(target);
        if (target.getOccupyGrid() > 2) {
            return null;
        }
        //only for source view
        int originalCellX = originalX;
        int originalCellY = originalY;
        // Aligns the old cell to the even row or column the target area spans so both areas cover
        // matching cell pairs; e.g. with a two-row target area an old row of 3 becomes 2.
        if (target.mSpanY == 2) {
            originalCellY -= originalCellY % 2;

        } else if (target.mSpanX == 2) {
            originalCellX -= originalCellX % 2;
        }

        //get original area with the dragged view put back to its original cells
        copyOccupiedCells(mDstOccupied, mTempOccupied);
        // The dragged view is written back over its old cells only for measuring; mDstOccupied is
        // restored from mTempOccupied right after.
        putDragToOriginal(new SqueezeInfo(originalX, originalY, spanH, spanW, null, null));

        DragAffectedArea original = new DragAffectedArea(originalCellX, originalCellY, target.mSpanX, target.mSpanY, mDstOccupied);
        original = getEffectedArea(original);

        copyOccupiedCells(mTempOccupied, mDstOccupied);
        if (original.getOccupyGrid() > 2) {
            return null;
        }

        // When no view was found near the old cells (mCellX stays -1) or the found area starts in
        // another column, the aligned old cell becomes the area origin.
        if (original.mCellX < 0 || original.mCellX != originalCellX) {
            original.mCellX = originalCellX;
            original.mCellY = originalCellY;
        }

        return new Pair<>(target, original);
    }

    /**
     * Writes the same info into every cell of its span; the span must lie inside the grid.
     */
    private void putDragToOriginal(SqueezeInfo info) {
        for (int y = info.cellY; y < info.cellY + info.spanY; ++y) {
            for (int x = info.cellX; x < info.cellX + info.spanX; ++x) {
                mDstOccupied[x][y] = info;
            }
        }
    }

    public boolean squeezeWithMultipleGridForOuterScreen(int targetX, int targetY, int spanX, int spanY) {
        return makeEmptyCells(targetX, targetY, spanX, spanY);
    }

    public boolean squeezeWithSingleGridForOuterScreen(int targetX, int targetY, int stayType) {
        return makeEmptyCells(targetX, targetY, 1, 1);
    }

    /**
     * Frees target cells for a view dropped from outside this screen, with no old cells to swap
     * with. After the special-widget and vacancy checks it either repacks the target's block or
     * moves the displaced views to other blocks when the areas involved are small, or moves the
     * whole target block away when they are not.
     */
    private boolean makeEmptyCells(int targetX, int targetY, int spanX, int spanY) {
        //phase 1 check is possible to place this view
        if (!isPossibleToPlace(targetX, targetY)) {
            return false;
        }

        if (isIn4x2Pos(targetX, targetY) && !swap4x2ToOtherPos(targetX, targetY)) {
            return false;
        }

        if (isEnoughVacancies(targetX, targetY, spanX, spanY)) {
            return true;
        }

        // target measures the requested span; effectedGrid is the bounding box of every view
        // touching it, which may be larger.
        DragAffectedArea target = new DragAffectedArea(targetX, targetY, spanX, spanY, mDstOccupied);
        DragAffectedArea effectedGrid = getEffectedArea(target);
        if (target.getOccupyGrid() <= 2 && effectedGrid.getOccupyGrid() <= 2) {
            //phase 2 check can to free the needed space to place it
            if (setTargetCellsToEmpty(targetX, targetY, spanX, spanY)) {
                return true;
            }
            ArrayList<SqueezeInfo> infos = new ArrayList<>();
            // Marks the target cells MARK directly in mDstOccupied and blanks the rest of the
            // displaced views inside the block, so the views can go elsewhere without reusing the
            // target.
            getInfosAndMark(targetX, targetY, spanX, spanY, true, infos);

            //phase 3 check can to move this block to another block
            int[][] coords = mIsVerticalScreen ? sVScreenCoordinate : sHScreenCoordinate;
            // Both displaced views must find a home; each successful placement is committed to
            // mDstOccupied as soon as it is found.
            if (infos.size() == 2) {
                if (placeToOtherBlock(targetX, targetY, infos.get(0), coords)
                        && placeToOtherBlock(targetX, targetY, infos.get(1), coords)) {
                    return true;
                }
                return false;
            }
            if (infos.size() == 1) {
                if (placeToOtherBlock(targetX, targetY, infos.get(0), coords)) {
                    return true;
                }
                //phase 4, merge two block to one block

                int[] mergeGrid = getEmptyBlockFormMerge(targetX, targetY, 1, 1, coords);
                // When no single block can take the view, one block is emptied by merging its
                // views into another, and the view is written at that block's origin.
                if (mergeGrid == null) {
                    return false;
                }
                placeToEmptyBlock(mergeGrid[0], mergeGrid[1], infos.get(0));
                return true;
            }
            // Any other number of displaced views is not handled on this path.
            return false;
        }
        //phase 5 move the whole target block to another block
        int[] block = getBlockStartXY(targetX, targetY);
        // For a 4-wide view the block at column 2 of the same block row is also moved away, so
        // both halves of the span end up free.
        int[] offset = {-1, -1};
        if (spanX == 4) {
            offset[0] = 2;
            offset[1] = block[1];
            return placeSingleBlockSuccess(targetX, targetY, spanX, spanY)
                    && placeSingleBlockSuccess(offset[0], offset[1], spanX, spanY);
        }
        return placeSingleBlockSuccess(targetX, targetY, spanX, spanY);
    }

    /**
     * Refuses any target within columns 0-3 and rows 0-3 when the cells at (0,0) and (0,2) both
     * hold a SPECIAL_WIDGET.
     */
    private boolean isPossibleToPlace(int targetX, int targetY) {
        if (mDstOccupied[0][0].type == SqueezeInfo.Type.SPECIAL_WIDGET
                && mDstOccupied[0][2].type == SqueezeInfo.Type.SPECIAL_WIDGET
                && targetX >= 0 && targetX < 4 && targetY >= 0 && targetY < 4) {
            return false;
        }
        return true;
    }

    /**
     * True when the target cell holds a SPECIAL_WIDGET, whatever part of it the cell is.
     */
    private boolean isIn4x2Pos(int targetX, int targetY) {
        return mDstOccupied[targetX][targetY].type == SqueezeInfo.Type.SPECIAL_WIDGET;
    }

    /**
     * Moves the SPECIAL_WIDGET under the target to the other half of the four-column, four-row
     * area by swapping rows 0-1 with rows 2-3; the widget must be anchored at column 0, row 0 or
     * 2, otherwise it logs and fails.
     */
    private boolean swap4x2ToOtherPos(int targetX, int targetY) {
        SqueezeInfo info = mDstOccupied[targetX][targetY];
        int cellX = info.cellX;
        int cellY = info.cellY;
        if (cellX != 0 || (cellY != 0 && cellY != 2)) {
            Log.e(TAG, "cellX = " + cellX + " cellY = " + cellY);
            return false;
        }
        boolean ret;
        if (cellY == 0) {
            ret = swapBlocks(cellX, cellY, cellX, 2, 4, 2);
        } else {
            ret = swapBlocks(cellX, cellY, cellX, 0, 4, 2);
        }
        // saveByOccupiedCells then refreshes each view's cellX/cellY; swapped views would
        // otherwise keep their old anchors, which getEffectedArea reads.
        if (!ret) {
            return false;
        }
        //bind view to the occupiedCells
        saveByOccupiedCells();
        return true;
    }

    /**
     * Expects the whole span to lie inside the grid; indices are not bounds-checked.
     */
    private boolean isEnoughVacancies(int targetX, int targetY, int spanX, int spanY) {
        for (int y = 0; y < spanY; ++y) {
            for (int x = 0; x < spanX; ++x) {
                if (mDstOccupied[targetX + x][targetY + y] != SqueezeInfo.SPACE) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Rounds both coordinates down to the even block origin, e.g. (3,5) gives (2,4) and (2,4)
     * gives itself.
     */
    private int[] getBlockStartXY(int x, int y) {
        int offsetX = 2;
        int offsetY = 2;
        //(x,y) is locate on which block
        int newX = (x / offsetX) * offsetX;
        int newY = (y / offsetY) * offsetY;
        return new int[]{newX, newY};
    }

    /**
     * Builds the smallest rectangle covering every real view that iterateAllViewsInArea reports,
     * from each view's cellX/cellY anchor and span; SPACE and MARK are skipped and an area with no
     * views keeps -1 everywhere. Example: a 1x1 at (1,0) gives origin (1,0) span 1x1; a 1x1 at
     * (0,0) then moves the origin left and widens it to span 2x1.
     */
    private DragAffectedArea getEffectedArea(final DragAffectedArea area) {
        final DragAffectedArea target = new DragAffectedArea(-1, -1, -1, -1, mDstOccupied);
        area.iterateAllViewsInArea(new java.util.function.Consumer<SqueezeInfo>() {

            @Override
            public void accept(SqueezeInfo info) {
                if (info == SqueezeInfo.SPACE || info == SqueezeInfo.MARK) {
                    return;
                }
                // When a view starts further left (or higher, below), the origin moves and the
                // span grows by the same amount, so the right (bottom) edge stays put.
                if (target.mCellX == -1 || target.mCellX > info.cellX) {
                    if (target.mCellX != -1) {
                        target.mSpanX += target.mCellX - info.cellX;
                    }
                    target.mCellX = info.cellX;
                }
                if (target.mCellY == -1 || target.mCellY > info.cellY) {
                    if (target.mCellY != -1) {
                        target.mSpanY += target.mCellY - info.cellY;
                    }
                    target.mCellY = info.cellY;
                }

                // The span then stretches to reach the view's far edge if it lies beyond the
                // current box.
                if (target.mSpanX == -1 || target.mSpanX < (info.cellX + info.spanX - target.mCellX)) {
                    target.mSpanX = info.cellX + info.spanX - target.mCellX;
                }

                if (target.mSpanY == -1 || target.mSpanY < (info.cellY + info.spanY - target.mCellY)) {
                    target.mSpanY = info.cellY + info.spanY - target.mCellY;
                }
            }
        });
        return target;
    }

    /**
     * Swaps two equal-sized rectangles cell by cell; it has no failure case and always reports
     * success.
     */
    private boolean swapBlocks(int targetX, int targetY, int originalX, int originalY, int spanX, int spanY) {
        for (int y = 0; y < spanY; ++y) {
            for (int x = 0; x < spanX; ++x) {
                swapTwoGrids(mDstOccupied, targetX + x, targetY + y, originalX + x, originalY + y);
            }
        }
        return true;
    }

    private boolean swapViews(DragAffectedArea target, DragAffectedArea original) {
        // Despite the names, spanX holds the larger height and spanY the larger width of the two
        // areas; the loops use them as rows and columns accordingly.
        int spanX = Math.max(target.mSpanY, original.mSpanY);
        int spanY = Math.max(target.mSpanX, original.mSpanX);
        // A two-wide area is snapped to an even column and a two-high area to an even row, so each
        // swap covers whole cell pairs of a block.
        if (spanY == 2) {
            target.mCellX = mapFromOddNumToEven(target.mCellX);
            original.mCellX = mapFromOddNumToEven(original.mCellX);
        }
        if (spanX == 2) {
            target.mCellY = mapFromOddNumToEven(target.mCellY);
            original.mCellY = mapFromOddNumToEven(original.mCellY);
        }
        for (int y = 0; y < spanX; ++y) {
            for (int x = 0; x < spanY; ++x) {
                swapTwoGrids(mDstOccupied, target.mCellX + x, target.mCellY + y, original.mCellX + x, original.mCellY + y);
            }
        }
        return true;
    }

    /**
     * Rounds down to even for non-negative input: 3 gives 2, 4 stays 4.
     */
    private int mapFromOddNumToEven(int num) {
        return num - num % 2;
    }

    /**
     * Makes the target span empty by repacking the views inside the 2x2 block that contains it.
     * Spans of width 4 or exactly 2x2 return true at once without checking.
     */
    private boolean setTargetCellsToEmpty(int targetX, int targetY, int spanX, int spanY) {
        if (spanX == 4) {
            return true;
        }
        if (spanX == 2 && spanY == 2) {
            return true;
        }
        // Work happens on a copy that replaces mDstOccupied only on success, so a failure leaves
        // the grid untouched.
        SqueezeInfo[][] occupied = new SqueezeInfo[mHCells][mVCells];
        copyOccupiedCells(mDstOccupied, occupied);

        ArrayList<SqueezeInfo> infos = new ArrayList<>();
        //mark view in dragArea as MARK to faster check and avoid the original place being used when moving
        int x, y;
        for (y = 0; y < spanY; ++y) {
            for (x = 0; x < spanX; ++x) {
                SqueezeInfo info = occupied[targetX + x][targetY + y];
                if (info != SqueezeInfo.SPACE && info != SqueezeInfo.MARK && !infos.contains(info)) {
                    infos.add(info);
                }
                occupied[targetX + x][targetY + y] = SqueezeInfo.MARK;
            }
        }
        // Nothing displaced means the span was free apart from the MARKs written into the copy.
        if (infos.isEmpty()) {
            return true;
        }
        int[] coordinate = getBlockStartXY(targetX, targetY);
        if (moveInBlock(occupied, infos, coordinate)) {
            copyOccupiedCells(occupied, mDstOccupied);
            return true;
        }
        return false;
    }

    /**
     * Tries to fit the displaced views back into the target's block, first into its free cells
     * only, then by also lifting every other view in the block and packing them all together. On
     * success occupied holds the new layout; on failure it may be partly written, so callers must
     * discard it.
     */
    private boolean moveInBlock(SqueezeInfo[][] occupied, ArrayList<SqueezeInfo> infos, int[] coordinate) {
        // Cells of the displaced views that lie inside the block but outside the target span are
        // blanked so they can be reused.
        checkAndBlank(occupied, infos, coordinate);
        SqueezeInfo[][] destOccupied = new SqueezeInfo[mHCells][mVCells];
        copyOccupiedCells(occupied, destOccupied);
        //try to place view from large to small
        Collections.sort(infos, sInfoSizeComparator);
        if (isPlacedInBlock(occupied, coordinate[0], coordinate[1], infos)) {
            return true;
        }
        // A failed placement leaves partial writes, so the snapshot is restored before the second
        // attempt.
        copyOccupiedCells(destOccupied, occupied);
        final int block_h_span = 2;
        final int block_v_span = 2;
        //try to move some views
        for (int j = 0; j < block_v_span; ++j) {
            // Lifts each remaining view of the block once, leaving MARK cells alone so the target
            // stays reserved.
            for (int i = 0; i < block_h_span; ++i) {
                SqueezeInfo tmpInfo = occupied[coordinate[0] + i][coordinate[1] + j];
                if (occupied[coordinate[0] + i][coordinate[1] + j] != SqueezeInfo.SPACE
                        && occupied[coordinate[0] + i][coordinate[1] + j] != SqueezeInfo.MARK
                        && !infos.contains(tmpInfo) ) {
                    infos.add(occupied[coordinate[0] + i][coordinate[1] + j]);
                    occupied[coordinate[0] + i][coordinate[1] + j] = SqueezeInfo.SPACE;
                }
            }
        }
        Collections.sort(infos, sInfoSizeComparator);
        if (isPlacedInBlock(occupied, coordinate[0], coordinate[1], infos)) {
            return true;
        }
        return false;
    }

    /**
     * Blanks block cells still holding one of the listed views; MARK cells are left alone.
     */
    private void checkAndBlank(SqueezeInfo[][] occupied, ArrayList<SqueezeInfo> infos, int[] coordinate) {
        for (int j = 0; j < 2; ++j) {
            for (int i = 0; i < 2; ++i) {
                if (infos.contains(occupied[coordinate[0] + i][coordinate[1] + j])) {
                    if (occupied[coordinate[0] + i][coordinate[1] + j] != SqueezeInfo.MARK) {
                        occupied[coordinate[0] + i][coordinate[1] + j] = SqueezeInfo.SPACE;
                    }
                }
            }
        }
    }

    private void swapTwoGrids(SqueezeInfo[][] grids, int x1, int y1, int x2, int y2) {
        SqueezeInfo tmp = grids[x1][y1];
        grids[x1][y1] = grids[x2][y2];
        grids[x2][y2] = tmp;
    }

    /**
     * Places each view in list order at the first suitable free cell of the block, writing into
     * occupied as it goes; it fails on the first view that does not fit and leaves earlier writes
     * in place.
     */
    private boolean isPlacedInBlock(SqueezeInfo[][] occupied, int blockStartX, int blockStartY, List<SqueezeInfo> infos) {
        int i;
        for (i = 0; i < infos.size(); i++) {
            SqueezeInfo info = infos.get(i);
            int[] coordinate = getValidEmptyXY(occupied, blockStartX, blockStartY, info);
            if (coordinate == null) {
                return false;
            }
            if (!isPlacedInEmptyPos(occupied, coordinate[0], coordinate[1], info)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans the block row by row and returns the first SPACE cell whose coordinates suit the
     * view's span under isAvailableXY; later cells are not tried if that one then fails to fit.
     */
    private int[] getValidEmptyXY(SqueezeInfo[][] occupied, int blockStartX, int blockStartY, SqueezeInfo info) {
        for (int j = 0; j < 2; ++j) {
            for (int i = 0; i < 2; ++i) {
                if (occupied[blockStartX + i][blockStartY + j] == SqueezeInfo.SPACE) {
                    if (isAvailableXY(blockStartX + i, blockStartY + j, info.spanX, info.spanY)) {
                        return new int[]{blockStartX + i, blockStartY + j};
                    }
                }
            }
        }
        return null;
    }

    /**
     * Writes info into its span from (startX, startY), failing as soon as a cell is not SPACE;
     * cells written before the failure keep info.
     */
    private boolean isPlacedInEmptyPos(SqueezeInfo[][] occupied, int startX, int startY, SqueezeInfo info) {
        for (int j = 0; j < info.spanY; j++) {
            for (int i = 0; i < info.spanX; i++) {
                if (occupied[startX + i][startY + j] == SqueezeInfo.SPACE) {
                    occupied[startX + i][startY + j] = info;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Collects each distinct real view in the rectangle, optionally overwriting every cell with
     * MARK and then blanking the rest of those views inside the rectangle's block.
     */
    private void getInfosAndMark(int targetX, int targetY, int spanX, int spanY, boolean mark, ArrayList<SqueezeInfo> infos) {
        int x, y;
        for (y = 0; y < spanY; ++y) {
            for (x = 0; x < spanX; ++x) {
                SqueezeInfo info = mDstOccupied[targetX + x][targetY + y];
                if (info != SqueezeInfo.SPACE && info != SqueezeInfo.MARK && !infos.contains(info)) {
                    infos.add(info);
                }
                if (mark) {
                    mDstOccupied[targetX + x][targetY + y] = SqueezeInfo.MARK;
                }
            }
        }
        if (mark) {
            int[] coordinate = getBlockStartXY(targetX, targetY);
            checkAndBlank(mDstOccupied, infos, coordinate);
        }
    }

    /**
     * Looks for another block that can take info, first into its free cells as they are, then by
     * clearing that block and packing its own views together with info, largest first. Commits to
     * mDstOccupied on the first block that works; the target's own block is skipped.
     */
    private boolean placeToOtherBlock(int targetX, int targetY, SqueezeInfo info, int[][] coordinateArray) {
        int[] block = getBlockStartXY(targetX, targetY);
        SqueezeInfo[][] destOccupied = new SqueezeInfo[mHCells][mVCells];
        copyOccupiedCells(mDstOccupied, destOccupied);
        ArrayList<SqueezeInfo> infos = new ArrayList<>();
        int[] coordinate;
        for (int i = 0; i < coordinateArray.length; ++i) {
            coordinate = coordinateArray[i];
            if (coordinate[0] == block[0] && coordinate[1] == block[1]) {
                continue;
            }
            if (isPlacedInBlock(destOccupied, coordinate[0], coordinate[1], Collections.singletonList(info))) {
                copyOccupiedCells(destOccupied, mDstOccupied);
                return true;
            }
            // Resets the trial grid before trying to repack this block.
            copyOccupiedCells(mDstOccupied, destOccupied);
            //move all views to block to make an empty space
            for (int j = 0; j < 2; ++j) {
                for (int k = 0; k < 2; ++k) {
                    if (destOccupied[coordinate[0] + k][coordinate[1] + j] != SqueezeInfo.SPACE
                            && !infos.contains(destOccupied[coordinate[0] + k][coordinate[1] + j])) {
                        infos.add(destOccupied[coordinate[0] + k][coordinate[1] + j]);
                    }
                    destOccupied[coordinate[0] + k][coordinate[1] + j] = SqueezeInfo.SPACE;
                }
            }
            infos.add(info);
            //check can move all views to another blocks
            Collections.sort(infos, sInfoSizeComparator);
            if (isPlacedInBlock(destOccupied, coordinate[0], coordinate[1], infos)) {
                copyOccupiedCells(destOccupied, mDstOccupied);
                return true;
            }
            copyOccupiedCells(mDstOccupied, destOccupied);
            infos.clear();
        }
        return false;
    }

    /**
     * Returns the origin of the first block i whose views can all be merged into a later block j
     * in table order, leaving block i free; pairs touching the target block or, for 4-wide spans,
     * its partner block are skipped. Returns null when no pair merges.
     */
    private int[] getEmptyBlockFormMerge(int targetX, int targetY, int spanX, int spanY, int[][] coordinateArray) {
        int[] block = getBlockStartXY(targetX, targetY);
        int[] offset = {-1, -1};
        //coordinate must be ignored
        if (spanX == 4) {
            offset[0] = block[0] == 0 ? 2 : 0;
            offset[1] = block[1];
        }
        for (int i = 0; i < coordinateArray.length; ++i) {
            for (int j = i + 1; j < coordinateArray.length; ++j) {
                if ((coordinateArray[i][0] == block[0] && coordinateArray[i][1] == block[1])
                        || (coordinateArray[i][0] == offset[0] && coordinateArray[i][1] == offset[1])
                        || (coordinateArray[j][0] == block[0] && coordinateArray[j][1] == block[1])
                        || (coordinateArray[j][0] == offset[0] && coordinateArray[j][1] == offset[1])) {
                    continue;
                }
                if (isMergedSuccess(coordinateArray[i][0], coordinateArray[i][1], coordinateArray[j][0], coordinateArray[j][1])) {
                    return coordinateArray[i];
                }
            }
        }
        int coordinate[] = null;
        return coordinate;
    }

    /**
     * Tries to move all views of block (x1, y1) into block (x2, y2): first into the second block's
     * free cells directly, else by repacking both blocks' views into the second block when they
     * number at most four and cover at most four cells. Changes stay in mDstOccupied only on
     * success.
     */
    private boolean isMergedSuccess(int x1, int y1, int x2, int y2) {
        ArrayList<SqueezeInfo> infos = new ArrayList<>();
        SqueezeInfo[][] destOccupied = new SqueezeInfo[mHCells][mVCells];
        copyOccupiedCells(mDstOccupied, destOccupied);
        // Marking the first block with MARK keeps it from being reused; on the direct path below
        // its cells are left as MARK rather than SPACE.
        getInfosAndMark(x1, y1, 2, 2, true, infos);

        if (isPlacedInBlock(mDstOccupied, x2, y2, infos)) {
            return true;
        }
        copyOccupiedCells(destOccupied, mDstOccupied);

        infos.clear();
        getInfosAndMark(x1, y1, 2, 2, false, infos);
        getInfosAndMark(x2, y2, 2, 2, false, infos);

        Collections.sort(infos, sInfoSizeComparator);
        // A 2x2 block holds four cells, so more views or more total area cannot fit; e.g. a 2x1
        // plus three 1x1 views sum to 5 and are rejected.
        if (infos.size() > 4) {
            return false;
        }
        int space_count = 0;
        for (int i = 0; i < infos.size(); ++i) {
            SqueezeInfo info = infos.get(i);
            space_count += info.spanX * info.spanY;
        }
        if (space_count > 4) {
            return false;
        }

        copyOccupiedCells(mDstOccupied, destOccupied);
        emptyBlock(destOccupied, x1, y1);
        emptyBlock(destOccupied, x2, y2);

        if (isPlacedInBlock(destOccupied, x2, y2, infos)) {
            copyOccupiedCells(destOccupied, mDstOccupied);
            return true;
        }
        return false;
    }

    /**
     * Writes info over its span starting at the block origin (x1, y1).
     */
    private void placeToEmptyBlock(int x1, int y1, SqueezeInfo info) {
        for (int j = 0; j < info.spanY; ++j) {
            for (int i = 0; i < info.spanX; ++i) {
                mDstOccupied[x1 + i][y1 + j] = info;
            }
        }
    }

    //check and place single rule
    boolean placeSingleBlockSuccess(int targetX, int targetY, int spanX, int spanY) {
        // The empty-block search moves the target's 2x2 contents as a unit into a fully free
        // block; if none exists, a merge frees one first.
        int[] block = getBlockStartXY(targetX, targetY);
        // Looks only at the 2x2 area of the target block, whatever span was passed.
        if (isEnoughVacancies(block[0], block[1], 2, 2)) {
            return true;
        }
        int coordinate[];
        // 1 search empty block to place single block
        coordinate = getEmptyBlock(targetX, targetY, spanX, spanY, mIsVerticalScreen ? sVScreenCoordinate : sHScreenCoordinate);
        if (coordinate != null) {
            placeToEmptyBlock(coordinate[0], coordinate[1], block[0], block[1]);
            return true;
        }
        // 2 merge two block to one block
        coordinate = getEmptyBlockFormMerge(targetX, targetY, spanX, spanY, mIsVerticalScreen ? sVScreenCoordinate : sHScreenCoordinate);
        if (coordinate != null) {
            placeToEmptyBlock(coordinate[0], coordinate[1], block[0], block[1]);
            return true;
        }
        return false;
    }

    private int[] getEmptyBlock(int targetX, int targetY, int spanX, int spanY, int[][] coordinateArray) {
        int[] block = getBlockStartXY(targetX, targetY);
        int[] offset = {-1, -1};
        //coordinate must be ignored
        if (spanX == 4) {
            // A 4-wide span also occupies the neighbouring block in the same row, so that block is
            // excluded as a destination too.
            offset[0] = block[0] == 0 ? 2 : 0;
            offset[1] = block[1];
        }
        int[] coordinate;
        for (int i = 0; i < coordinateArray.length; ++i) {
            coordinate = coordinateArray[i];
            if ((coordinate[0] == block[0] && coordinate[1] == block[1])
                    || (coordinate[0] == offset[0] && coordinate[1] == offset[1])) {
                continue;
            }
            if (isEmptyBlock(coordinate[0], coordinate[1])) {
                return coordinateArray[i];
            }
        }
        return null;
    }

    /**
     * Blocks reaching past the grid edge count as not empty, so table entries beyond a smaller
     * grid are never chosen.
     */
    private boolean isEmptyBlock(int startX, int startY) {
        int x, y;
        for (y = 0; y < 2; ++y) {
            for (x = 0; x < 2; ++x) {
                if (startX + x >= mDstOccupied.length) {
                    return false;
                }
                if (startY + y >= mDstOccupied[0].length) {
                    return false;
                }
                if (mDstOccupied[startX + x][startY + y] != SqueezeInfo.SPACE) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Moves the 2x2 contents from the origin block to the empty block cell by cell and blanks the
     * origin; callers pass a destination other than the source block.
     */
    private void placeToEmptyBlock(int empty_x, int empty_y, int origin_x, int origin_y) {
        for (int y = 0; y < 2; ++y) {
            for (int x = 0; x < 2; ++x) {
                mDstOccupied[empty_x + x][empty_y + y] = mDstOccupied[origin_x + x][origin_y + y];
                mDstOccupied[origin_x + x][origin_y + y] = SqueezeInfo.SPACE;
            }
        }
    }

    private void emptyBlock(SqueezeInfo[][] occupied, int startX, int startY) {
        int x, y;
        for (y = 0; y < 2; ++y) {
            for (x = 0; x < 2; ++x) {
                occupied[startX + x][startY + y] = SqueezeInfo.SPACE;
            }
        }
    }

    /**
     * Binds both grids, takes sizes from the source (which needs at least one column), copies
     * source into target so work starts from the current layout, and reads the orientation.
     */
    private void init(SqueezeInfo[][] occupied, SqueezeInfo[][] target) {
        mSrcOccupied = occupied;
        mDstOccupied = target;
        mHCells = occupied.length;
        mVCells = occupied[0].length;
        copyOccupiedCells(occupied, target);
        // Portrait selects the portrait block table; any other orientation uses the landscape one.
        Configuration configuration = Application.getInstance().getResources().getConfiguration();
        mIsVerticalScreen = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        mTempOccupied = new SqueezeInfo[mHCells][mVCells];
    }

    /**
     * Copies references, not SqueezeInfo objects, so both grids share the same view records.
     */
    private void copyOccupiedCells(SqueezeInfo[][] src, SqueezeInfo[][] dest) {
        for (int y = 0; y < mVCells; y++) {
            for (int x = 0; x < mHCells; x++) {
                dest[x][y] = src[x][y];
            }
        }
    }

    /**
     * A view wider than one cell must start on an even column, a taller one on an even row, and a
     * 4-wide one at column 0 in row 0 or 2; e.g. a 2x1 view at (1,0) is rejected, at (2,0)
     * accepted.
     */
    private boolean isAvailableXY(int cX, int cY, int spanX, int spanY) {
        if (spanX > 1 && cX % 2 != 0) {
            return false;
        }
        if (spanY > 1 && cY % 2 != 0) {
            return false;
        }
        if (spanX == 4 && cX != 0) {
            return false;
        }
        if (spanX == 4 && !(cY == 0 || cY == 2)) {
            return false;
        }
        return true;
    }

    /**
     * Rewrites each view's cellX/cellY to the first cell a row-major scan meets, its top-left
     * after the swap. A fresh nanoTime tag marks records already updated so later cells of the
     * same view do not overwrite the anchor; the records are shared with the source grid.
     */
    private void saveByOccupiedCells() {
        long tag = System.nanoTime();
        SqueezeInfo info = null;
        for (int y = 0; y < mVCells; ++y) {
            for (int x = 0; x < mHCells; ++x) {
                info = mDstOccupied[x][y];
                if (info == SqueezeInfo.SPACE || info == SqueezeInfo.MARK) {
                    continue;
                }
                if (info.accessTag != tag) {
                    info.cellX = x;
                    info.cellY = y;
                    info.accessTag = tag;
                }
            }
        }
    }
}
