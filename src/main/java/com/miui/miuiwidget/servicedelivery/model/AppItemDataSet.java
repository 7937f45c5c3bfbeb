/*
 * Groups the app recommendations of one delivery: experiment parameters, an ordered app list, and
 * ad items keyed by integer.
 */
package com.miui.miuiwidget.servicedelivery.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppItemDataSet {
    /**
     * 实验参数
     */
    public String experiments = "";

    public List<AppItem> appList = new ArrayList<>();

    public Map<Integer, List<AppItem>> adMap = new HashMap<>();
}
