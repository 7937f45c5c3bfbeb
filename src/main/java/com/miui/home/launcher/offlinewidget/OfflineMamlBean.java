/*
 * Read-only data holder for one offline item: an id, horizontal and vertical spans, a type, a
 * version list and a notification value. No setter or constructor assigns the fields, so each
 * getter returns null until something else fills them.
 */
package com.miui.home.launcher.offlinewidget;

import java.util.List;

public class OfflineMamlBean {
    private String productId;
    /**
     * These are boxed Integer fields, so they stay null when unset, and a caller that unboxes
     * getSpanX, getSpanY, getType or getSendNotification must check for null first.
     */
    private Integer spanX;
    private Integer spanY;
    private Integer type;
    private List<String> versionList;
    private Integer sendNotification;

    public String getProductId() {
        return productId;
    }

    public Integer getSpanX() {
        return spanX;
    }

    public Integer getSpanY() {
        return spanY;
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
