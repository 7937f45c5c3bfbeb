/*
 * Mutable placement record for one layout item, shared by reference across all grid cells it
 * covers and changed in place by each handler. The widget fields default to values that fail the
 * checks later made on them (positive config spans, non-empty productId, positive categoryId).
 */
package com.miui.home.model.core.layout;

import android.appwidget.AppWidgetProviderInfo;

public class LayoutItemInfo {
    public long id;
    public int cellX;
    public int cellY;
    public int spanX;
    public int spanY;
    public long screenId;
    public Object tag;

    public AppWidgetProviderInfo providerInfo = null;
    /**
     * Set from MaML widget data; when both are positive they override the stored span in
     * ChangeSizeHandler and in the saved row.
     */
    public int configSpanX = -1;
    public int configSpanY = -1;
    public String productId = "";
    public int categoryId = -1;

    /**
     * Stamp set by SaveDtaHandler so that an item covering several cells is saved once per pass.
     */
    public long accessTag;

    public LayoutItemInfo(long id, int cellX, int cellY, int spanX, int spanY, long screenId, Object tag) {
        this.id = id;
        this.cellX = cellX;
        this.cellY = cellY;
        this.spanX = spanX;
        this.spanY = spanY;
        this.tag = tag;
        this.screenId = screenId;
    }

    public void initWidgetInfo(AppWidgetProviderInfo info, int spanX, int spanY, String productId, int categoryId) {
        this.providerInfo = info;
        this.configSpanX = spanX;
        this.configSpanY = spanY;
        this.productId = productId;
        this.categoryId = categoryId;
    }

    @Override
    public String toString() {
        return "id=" + id +
                ",screenId=" + screenId +
                ",cellX=" + cellX +
                ",cellY=" + cellY +
                ",spanX=" + spanX +
                ",spanY=" + spanY +
                ",providerInfo=" + (providerInfo == null) +
                ",configSpanX=" + configSpanX +
                ",configSpanY=" + configSpanY +
                ",productId=" + productId +
                ",categoryId=" + categoryId +
                ",tag=" + tag;
    }
}
