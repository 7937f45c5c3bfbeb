package com.miui.home.launcher.grid;

/**
 * Listener that holds a grid config and is told when the grid changes.
 */
public interface GridConfigChangeCallback {
    void onGridChanged();

    /**
     * @param gridConfig changed grid config
     */
    void setGrid(GridConfig gridConfig);
    /**
     * @return inner grid config
     */
    GridConfig getGridConfig();
    /**
     * get listener grid type
     */
    GridType getGridType();
}
