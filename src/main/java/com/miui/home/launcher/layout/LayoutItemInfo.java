/*
 * Mutable per-item record used while re-laying out screens: position, span and screen copied from
 * a launcher ItemInfo, the view as tag, and optional widget data. The -1 and empty-string defaults
 * mean unset. SaveDtaHandler writes configSpanX/configSpanY instead of spanX/spanY only when both
 * are above zero, and it uses accessTag as a scratch mark to write each item once per screen pass.
 */
package com.miui.home.launcher.layout;

import android.appwidget.AppWidgetProviderInfo;

public class LayoutItemInfo {
    public AppWidgetProviderInfo providerInfo = null;
    public long id;
    public long screenId;
    public int cellX;
    public int cellY;
    public int spanX;
    public int spanY;
    public int configSpanX = -1;
    public int configSpanY = -1;
    public String productId = "";
    public int categoryId = -1;
    public Object tag;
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

    public void initWidgetInfo(AppWidgetProviderInfo providerInfo, int configSpanX, int configSpanY, String productId, int categoryId) {
        this.providerInfo = providerInfo;
        this.configSpanX = configSpanX;
        this.configSpanY = configSpanY;
        this.productId = productId;
        this.categoryId = categoryId;
    }

    @Override
    public String toString() {
        // providerInfo is reported only as whether it is null, not by its contents.
        return "id=" + id + ",screenId=" + screenId + ",cellX=" + cellX + ",cellY=" + cellY + ",spanX=" + spanX +
                ",spanY=" + spanY + ",providerInfo=" + (providerInfo == null) + "," +
                "configSpanX=" + configSpanX + ",configSpanY=" + configSpanY + ",productId=" + productId +
                ",categoryId=" + categoryId + ",tag=" + tag;
    }
}
