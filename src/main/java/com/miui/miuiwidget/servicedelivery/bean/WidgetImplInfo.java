/*
 * Server description of an app widget; BeanUtil matches widgetProviderName against the installed
 * providers.
 */
package com.miui.miuiwidget.servicedelivery.bean;

public class WidgetImplInfo {
    public int appWidgetId;
    public String widgetProviderName;
    public String name;
    public String desc;
    public String appPackage;
    public String widgetSize;
}
