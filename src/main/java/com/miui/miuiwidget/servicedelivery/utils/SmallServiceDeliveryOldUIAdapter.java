/*
 * Small-style adapter that shrinks the view to 90% of the total size in both directions. The
 * container keeps the full width but takes only 90% of the height. Padding and indicator sizes are
 * fractions of the total width or height. Its no-argument size getters read totalWidth and
 * totalHeight directly and give the same results as the base class versions.
 */
package com.miui.miuiwidget.servicedelivery.utils;

public class SmallServiceDeliveryOldUIAdapter extends SmallServiceDeliveryUIAdapter {

    /**
     * For example, a total size of 400 × 300 gives a view of 360 × 270.
     */
    public final float SERVICE_DELIVERY_WIDTH = 0.9f;
    public final float SERVICE_DELIVERY_HEIGHT = 0.9f;
    public final float SERVICE_DELIVERY_CONTAINER_WIDTH = 1f;
    /**
     * The same 400 × 300 total gives a container of 400 × 270, narrowed only vertically.
     */
    public final float SERVICE_DELIVERY_CONTAINER_HEIGHT = 0.9f;
    public final float SERVICE_DELIVERY_INDICATOR_WIDTH = 0.022499999f;
    public final float SERVICE_DELIVERY_INDICATOR_PADDING_H = 0.06375f;
    public final float SERVICE_DELIVERY_INDICATOR_PADDING_V = 0.025f;
    public final float SERVICE_DELIVERY_PADDING = 0.05f;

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
    public int getServiceDeliveryWidth() {
        // Matches the base class result, which passes totalWidth to the one-argument form shown
        // above.
        return (int) (SERVICE_DELIVERY_WIDTH * totalWidth);
    }

    @Override
    public int getServiceDeliveryHeight() {
        return (int) (SERVICE_DELIVERY_HEIGHT * totalHeight);
    }

    @Override
    public int getPadding() {
        return (int) (totalWidth * SERVICE_DELIVERY_PADDING);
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
        // For example, a total width of 400 gives 400 × 0.06375 = 25.5, which truncates to 25.
        return (int) (totalWidth * SERVICE_DELIVERY_INDICATOR_PADDING_H);
    }

    @Override
    public int getIndicatorPaddingV() {
        // Scales with the total height, unlike the horizontal padding.
        return (int) (totalHeight * SERVICE_DELIVERY_INDICATOR_PADDING_V);
    }
}
