/*
 * Chooses where a dragged item lands on a phone grid. It first takes the grid position nearest the
 * drag point, measured by the top-left pixel from cellToPoint, where the item's span fits inside
 * the grid. It then walks cells in row order from that position, forward to the grid's end and
 * then backward to its start. It returns the first cell that is empty, or that holds a single-cell
 * item allowed to be squeezed. isLegalXY separately limits where multi-cell items may sit.
 */
package com.miui.home.launcher.compat;

import android.view.View;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.model.api.ItemInfo;

/**
 * See {@link LayoutDropRuleFactory}
 */
public class LayoutDropRuleForSwapPlaces implements LayoutDropRule {
    @Override
    public int[] findNearestLinearVacantArea(int cellCountX, int cellCountY, int originDragX,
            int originDragY, int spanX,
            int spanY, View[][] occupied, boolean allowImplicitSqueeze) {
        // Null when the item is wider or taller than the grid, because then no position is scored.
        int[] vacantCell = findNearestVacantArea(originDragX, originDragY, spanX, spanY, cellCountX, cellCountY);
        if (vacantCell == null) {
            return null;
        }
        // Only the single cell at each position is checked, not the item's full span. Example on a
        // 4-column grid starting at (3,1): the forward pass visits (3,1), then (0,2), (1,2) and so
        // on.
        for (int y = vacantCell[1]; y < cellCountY; y++) {
            for (int x = ((y == vacantCell[1]) ? vacantCell[0] : 0); x < cellCountX; x++) {
                View child = occupied[x][y];
                if (child == null) {
                    return new int[]{x, y};
                }
                ItemInfo info = (ItemInfo) child.getTag();
                if (canBeSqueezedByIcons(info.spanX, info.spanY, info.itemType) && allowImplicitSqueeze) {
                    return new int[]{x, y};
                }
            }
        }
        // The backward pass starts one cell before the start, e.g. from (3,1) it visits (2,1),
        // (1,1), (0,1), then (3,0). A start in column 0 begins at -1, so that row is skipped.
        for (int y = vacantCell[1]; y >= 0; y--) {
            for (int x = ((y == vacantCell[1]) ? (vacantCell[0] - 1) : (cellCountX - 1)); x >= 0; x--) {
                View child = occupied[x][y];
                if (child == null) {
                    return new int[]{x, y};
                }
                ItemInfo info = (ItemInfo) child.getTag();
                if (canBeSqueezedByIcons(info.spanX, info.spanY, info.itemType) && allowImplicitSqueeze) {
                    return new int[]{x, y};
                }
            }
        }

        return null;
    }

    @Override
    public boolean isLegalXY(int x, int y, int spanX, int spanY) {
        if (spanX > 1 && x % 2 != 0) return false; // span x > 1 should landed on an even x
        if (spanY > 1 && y % 2 != 0) return false; // span y > 1 should landed on an even y

        if (spanX == 4 && x != 0) return false; // span x == 4 should landed on 0

        if (spanX == 4 && y != 0 && y != 2) return false; // span x == 4 should landed on y 0 or 2

        return true;
    }

    private int[] findNearestVacantArea(int dragX, int dragY, int itemWidth, int itemHeight,
            int cellCountX, int cellCountY) {
        final int[] bestXY = new int[2];
        final int[] tmpXY = new int[2];
        double bestDistance = Double.MAX_VALUE;

        // Scanning from the bottom-right corner with a strict less-than keeps the first position
        // seen on a tie, meaning the lowest row and then the rightmost column.
        for (int y = cellCountY - itemHeight; y >= 0; y--) {
            for (int x = cellCountX - itemWidth; x >= 0; x--) {
                cellToPoint(x, y, tmpXY);
                final double distance = Math.pow(tmpXY[0] - dragX, 2) + Math.pow(tmpXY[1] - dragY, 2);
                if (distance >= bestDistance) continue;
                bestXY[0] = x;
                bestXY[1] = y;
                bestDistance = distance;
            }
        }

        if (bestDistance == Double.MAX_VALUE) {
            return null;
        } else {
            return bestXY;
        }
    }

    /**
     * Gives the pixel of a cell's top-left corner; e.g. with side padding 20 and cell width 100,
     * column 2 maps to x = 220.
     */
    void cellToPoint(int cellX, int cellY, int[] result) {
        result[0] = DeviceConfig.getWorkspaceCellPaddingSide() + cellX * DeviceConfig.getCellWidth();
        result[1] = DeviceConfig.getWorkspaceCellPaddingTop() + cellY * DeviceConfig.getCellHeight();
    }

    /**
     * Single-cell items qualify unless their itemType is one of the three listed values; anything
     * spanning more than one cell never does.
     */
    private boolean canBeSqueezedByIcons(int spanX, int spanY, int itemType) {
        if (spanX > 1 || spanY > 1) return false;

        if (itemType == 4 || itemType == 19 || itemType == 6) {
            return false;
        }

        return true;
    }
}
