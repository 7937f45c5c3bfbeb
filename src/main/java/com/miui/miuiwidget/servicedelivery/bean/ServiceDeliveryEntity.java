/*
 * Combined delivery result: intent entries, a finish time and app suggestions.
 */
package com.miui.miuiwidget.servicedelivery.bean;

import java.util.List;

public class ServiceDeliveryEntity {
    public List<IntentServiceInfo> intentServiceInfoList;
    public long finishTime;
    public AppSuggest appSuggest;
}
