package com.miui.home.launcher.common;

/**
 * 手机折叠屏适配类
 */
public enum FoldScreenMode {
    /**
     * 对于折叠屏手机来说，平时使用的状态
     */
    NORMAL,
    
    /**
     * 打开折叠屏手机内屏的状态。
     */
    LARGE_SCREEN
}
