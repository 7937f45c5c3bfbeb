/*
 * A source of delivery data that returns a ServiceDeliveryEntity for a given scene string.
 */
package com.miui.miuiwidget.servicedelivery.model;

import com.miui.miuiwidget.servicedelivery.bean.ServiceDeliveryEntity;

public interface DataFetcher {
    ServiceDeliveryEntity fetch(String scene);
}
