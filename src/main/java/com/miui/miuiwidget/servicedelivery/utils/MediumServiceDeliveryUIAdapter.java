/*
 * Converts a medium service-delivery widget's total size into pixel sizes for its cards, grid
 * cells, paddings and indicator. Each getter multiplies a fixed ratio, measured against a 344 by
 * 160 reference, by a width or height and truncates to int. Most read the inherited totalWidth and
 * totalHeight fields, while the two delivery-size getters take the size as a parameter.
 */
package com.miui.miuiwidget.servicedelivery.utils;

import com.miui.miuiwidget.servicedelivery.view.ServiceDeliveryLayout;

public class MediumServiceDeliveryUIAdapter extends ServiceDeliveryUIAdapter {

    /** 模型参考尺寸 */
    public final float SERVICE_DELIVERY_TOTAL_WIDTH = 344;
    /**
     * The ratios below are reference lengths over these sizes: 144/344 for the card width, 160/344
     * for the cell width, 8/344 for the outer padding and 7/160 for the item's vertical padding.
     */
    public final float SERVICE_DELIVERY_TOTAL_HEIGHT = 160;

    /**格子内部按钮宽/总体宽**/
    public final float SERVICE_DELIVERY_WIDTH = 0.4186046511627907f;
    /**格子内部按钮高/总体高**/
    public final float SERVICE_DELIVERY_HEIGHT = 0.9f;

    /**格子宽/总体宽**/
    public final float SERVICE_DELIVERY_CONTAINER_WIDTH = 0.4651162790697675f;
    /**格子高/总体高**/
    public final float SERVICE_DELIVERY_CONTAINER_HEIGHT = 0.9f;

    /**
     * Equals 5.2 units of the 344-unit reference width.
     */
    public final float SERVICE_DELIVERY_INDICATOR_WIDTH = 0.015116279069767442f;
    /**Indicator水平左边距/总体宽**/
    public final float MEDIUM_SERVICE_INDICATOR_PADDING_H = 0.018023255813953487f;
    /**Indicator水平上/下边距/总体高**/
    public final float SERVICE_DELIVERY_INDICATOR_PADDING_V = 0.025f;
    /**整体左边距/总体宽**/
    public final float SERVICE_DELIVERY_PADDING = 0.023255813953488372f;


    /**格子宽/总体宽**/
    public final float MEDIUM_GRID_WEIGHT = 0.4651162790697675f;
    /**格子内部Item左右边距/总体宽**/
    public final float MEDIUM_GRID_ITEM_PADDING_H = 0.040697674418604654f;
    /**格子内部Item上下边距/总体高**/
    public final float MEDIUM_GRID_ITEM_PADDING_V = 0.04375f;
    /**格子左边距/总体宽**/
    public final float MEDIUM_GRID_PADDING = 0.03488372093023256f;


    /**
     * Truncates rather than rounds: a totalWidth of 1000 gives 418.6, returned as 418.
     */
    @Override
    public int getServiceDeliveryWidth(int totalWidth) {
        return (int) (SERVICE_DELIVERY_WIDTH * totalWidth);
    }

    @Override
    public int getServiceDeliveryHeight(int totalHeight) {
        return (int) (SERVICE_DELIVERY_HEIGHT * totalHeight);
    }

    /**
     * Uses the same ratio as MEDIUM_GRID_WEIGHT, so it equals getGridWidth for the DELIVERY style.
     */
    @Override
    public int getContainerWidth() {
        return (int) (totalWidth * SERVICE_DELIVERY_CONTAINER_WIDTH);
    }

    @Override
    public int getContainerHeight() {
        return (int) (totalHeight * SERVICE_DELIVERY_CONTAINER_HEIGHT);
    }

    /**
     * Gives -1 for any style other than DELIVERY, including null, so callers must handle that
     * value.
     */
    public int getGridWidth(ServiceDeliveryLayout.LayoutStyle style) {
        return style == ServiceDeliveryLayout.LayoutStyle.DELIVERY ? (int) (totalWidth * MEDIUM_GRID_WEIGHT) : -1;
    }

    /**
     * Reuses the container height ratio, so for DELIVERY it equals getContainerHeight.
     */
    public int getGridHeight(ServiceDeliveryLayout.LayoutStyle style) {
        return style == ServiceDeliveryLayout.LayoutStyle.DELIVERY ? (int) (totalHeight * SERVICE_DELIVERY_CONTAINER_HEIGHT) : -1;
    }

    public int getGridItemPaddingH() {
        return (int) (totalWidth * MEDIUM_GRID_ITEM_PADDING_H);
    }

    public int getGridItemPaddingV() {
        return (int) (totalHeight * MEDIUM_GRID_ITEM_PADDING_V);
    }

    @Override
    public int getPadding() {
        return (int) (totalWidth * SERVICE_DELIVERY_PADDING);
    }

    @Override
    public int getIndicatorPaddingH() {
        return (int) (totalWidth * MEDIUM_SERVICE_INDICATOR_PADDING_H);
    }

    @Override
    public int getIndicatorPaddingV() {
        return (int) (totalHeight * SERVICE_DELIVERY_INDICATOR_PADDING_V);
    }

    @Override
    public int getIndicatorWidth() {
        return (int) (totalWidth * SERVICE_DELIVERY_INDICATOR_WIDTH);
    }

    /**
     * Equals 12 of the 344 reference units; a totalWidth of 1000 gives 34.88, returned as 34.
     */
    public int getGridPadding() {
        return (int) (totalWidth * MEDIUM_GRID_PADDING);
    }

    @Override
    public int getStyle() {
        return 2;
    }
}
