/*
 * Decides where an item of a given span may land on the pad workspace grid. isLegalXY limits which
 * origins are allowed: items more than one cell wide must start on an even column, items more than
 * one cell tall must start on an even row, and four-wide items may only start at column 0 on row 0
 * or 2. findNearestLinearVacantArea first picks the origin whose pixel point, from cellToPoint and
 * the DeviceConfig cell metrics, lies closest to the pivot. It then scans forward in row-major
 * order, then backward, and returns the first origin that fitsArea accepts. Occupants count as
 * movable only when behavior is true, and only if they are single-cell and not of item types 4, 19
 * or 6.
 */
package com.miui.home.launcher.compat;

import android.view.View;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.model.api.ItemInfo;

/**
 * 平板布局规则
 */
public class LayoutDropRuleOnPad implements LayoutDropRule {

    @Override
    public boolean isLegalXY(int x, int y, int spanX, int spanY) {
        // For example, a 2x2 item at x=1 is rejected, while a one-wide item may sit on any column.
        if (spanX > 1 && x % 2 != 0) {
            return false;
        }
        if (spanY > 1 && y % 2 != 0) {
            return false;
        }
        // 四列宽的条目只能排在第一列
        if (spanX == 4 && x != 0) {
            return false;
        }
        // 四列宽的条目只能从第0行或第2行开始
        return spanX != 4 || y == 0 || y == 2;
    }

    /**
     * 查找最接近R*C位置可用的坐标
     */
    @Override
    public int[] findNearestLinearVacantArea(int countX, int countY, int pivotX, int pivotY, int spanX, int spanY, View[][] occupied, boolean behavior) {
        // 获取最接近R*C位置的坐标
        int[] computedPoint = findNearestVacantArea(pivotX, pivotY, spanX, spanY, countX, countY);
        // This is null only when the span is larger than the grid in some direction, because then
        // no origin is tried.
        if (computedPoint == null) {
            return null;
        }

        // 以最接近的位置向后查询可用的位置
        for (int i = computedPoint[1]; i < countY; i++) {
            // The pivot row starts at the pivot column, and every later row starts at column 0.
            for (int j = (i == computedPoint[1] ? computedPoint[0] : 0); j < countX; j++) {
                // fitsArea checks the grid bounds before the occupied array is indexed below.
                if (!fitsArea(j, i, spanX, spanY, countX, countY, occupied, behavior)) {
                    continue;
                }
                if (occupied[j][i] == null) {
                    return new int[]{j, i}; // 返回可用的位置
                } else {
                    // Each occupying view is expected to carry an ItemInfo as its tag.
                    ItemInfo itemInfo = (ItemInfo) occupied[j][i].getTag(); // 获取当前view的信息
                    // 校验是否可以挤开
                    if (canBeSqueezedByIcons(itemInfo.spanX, itemInfo.spanY, itemInfo.itemType) && behavior) {
                        return new int[]{j, i};
                    }
                }
            }
        }
        // 以最接近的位置向前查询可用的位置
        for (int i = computedPoint[1]; i >= 0; i--) {
            // The backward pass starts one column left of the pivot, so the pivot cell is not
            // tested twice; other rows start from the last column.
            for (int j = (i == computedPoint[1] ? computedPoint[0] - 1 : countX - 1); j >= 0; j--) {
                if (!fitsArea(j, i, spanX, spanY, countX, countY, occupied, behavior)) {
                    continue;
                }
                if (occupied[j][i] == null) {
                    return new int[]{j, i}; // 返回可用的位置
                } else {
                    ItemInfo itemInfo = (ItemInfo) occupied[j][i].getTag();
                    if (canBeSqueezedByIcons(itemInfo.spanX, itemInfo.spanY, itemInfo.itemType) && behavior) {
                        return new int[]{j, i};
                    }
                }
            }
        }
        // Neither pass found an origin that fits.
        return null;
    }

    /**
     * 查找最接近R*C的位置坐标,起始位置从屏幕的右下角开始
     *
     * @param pivotX X轴坐标
     * @param pivotY Y轴坐标
     * @param countX X轴方向可用的最大矩阵数
     * @param countY Y轴方向可用的最大矩阵数
     * @return 最接近的坐标，null表示当前屏幕放不下该尺寸
     */
    private int[] findNearestVacantArea(int pivotX, int pivotY, int spanX, int spanY, int countX, int countY) {
        int[] savedPoint = new int[2];
        int[] computedPoint = new int[2];
        double savedDistance = Double.MAX_VALUE;

        // Only origins where the whole span fits are tried, starting from the bottom-right.
        // Because the comparison below is strict, a tie keeps the origin seen first, which is the
        // lower or further-right one.
        for (int i = countY - spanY; i >= 0; i--) {
            for (int j = countX - spanX; j >= 0; j--) {
                cellToPoint(j, i, computedPoint);
                // Squared Euclidean distance is enough for ordering, so no square root is taken.
                // For example, pivot (100,50) and point (130,90) give 900+1600=2500.
                double currentDistance1 = Math.pow(computedPoint[0] - pivotX, 2);
                double currentDistance2 = Math.pow(computedPoint[1] - pivotY, 2);
                double currentDistance = currentDistance1 + currentDistance2;
                if (currentDistance >= savedDistance) continue;
                savedPoint[0] = j;
                savedPoint[1] = i;
                savedDistance = currentDistance;
            }
        }
        // The saved distance is still MAX_VALUE only when both loops never ran.
        if (savedDistance == Double.MAX_VALUE) {
            return null;
        }
        return savedPoint;
    }

    /**
     * 根据cellX和cellY的所处位置计算出对应在屏幕的坐标点
     */
    void cellToPoint(int cellX, int cellY, int[] result) {
        int cellWidth = DeviceConfig.getCellWidth();
        int cellHeight = DeviceConfig.getCellHeight();
        int cellHorizontalSpacing = DeviceConfig.getCellHorizontalSpacing();
        int cellVerticalSpacing = DeviceConfig.getCellVerticalSpacing();
        int cellPaddingSide = DeviceConfig.getWorkspaceCellPaddingSide();
        int cellPaddingTop = DeviceConfig.getWorkspaceCellPaddingTop();
        // This gives the cell's top-left corner. For example, cell width 100, spacing 20, side
        // padding 30 and cellX 2 give 270.
        result[0] = (cellWidth + cellHorizontalSpacing) * cellX + cellPaddingSide;
        result[1] = (cellHeight + cellVerticalSpacing) * cellY + cellPaddingTop;
    }

    /**
     * 判断以(cellX, cellY)为起点的spanX*spanY区域是否在网格内且每个格子为空或可被挤开
     */
    private boolean fitsArea(int cellX, int cellY, int spanX, int spanY, int countX, int countY, View[][] occupied, boolean behavior) {
        // The span must end inside the grid; occupied is indexed as [x][y].
        if (cellX + spanX > countX || cellY + spanY > countY) {
            return false;
        }
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                View view = occupied[x][y];
                if (view != null) {
                    ItemInfo info = (ItemInfo) view.getTag();
                    // When behavior is false, any occupant blocks the area.
                    if (!behavior || !canBeSqueezedByIcons(info.spanX, info.spanY, info.itemType)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 判断当前view是否可以被挤开
     *
     * @param spanX    X方向上占用的尺寸
     * @param spanY    Y方向上占用的尺寸
     * @param itemType 当前view的类型
     */
    private boolean canBeSqueezedByIcons(int spanX, int spanY, int itemType) {
        // Only 1x1 items can be squeezed, and item types 4, 19 and 6 never are.
        return spanX <= 1 && spanY <= 1
                && itemType != 4 && itemType != 19
                && itemType != 6;

    }
}
