/*
 * Builds home-screen grid layouts as GridConfig objects from the screen size, icon size, top and
 * bottom insets and cell counts. Two methods size the cells so that countY rows fill the free
 * height. One gives a portrait layout and the other a landscape layout with width and height
 * swapped. The other two reuse the cell size and indicator height of an existing config from the
 * other orientation, then spread the leftover height around the grid. In every method the dock bar
 * height is iconSize times dockBarScale, truncated to an int.
 */
package com.miui.home.launcher.grid;

public class GridCalculator {
    /**
     * Fixed dock multiplier: with iconSize 100 the calculate methods get a dockBarHeight of (int)
     * 135.0 = 135.
     */
    public static float getDockBarScale() {
        return 1.35f;
    }

    /**
     * Used as indicatorBarScale by the two methods that size cells: with iconSize 100 the
     * indicator is 100 pixels high when the dock shows and 50 when it is hidden.
     */
    public static float getIndicatorBarScale(boolean isDockBarVisible) {
        return isDockBarVisible ? 1.0f : 0.5f;
    }

    /**
     * width and height are the portrait dimensions; the resulting landscape config swaps them.
     */
    public static GridConfig calculateLandGridConfigBasedVerticalGridConfig(
            GridConfig verticalGridConfig,
            int width,
            int height,
            int iconSize,
            int top,
            int bottom,
            float indicatorBarScale,
            float dockBarScale,
            int countX,
            int countY) {
        // Cell size and indicator height come from the portrait config, so icons keep their size
        // after rotation. Only the dock height is computed again.
        int cellSize = verticalGridConfig.getCellSize();
        int dockBarHeight = (int) (iconSize * dockBarScale);
        int indicatorBarHeight = verticalGridConfig.getIndicatorBarHeight();
        // The portrait width is the landscape screen height, so it is the vertical extent here.
        // Example: width 1080, top 50, bottom 30, indicator 50, dock 135 gives 815. With cellSize
        // 150 and countY 4 the leftover is 215, restSpace is 43 and gridTop is 50 + 129 = 179.
        int restHeight = width - top - bottom - indicatorBarHeight - dockBarHeight;
        int restSpaceInGrid = restHeight - cellSize * countY;
        // three fifths of the remaining space go above the grid, one fifth below the indicator
        int restSpace = restSpaceInGrid / 5;
        int gridTop = top + restSpace * 3;
        // Centres the grid across the landscape width (the portrait height). An odd leftover
        // truncates, so the left margin can be one pixel less than the right.
        int gridLeft = (height - cellSize * countX) / 2;
        return new GridConfig.GridConfigBuilder()
                .setWidth(height)
                .setHeight(width)
                .setCountX(countX)
                .setCountY(countY)
                .setTop(gridTop)
                .setLeft(gridLeft)
                .setBottom(bottom)
                .setCellSize(cellSize)
                .setIndicatorBarHeight(indicatorBarHeight)
                .setDockBarHeight(dockBarHeight)
                .setIconSize(iconSize)
                .setIndicatorMarginBottom(bottom + dockBarHeight + restSpace)
                .build();
    }

    public static GridConfig calculateVerticalGridConfigBasedLandGridConfig(
            GridConfig landGridConfig,
            int width,
            int height,
            int iconSize,
            int top,
            int bottom,
            float indicatorBarScale,
            float dockBarScale,
            int countX,
            int countY) {
        // Portrait counterpart of the method above: it takes cell size and indicator height from
        // the landscape config and uses width and height as given, with no swap.
        int dockBarHeight = (int) (iconSize * dockBarScale);
        int cellSize = landGridConfig.getCellSize();
        int indicatorBarHeight = landGridConfig.getIndicatorBarHeight();
        int restHeight = height - top - bottom - indicatorBarHeight - dockBarHeight;
        int restSpaceInGrid = restHeight - cellSize * countY;
        // three fifths of the remaining space go above the grid, one fifth below the indicator
        int restSpace = restSpaceInGrid / 5;
        int gridTop = top + restSpace * 3;
        int gridLeft = (width - cellSize * countX) / 2;
        return new GridConfig.GridConfigBuilder()
                .setWidth(width)
                .setHeight(height)
                .setCountX(countX)
                .setCountY(countY)
                .setTop(gridTop)
                .setLeft(gridLeft)
                .setBottom(bottom)
                .setCellSize(cellSize)
                .setIndicatorBarHeight(indicatorBarHeight)
                .setDockBarHeight(dockBarHeight)
                .setIconSize(iconSize)
                .setIndicatorMarginBottom(bottom + dockBarHeight + restSpace)
                .build();
    }

    /**
     * width and height are the portrait dimensions; the resulting landscape config swaps them.
     */
    public static GridConfig calculateGridConfigBasedLandscape(
            int width,
            int height,
            int iconSize,
            int top,
            int bottom,
            float indicatorBarScale,
            float dockBarScale,
            int countX,
            int countY) {
        // countY must be non-zero; the integer division below throws ArithmeticException
        // otherwise.
        int dockBarHeight = (int) (iconSize * dockBarScale);
        int indicatorBarHeight = (int) (iconSize * indicatorBarScale);
        // Cells fill all of the free vertical extent. Example: width 1080, top 50, bottom 30,
        // indicator 100, dock 135 gives 765 / 4 = 191. Top is then used unchanged as the grid top.
        int cellSize = (width - top - bottom - indicatorBarHeight - dockBarHeight) / countY;
        // With height 2340 and countX 5: (2340 - 955) / 2 = 692.
        int gridLeft = (height - cellSize * countX) / 2;
        // The indicator margin is just bottom + dock, so the indicator sits directly on the dock.
        // The 1-pixel remainder of 765 / 4 ends up in getIndicatorMarginTop.
        return new GridConfig.GridConfigBuilder()
                .setWidth(height)
                .setHeight(width)
                .setCountX(countX)
                .setCountY(countY)
                .setTop(top)
                .setLeft(gridLeft)
                .setBottom(bottom)
                .setCellSize(cellSize)
                .setIndicatorBarHeight(indicatorBarHeight)
                .setDockBarHeight(dockBarHeight)
                .setIconSize(iconSize)
                .setIndicatorMarginBottom(bottom + dockBarHeight)
                .build();
    }

    /**
     * Portrait form of calculateGridConfigBasedLandscape: the same arithmetic, using height for
     * the vertical extent and width for centring, with no swap.
     */
    public static GridConfig calculateGridConfigBasedVertical(int width,
                                                              int height,
                                                              int iconSize,
                                                              int top,
                                                              int bottom,
                                                              float indicatorBarScale,
                                                              float dockBarScale,
                                                              int countX,
                                                              int countY) {
        int dockBarHeight = (int) (iconSize * dockBarScale);
        int indicatorBarHeight = (int) (iconSize * indicatorBarScale);
        int cellSize = (height - top - bottom - indicatorBarHeight - dockBarHeight) / countY;
        int gridLeft = (width - cellSize * countX) / 2;
        return new GridConfig.GridConfigBuilder()
                .setWidth(width)
                .setHeight(height)
                .setCountX(countX)
                .setCountY(countY)
                .setTop(top)
                .setLeft(gridLeft)
                .setBottom(bottom)
                .setCellSize(cellSize)
                .setIndicatorBarHeight(indicatorBarHeight)
                .setDockBarHeight(dockBarHeight)
                .setIconSize(iconSize)
                .setIndicatorMarginBottom(bottom + dockBarHeight)
                .build();
    }
}
