/*
 * Read-only data holder for one offline widget entry: package and provider names, a type, a
 * version list and a notification value. No setter or constructor assigns the fields, so each
 * getter returns null until something else fills them.
 */
package com.miui.home.launcher.offlinewidget;

import java.util.List;

public class OfflineWidgetBean {
    private String packageName;
    private String widgetProviderName;
    private Integer type;
    private List<String> versionList;
    private Integer sendNotification;

    public String getPackageName() {
        return packageName;
    }

    public String getWidgetProviderName() {
        return widgetProviderName;
    }

    public Integer getType() {
        return type;
    }

    public List<String> getVersionList() {
        return versionList;
    }

    public Integer getSendNotification() {
        return sendNotification;
    }
}
