/*
 * Picks the widget provider class name from a column count.
 */
package com.miui.miuiwidget.servicedelivery.utils;

public class ServiceDeliveryUtil {
    public static final String MEDIUM_SERVICE_DELIVERY_PROVIDER_NAME = "com.miui.personalassistant.widget.MediumServiceDeliveryProvider";
    public static final String SMALL_SERVICE_DELIVERY_PROVIDER_NAME = "com.miui.personalassistant.widget.SmallServiceDeliveryProvider";

    public static String getWidgetProviderName(int mColumnCount) {
        // Four or more columns give the medium provider, fewer give the small one. For example, 4
        // or 5 gives medium and 2 or 3 gives small.
        return mColumnCount >= 4 ? MEDIUM_SERVICE_DELIVERY_PROVIDER_NAME : SMALL_SERVICE_DELIVERY_PROVIDER_NAME;
    }

}
