/*
 * Places a dropped item on a grid where items squeeze into reading order. The drag point is turned
 * into a cell, then into a row-major index that is mirrored for right-to-left layouts. Indices are
 * scanned forward from there and then backward. The first index where the whole span fits inside
 * the grid over empty cells wins. Every position counts as legal for this rule.
 */
package com.miui.home.launcher.compat;

import android.view.View;

import com.miui.home.launcher.DeviceConfig;

/**
 * See {@link LayoutDropRuleFactory}
 */
public class LayoutDropRuleSqueezePlaces implements LayoutDropRule {
    @Override
    public int[] findNearestLinearVacantArea(int cellCountX, int cellCountY, int dragX, int dragY,
            int spanX, int spanY,
            View[][] cellOccupied, boolean allowImplicitSqueeze) {
        int[] dragPositionCell = new int[2];
        // Clamps to the grid, so a drag point outside it still starts from an edge cell.
        pointToCell(dragX, dragY, dragPositionCell, cellCountX, cellCountY);
        int flattenedIndex = cellToPositionIndex(dragPositionCell[0], dragPositionCell[1], cellCountX);
        int startIndex = flattenedIndex;
        // Example on a 4-column LTR grid starting at index 9, which is cell (1,2): the scan tries
        // 9, 10, 11 and so on up to the last index, and only then 8 down to 0.
        while (flattenedIndex < (cellCountX * cellCountY)) {
            positionIndexToCell(flattenedIndex, dragPositionCell, cellCountX);
            if (!isCellOccupied(cellCountX, cellCountY, dragPositionCell[0], dragPositionCell[1],
                    spanX, spanY, cellOccupied)) {
                // The same array is reused for every candidate, so the returned value is the last
                // cell written.
                return dragPositionCell;
            }
            flattenedIndex++;
        }

        flattenedIndex = startIndex - 1;
        while (flattenedIndex >= 0) {
            positionIndexToCell(flattenedIndex, dragPositionCell, cellCountX);
            if (!isCellOccupied(cellCountX, cellCountY, dragPositionCell[0], dragPositionCell[1],
                    spanX, spanY, cellOccupied)) {
                return dragPositionCell;
            }
            flattenedIndex--;
        }

        return null;
    }

    @Override
    public boolean isLegalXY(int x, int y, int spanX, int spanY) {
        return true;
    }

    /**
     * Integer division takes the cell containing the point; e.g. x = 250 with padding 20 and width
     * 100 gives column 2.
     */
    private void pointToCell(int x, int y, int[] cell, int cellCountX, int cellCountY) {
        cell[0] = (x - DeviceConfig.getWorkspaceCellPaddingSide()) / DeviceConfig.getCellWidth();
        cell[1] = (y - DeviceConfig.getWorkspaceCellPaddingTop()) / DeviceConfig.getCellHeight();
        cell[0] = Math.max(0, Math.min(cell[0], cellCountX - 1));
        cell[1] = Math.max(0, Math.min(cell[1], cellCountY - 1));
    }

    /**
     * In RTL the column is mirrored: on a 4-column grid cell (1,2) gives 2*4+2 = 10 instead of 9.
     */
    private int cellToPositionIndex(int cellX, int cellY, int cellCountX) {
        return (cellY * cellCountX) + (DeviceConfig.isLayoutRtl() ? (cellCountX - cellX - 1) : cellX);
    }

    /**
     * Inverse of cellToPositionIndex; RTL index 10 on 4 columns gives back column 4-1-2 = 1, row
     * 2.
     */
    private void positionIndexToCell(int pos, int[] cell, int cellCountX) {
        if (DeviceConfig.isLayoutRtl()) {
            cell[0] = cellCountX - 1 - (pos % cellCountX);
        } else {
            cell[0] = pos % cellCountX;
        }
        cell[1] = pos / cellCountX;
    }

    /**
     * The span always extends right and down from the given cell, even in RTL. Any part falling
     * outside the grid counts as occupied, so an item never overhangs the edge.
     */
    boolean isCellOccupied(int cellCountX, int cellCountY, int dragCellX, int dragCellY, int spanX,
            int spanY, View[][] cellOccupied) {
        for (int cellX = 0; cellX < spanX; cellX++) {
            if (dragCellX + cellX >= cellCountX) {
                return true;
            }
            for (int cellY = 0; cellY < spanY; cellY++) {
                if (dragCellY + cellY >= cellCountY) {
                    return true;
                }
                View v = cellOccupied[dragCellX + cellX][dragCellY + cellY];
                if (v != null) {
                    return true;
                }
            }
        }
        return false;
    }
}
