package com.miui.home.launcher.grid;

public enum GridType {
    /**
     * Unknown resolves to an empty config in getAvailableGridConfigByType.
     */
    GRID_TYPE_UNKNOWN, // 未知的grid类型，无效
    GRID_TYPE_IN_WORKSPACE, // 工作区有效
    GRID_TYPE_IN_ALL_APPS_WORKSPACE, // 所有应用页面有效
    GRID_TYPE_IN_DOCK // dock应用有效
}
