/*
 * Holds the resource ids of accessibility descriptions for a carousel's switch, page-up and
 * page-down actions; the constructor sets each field directly.
 */
package com.miui.miuiwidget.servicedelivery;

public class ServiceDeliveryAccessibilityDesc {
    public int carouselSwitchDescResId;
    public int carouselPageUpDescResId;
    public int carouselPageDownDescResId;

    public ServiceDeliveryAccessibilityDesc(int carouselSwitchDescResId, int carouselPageUpDescResId, int carouselPageDownDescResId) {
        this.carouselSwitchDescResId = carouselSwitchDescResId;
        this.carouselPageUpDescResId = carouselPageUpDescResId;
        this.carouselPageDownDescResId = carouselPageDownDescResId;
    }
}
