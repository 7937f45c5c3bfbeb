/*
 * Supplies a new ServiceDeliveryInfo whenever the service-delivery item factory asks for one.
 */
package com.miui.home.launcher.servicedeliver

import com.miui.home.data.IItemInfo
import com.miui.home.model.api.infofactory.IServiceDeliveryInfoGenerator

class ServiceDeliveryInfoGenerator : IServiceDeliveryInfoGenerator {
    override fun generateServiceDeliveryInfo(): IItemInfo {
        return ServiceDeliveryInfo()
    }
}
