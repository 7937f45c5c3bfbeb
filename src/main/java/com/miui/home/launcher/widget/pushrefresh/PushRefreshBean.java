/*
 * Fields of a widget push-refresh request, filled from JSON by Gson.
 */
package com.miui.home.launcher.widget.pushrefresh;

/**
 * 类描述:推送刷新Widget Bean
 */
public class PushRefreshBean {
    public String widgetProviderName;
    public String widgetId;
    public String extra;
}
