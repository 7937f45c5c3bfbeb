/*
 * Suggested apps, given both as one flat list and grouped by ad slot key.
 */
package com.miui.miuiwidget.servicedelivery.bean;

import com.miui.miuiwidget.servicedelivery.model.AppItem;

import java.util.List;
import java.util.Map;

public class AppSuggest {
    public List<AppItem> appList;
    /**
     * 服务流实验id
     */
    public String experiments;

    // 按广告位分组的应用
    public Map<Integer, List<AppItem>> adMap;
}
