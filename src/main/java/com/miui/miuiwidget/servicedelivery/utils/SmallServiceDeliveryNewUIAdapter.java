/*
 * Small-style adapter whose view and container fill the whole total size. Its padding and
 * indicator sizes are fixed fractions of the total width or height. Every result is truncated to
 * int by the cast.
 */
package com.miui.miuiwidget.servicedelivery.utils;

public class SmallServiceDeliveryNewUIAdapter extends SmallServiceDeliveryUIAdapter {

    /**
     * Fractions of the total size, where 1 means the full width or height.
     */
    public final float SERVICE_DELIVERY_WIDTH = 1f;
    public final float SERVICE_DELIVERY_HEIGHT = 1f;
    public final float SERVICE_DELIVERY_CONTAINER_WIDTH = 1f;
    public final float SERVICE_DELIVERY_CONTAINER_HEIGHT = 1f;
    public final float SERVICE_DELIVERY_INDICATOR_WIDTH = 0.0325f;
    public final float SERVICE_DELIVERY_INDICATOR_PADDING_H = 0.03125f;
    public final float SERVICE_DELIVERY_INDICATOR_PADDING_V = 0.025f;
    public final float SMALL_SERVICE_DELIVERY_PADDING = 0.05f;

    @Override
    public int getStyle() {
        return STYLE_SMALL;
    }

    @Override
    public int getServiceDeliveryWidth(int width) {
        return (int) (SERVICE_DELIVERY_WIDTH * width);
    }

    @Override
    public int getServiceDeliveryHeight(int height) {
        return (int) (SERVICE_DELIVERY_HEIGHT * height);
    }

    @Override
    public int getPadding() {
        // The padding fraction is applied to the width. For example, a total width of 400 gives
        // (int)(400 × 0.05) = 20.
        return (int) (totalWidth * SMALL_SERVICE_DELIVERY_PADDING);
    }

    @Override
    public int getContainerWidth() {
        return (int) (SERVICE_DELIVERY_CONTAINER_WIDTH * totalWidth);
    }

    @Override
    public int getContainerHeight() {
        return (int) (SERVICE_DELIVERY_CONTAINER_HEIGHT * totalHeight);
    }

    @Override
    public int getIndicatorWidth() {
        return (int) (totalWidth * SERVICE_DELIVERY_INDICATOR_WIDTH);
    }

    @Override
    public int getIndicatorPaddingH() {
        // For example, a total width of 320 gives (int)(320 × 0.03125) = 10.
        return (int) (totalWidth * SERVICE_DELIVERY_INDICATOR_PADDING_H);
    }

    @Override
    public int getIndicatorPaddingV() {
        // The vertical indicator padding scales with the total height, not the width.
        return (int) (totalHeight * SERVICE_DELIVERY_INDICATOR_PADDING_V);
    }
}
