/*
 * Declares a generator that returns a service delivery item as a plain IItemInfo.
 */
package com.miui.home.model.api.infofactory

import com.miui.home.data.IItemInfo

interface IServiceDeliveryInfoGenerator {
    fun generateServiceDeliveryInfo(): IItemInfo
}
