package com.miui.home.launcher.compat;

import android.view.View;

import com.miui.home.launcher.DeviceConfig;

/**
 * 手机布局规则
 */
public class LayoutDropRuleOnPhone implements LayoutDropRule {

    @Override
    public int[] findNearestLinearVacantArea(int countX, int countY, int pivotX, int pivotY, int spanX, int spanY, View[][] occupied, boolean extraParams) {
        int cellX;
        int cellY;
        int[] point = new int[2];
        pointToCell(pivotX, pivotY, point, countX, countY);
        cellX = point[0];
        cellY = point[1];

        int startYx = cellToPositionIndex(cellX, cellY, countX);

        // This is a linear search, so we iterate until we find the first open space.
        // Since this is a linear not a 2d knapsack problem we can just start at
        // this point and search until we find an empty position big enough to
        // place the new icon.
        for (int current = startYx; current < countX * countY; ++current) {
            positionIndexToCell(current, point, countX);
            cellX = point[0];
            cellY = point[1];
            if (!isCellOccupied(countX, countY, cellX, cellY, spanX, spanY, occupied)) {
                return point;
            }
        }
        for (int current = startYx - 1; current >= 0; --current) {
            positionIndexToCell(current, point, countX);
            cellX = point[0];
            cellY = point[1];
            if (!isCellOccupied(countX, countY, cellX, cellY, spanX, spanY, occupied)) {
                return point;
            }
        }

        return null;
    }

    /**
     * Results are clamped into the grid, so a point in the padding or past the edge maps to the
     * nearest edge cell.
     */
    private void pointToCell(int pivotX, int pivotY, int[] resultCellXy, int countX, int countY) {
        // 点对应的坐标减去屏幕左侧的预留空间，计算出可用的单元格数
        resultCellXy[0] = (pivotX - DeviceConfig.getWorkspaceCellPaddingSide())
                / (DeviceConfig.getCellWidth() + DeviceConfig.getCellHorizontalSpacing());
        // 点对应的坐标减去屏幕顶部的预留空间，计算出可用的单元格数
        resultCellXy[1] = (pivotY - DeviceConfig.getWorkspaceCellPaddingTop())
                / (DeviceConfig.getCellHeight() + DeviceConfig.getCellVerticalSpacing());

        resultCellXy[0] = Math.max(0, Math.min(resultCellXy[0], countX - 1));
        resultCellXy[1] = Math.max(0, Math.min(resultCellXy[1], countY - 1));
    }

    /**
     * Given a cellX and cellY, returns a unique id that can be used to compare cells locations and
     * each cell maps to unique id.  This also depends on the screen dimensions.
     */
    private int cellToPositionIndex(int cellX, int cellY, int countX) {
        // In right-to-left layouts columns are mirrored, so the scan runs from the right edge.
        // With countX 4, cellX 0 in row 1 gives 3 + 4 = 7.
        return (DeviceConfig.isLayoutRtl() ? (countX - cellX - 1) : cellX) + cellY * countX;
    }

    /**
     * Get the next highest Y and X positions that correspond to the given linear position index.
     */
    private void positionIndexToCell(int positionIndex, int[] cellXY, int countX) {
        // Inverse of cellToPositionIndex. With countX 4 in right-to-left, index 7 gives column 4 -
        // 1 - 3 = 0 and row 1.
        cellXY[0] = DeviceConfig.isLayoutRtl()
                ? (countX - 1 - positionIndex % countX) : positionIndex % countX;
        cellXY[1] =  positionIndex / countX;
    }

    /**
     * Returns {@code true} if the region occupied by an item covering {@param cellX}, {@param cellY}
     * and spanning {@param spanX}, {@param spanY} cells is already occupied.
     *
     * @return True is the region is occupied.
     */
    boolean isCellOccupied(int countX, int countY, int cellX, int cellY, int spanX, int spanY, View[][] occupied) {
        // 判断cellX, cellY和spanX, spanY的范围内是否有view
        for (int x = 0; x < spanX; x++) {
            int currentX = cellX + x;
            if (currentX >= countX) {
                // 超出屏幕右侧边界
                return true;
            }
            for (int y = 0; y < spanY; y++) {
                int currentY = cellY + y;
                if (currentY >= countY) {
                    // 超出屏幕下侧边界
                    return true;
                }
                if (occupied[currentX][currentY] != null) {
                    // 已有view
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isLegalXY(int x, int y, int spanX, int spanY) {
        return true;
    }
}
