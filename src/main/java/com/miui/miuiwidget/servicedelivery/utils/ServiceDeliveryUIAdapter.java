/*
 * Abstract base that turns a total width and height into integer sizes for a service-delivery
 * view: the view itself, its container, its padding and its page indicator. Callers set totalWidth
 * and totalHeight first, because the no-argument getters and most subclass rules read them.
 */
package com.miui.miuiwidget.servicedelivery.utils;

public abstract class ServiceDeliveryUIAdapter {

    /**
     * Stays 0 until a caller sets it, so every size derived from it is 0 until then.
     */
    public int totalWidth = 0;

    public int totalHeight = 0;

    public static final int STYLE_SMALL = 1;

    public static final int STYLE_MEDIUM = 2;

    public abstract int getStyle();

    public abstract int getServiceDeliveryWidth(int width);

    /**
     * Applies the subclass's one-argument width rule to the stored totalWidth.
     */
    public int getServiceDeliveryWidth() {
        return getServiceDeliveryWidth(totalWidth);
    }

    public abstract int getServiceDeliveryHeight(int height);

    public int getServiceDeliveryHeight() {
        return getServiceDeliveryHeight(totalHeight);
    }

    public abstract int getContainerWidth();

    public abstract int getContainerHeight();

    public abstract int getPadding();

    public abstract int getIndicatorWidth();

    public abstract int getIndicatorPaddingH();

    public abstract int getIndicatorPaddingV();

    public final float SERVICE_DELIVERY_INDICATOR_WIDTH_DEF = 3.6f;


}
