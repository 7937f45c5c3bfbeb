/*
 * Plain data holder for an app on offer: identity, publisher, download and policy links, version,
 * install state and widget dimensions.
 */
package com.miui.miuiwidget.servicedelivery.bean;

public class AppInfo {
    /**
     * 应用 包名
     */
    public String appPackage;
    /**
     * 应用 名称
     */
    public String appName;
    /**
     * 应用开发者 描述
     */
    public String appPublisherName;
    /**
     * 应用下载地址
     */
    public String appDownloadUrl;
    /**
     * 应用的版本code
     */
    public int appVersionCode;
    /**
     * 应用的版本名字
     */
    public String appVersionName;
    /**
     * 安装状态
     */
    public int installStatus;
    /**
     * 隐私声明
     */
    public String appPrivacyUrl;
    /**
     * 权限声明
     */
    public String appPermissionUrl;
    /**
     * 微件尺寸
     */
    public int appWidgetHeight;
    /**
     * Paired with appWidgetHeight above; both are raw ints and no unit is set here.
     */
    public int appWidgetWidth;
}
