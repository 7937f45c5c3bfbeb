/*
 * A snapshot of delivery content: a timestamp, the app recommendations and the widget items, none
 * of them null by default.
 */
package com.miui.miuiwidget.servicedelivery.model;

import java.util.Collections;
import java.util.List;

public class DataSet {
    public long timestamp = 0;

    /**
     * app推荐数据
     */
    public AppItemDataSet appItemDataSet = new AppItemDataSet();

    /**
     * The default is an immutable empty list, so callers must assign a new list rather than add to
     * this one.
     */
    public List<WidgetItem> widgetItemList = Collections.emptyList();
}
