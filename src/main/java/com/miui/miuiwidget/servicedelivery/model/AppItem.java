/*
 * Holds one app recommendation for the widget. It carries the text and icon to show, the category
 * that says where the item came from, and how to launch it through actionType, actionUrl and
 * packageName. Ad entries also carry the reporting data the tracker sends in AdInfo. Equality and
 * hashing use packageName alone, so two items for the same package count as one key in sets and
 * maps whatever their other fields hold.
 */
package com.miui.miuiwidget.servicedelivery.model;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AppItem {
    public static final String CATEGORY_OP = "op"; // 运营配置
    public static final String CATEGORY_AD = "ad"; // 广告
    public static final String CATEGORY_RECOMMEND = "recommend"; // 算法推荐
    public static final String CATEGORY_DEFAULT = "defaultSystem";// 兜底

    public String title;
    public String iconUrl;

    public String localIconPath;

    /**
     * {@link #CATEGORY_OP}、{@link #CATEGORY_AD}、{@link #CATEGORY_RECOMMEND}、{@link #CATEGORY_DEFAULT}
     */
    public String category;

    public String actionUrl;

    /**
     * @see #ACTION_NATIVE、#ACTION_QUICKAPP、#ACTION_H5、#ACTION_DEEPLINK
     */
    public String actionType;

    public String packageName;

    public JsonObject extra;

    /**
     * 广告的信息，用于上报广告信息时使用
     */
    public AdInfo adInfo;
    public String type;


    @Override
    public String toString() {
        return "AppItem{" +
                "title='" + title + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", localIconPath='" + localIconPath + '\'' +
                ", category='" + category + '\'' +
                ", actionUrl='" + actionUrl + '\'' +
                ", actionType='" + actionType + '\'' +
                ", packageName='" + packageName + '\'' +
                ", extra=" + extra +
                ", adInfo=" + adInfo +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Two items are equal when their packageName values match, and two null package names also
     * count as a match; title, category, action and ad data are never compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AppItem appItem = (AppItem) o;
        return Objects.equals(packageName, appItem.packageName);
    }

    @Override
    public int hashCode() {
        // The hash uses packageName only, matching equals.
        return Objects.hash(packageName);
    }

    public static final String ACTION_NATIVE = "native";
    public static final String ACTION_QUICKAPP = "quickapp";
    public static final String ACTION_H5 = "h5";
    public static final String ACTION_DEEPLINK = "deeplink";
    /**
     * The key ServiceDeliveryTracker looks up in AdInfo.parameters when it builds ad events; a
     * missing key gives an empty strategy.
     */
    public static final String TRACKING_STRATEGY = "trackingStrategy";

    /**
     * Ad reporting data: the tracker sends ex and the matching monitor URL list with view and
     * click advert events for items whose category is CATEGORY_AD.
     */
    public static class AdInfo {
        /**
         * 广告id
         */
        public String adId;
        /**
         * 广告内容类型
         */
        public String adType;
        /**
         * 点击监测链接
         */
        public List<String> clickMonitorUrls;
        /**
         * 展现监测链接
         */
        public List<String> viewMonitorUrls;
        /**
         * Copied into the ex field of each advert event the tracker sends for this item, for view,
         * click and launch events alike.
         */
        public String ex;
        /**
         * 广告位参数
         */
        public Map<String, String> parameters;
    }
}
