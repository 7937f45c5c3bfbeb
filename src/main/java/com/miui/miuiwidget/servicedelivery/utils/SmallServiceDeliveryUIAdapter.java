/*
 * Adds small-style grid spacing to the adapter: item spacing and the outer grid margin, both as
 * fractions of the total width.
 */
package com.miui.miuiwidget.servicedelivery.utils;

public abstract class SmallServiceDeliveryUIAdapter extends ServiceDeliveryUIAdapter {

    public final float SERVICE_DELIVERY_TOTAL_WIDTH = 160;
    public final float SERVICE_DELIVERY_TOTAL_HEIGHT = 160;
    public final float SMALL_GRID_ITEM_PADDING = 0.071875f;
    public final float GRID_PADDING = 0.1f;

    public int getGridItemPaddingH() {
        return (int) (totalWidth * SMALL_GRID_ITEM_PADDING);
    }

    public int getGridItemPaddingV() {
        // Also uses totalWidth, so the vertical spacing always equals the horizontal one.
        return (int) (totalWidth * SMALL_GRID_ITEM_PADDING);
    }

    public int getGridPadding() {
        // For example, a total width of 400 gives a grid margin of 40.
        return (int) (totalWidth * GRID_PADDING);
    }
}
