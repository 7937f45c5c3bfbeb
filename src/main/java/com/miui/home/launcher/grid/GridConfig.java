/*
 * Holds one grid layout: screen size, cell counts and sizes, margins and dock and indicator sizes.
 * It is filled through the nested builder and read through getters. Several getters derive values
 * from fields that must be set together, such as the gap above the indicator, the dock icon width
 * and the widget size. The text and widget values come from an optional CustomConfig and fall back
 * to 0 when none is set. A shared all-zero instance is available through emptyInstance.
 */
package com.miui.home.launcher.grid;

public class GridConfig {
    private String name;
    private int width;
    private int height;
    private int countX;
    private int countY;
    private int top;
    private int left;
    private int bottom;
    private int cellSize;
    private int indicatorBarHeight;
    private int dockBarHeight;
    private int iconSize;
    private int indicatorMarginBottom;
    /**
     * Null unless setCustomConfig is called; the builder has no setter for it.
     */
    private CustomConfig customConfig;

    /**
     * Private, so instances come only from the builder or emptyInstance.
     */
    private GridConfig() {

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setCountX(int countX) {
        this.countX = countX;
    }

    public void setCountY(int countY) {
        this.countY = countY;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setCellSize(int cellSize) {
        this.cellSize = cellSize;
    }

    public void setIndicatorBarHeight(int indicatorBarHeight) {
        this.indicatorBarHeight = indicatorBarHeight;
    }

    public void setDockBarHeight(int dockBarHeight) {
        this.dockBarHeight = dockBarHeight;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setIndicatorMarginBottom(int indicatorMarginBottom) {
        this.indicatorMarginBottom = indicatorMarginBottom;
    }

    public void setCustomConfig(CustomConfig customConfig) {
        this.customConfig = customConfig;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getBottom() {
        return bottom;
    }

    public int getCellSize() {
        return cellSize;
    }

    public int getIndicatorBarHeight() {
        return indicatorBarHeight;
    }

    /**
     * Height left between the grid bottom and the indicator bar. Example: height 1080, top 179,
     * cells 150 * 4 = 600, indicatorMarginBottom 30 + 135 + 43 = 208 and indicator 50 give 1080 -
     * 179 - 600 - 208 - 50 = 43.
     */
    public int getIndicatorMarginTop() {
        return height - top - cellSize * countY - indicatorMarginBottom - indicatorBarHeight;
    }

    public int getDockBarHeight() {
        return dockBarHeight;
    }

    /**
     * Dock icons are as tall as the whole dock bar.
     */
    public int getDockIconHeight() {
        return dockBarHeight;
    }

    /**
     * Icon size plus half of the dock's extra height: with iconSize 100 and dockBarHeight 135 this
     * is 100 + 35 / 2 = 117 after integer division.
     */
    public int getDockIconWidth() {
        return iconSize + (dockBarHeight - iconSize) / 2;
    }

    public int getIconSize() {
        return iconSize;
    }

    public int getIndicatorMarginBottom() {
        return indicatorMarginBottom;
    }

    /**
     * spanX cells minus the unused fraction of one cell. Example: cellSize 200, percent 0.8 and
     * spanX 2 give 200 * (2 - 0.2) = 360. The float result is truncated toward zero by the cast.
     */
    public int getWidgetSize(int spanX) {
        if (customConfig == null) {
            return 0;
        } else {
            return (int) (cellSize * (spanX - (1 - customConfig.getWidgetPercentInSingleGrid())));
        }
    }

    public int getTextSize() {
        if (customConfig == null) {
            return 0;
        } else {
            // The outer class can read the nested class's private field directly; no getter is
            // needed.
            return customConfig.textSize;
        }
    }

    public int getTextMarginTop() {
        if (customConfig == null) {
            return 0;
        } else {
            return customConfig.textMarginTop;
        }
    }

    /**
     * Width and height are not included in this string.
     */
    @Override
    public String toString() {
        return "GridConfig{" +
                "name='" + name +
                ", countX=" + countX +
                ", countY=" + countY +
                ", top=" + top +
                ", left=" + left +
                ", cellSize=" + cellSize +
                ", indicatorBarHeight=" + indicatorBarHeight +
                ", dockBarHeight=" + dockBarHeight +
                ", bottom=" + bottom +
                ", iconSize=" + iconSize +
                ", indicatorMarginBottom=" + indicatorMarginBottom +
                ", customConfig=" + customConfig +
                '}';
    }

    /**
     * Wraps one GridConfig created in the constructor, and each setter writes straight into it. So
     * build returns that same object every time, and setter calls after build change configs
     * already returned.
     */
    public static class GridConfigBuilder {
        private final GridConfig mGridConfig;

        public GridConfigBuilder() {
            mGridConfig = new GridConfig();
        }

        public GridConfigBuilder setWidth(int width) {
            mGridConfig.setWidth(width);
            return this;
        }

        public GridConfigBuilder setHeight(int height) {
            mGridConfig.setHeight(height);
            return this;
        }

        public GridConfigBuilder setCountX(int countX) {
            mGridConfig.setCountX(countX);
            return this;
        }

        public GridConfigBuilder setCountY(int countY) {
            mGridConfig.setCountY(countY);
            return this;
        }

        public GridConfigBuilder setTop(int top) {
            mGridConfig.setTop(top);
            return this;
        }

        public GridConfigBuilder setLeft(int left) {
            mGridConfig.setLeft(left);
            return this;
        }

        public GridConfigBuilder setBottom(int bottom) {
            mGridConfig.setBottom(bottom);
            return this;
        }

        public GridConfigBuilder setCellSize(int cellSize) {
            mGridConfig.setCellSize(cellSize);
            return this;
        }

        public GridConfigBuilder setIndicatorBarHeight(int indicatorBarHeight) {
            mGridConfig.setIndicatorBarHeight(indicatorBarHeight);
            return this;
        }

        public GridConfigBuilder setDockBarHeight(int dockBarHeight) {
            mGridConfig.setDockBarHeight(dockBarHeight);
            return this;
        }

        public GridConfigBuilder setIconSize(int iconSize) {
            mGridConfig.setIconSize(iconSize);
            return this;
        }

        public GridConfigBuilder setIndicatorMarginBottom(int indicatorMarginBottom) {
            mGridConfig.setIndicatorMarginBottom(indicatorMarginBottom);
            return this;
        }

        /**
         * Does no checks: fields never set stay 0, and name and customConfig stay null.
         */
        public GridConfig build() {
            return mGridConfig;
        }
    }

    /**
     * Optional extras for widget and text sizing. Its fields are set only in the constructor,
     * because the class has no setters.
     */
    public static class CustomConfig {

        /**
         * 占单个格子的多少
         */
        private float widgetPercentInSingleGrid;
        private int textSize;
        private int textMarginTop;

        public CustomConfig(float widgetPercentInSingleGrid, int textSize, int textMarginTop) {
            this.widgetPercentInSingleGrid = widgetPercentInSingleGrid;
            this.textSize = textSize;
            this.textMarginTop = textMarginTop;
        }

        public float getWidgetPercentInSingleGrid() {
            return widgetPercentInSingleGrid;
        }

        @Override
        public String toString() {
            return "CustomConfig{" +
                    "widgetPercentInSingleGrid=" + widgetPercentInSingleGrid +
                    ", textSize=" + textSize +
                    ", textMarginTop=" + textMarginTop +
                    '}';
        }
    }

    /**
     * Holder idiom: EMPTY is created when this class is first initialised, which happens on the
     * first emptyInstance call. The JVM's class initialisation makes that creation happen once,
     * even across threads.
     */
    private static class SingletonInstance {
        private static final GridConfig EMPTY = new GridConfig();
    }

    /**
     * Returns the same shared object on every call. All its numbers are 0 and its name and custom
     * config are null, so its widget and text getters return 0.
     */
    public static GridConfig emptyInstance() {
        return SingletonInstance.EMPTY;
    }
}
