/*
 * Contract between a service-delivery layout and the view that hosts it. The layout pulls
 * placement (screen index, widget id, cell position and span), exposure proportion, device and
 * layout-support flags and tracking text through getters. It pushes requests back through methods
 * such as requestInterceptTouchEvent, setOrClearBlur and onExposureProportionChanged. Trackers and
 * the feedback listener are kept by the host through setter and getter pairs, so the layout reads
 * whatever was last set. getCardInfo builds a log label from the placement values.
 */
package com.miui.miuiwidget.servicedelivery.view;

import java.util.Map;

/**
 * host
 */
public interface ServiceDeliveryLayoutHost {
    /**
     * Plain holder of six tracking strings; the fields are public and mutable, so callers can
     * change them after construction.
     */
    class TrackTips {
        /**
         * 普通卡片曝光跟踪
         */
        public String widgetExposureTip;
        /**
         * 服务投递暴露跟踪
         */
        public String exposureTip;
        /**
         * 点击普通卡片跟踪
         */
        public String widgetClickTip;
        /**
         * 点击服务投递卡片跟踪
         */
        public String appItemClickTip;
        /**
         * 反馈菜单展示跟踪
         */
        public String feedbackMenuShowTip;
        /**
         * 切换服务投递卡片大小跟踪
         */
        public String widgetSwitchTip;

        /**
         * Argument order differs from field order: exposureTip comes first and appItemClickTip
         * last, so swapped arguments still compile but label events wrongly.
         */
        public TrackTips(String exposureTip, String widgetExposureTip, String widgetClickTip, String feedbackMenuShowTip, String widgetSwitchTip, String appItemClickTip) {
            this.exposureTip = exposureTip;
            this.widgetExposureTip = widgetExposureTip;
            this.widgetClickTip = widgetClickTip;
            this.feedbackMenuShowTip = feedbackMenuShowTip;
            this.widgetSwitchTip = widgetSwitchTip;
            this.appItemClickTip = appItemClickTip;
        }
    }

    /**
     * Receives one parameter map per tracking event.
     */
    interface Tracker {
        public void track(Map<String, Object> param);
    }

    interface FeedbackMenuClickListener{
        void onFeedbackClicked();
    }

    /**
     * Values returned by hostType; a host that does not override it reports TYPE_HOME, which is 0.
     */
    int TYPE_HOME = 0;
    int TYPE_PA = 1;

    /**
     * 宿主类型，可用于跟踪
     */
    default int hostType() {
        return TYPE_HOME;
    }

    /**
     * 在宿主里放置的屏幕坐标
     */
    int screenIndex();

    /**
     * 在宿主里放置的widgetId
     */
    int widgetId();

    /**
     * 在宿主里放置的单元cellX
     */
    int cellX();

    /**
     * 在宿主里放置的单元cellY
     */
    int cellY();

    /**
     * 在宿主里放置的多少个cell size
     */
    int spanX();

    /**
     * 在宿主里放置的多少行size
     */
    int spanY();

    /**
     * 获取投递卡片的打点文本
     */
    public TrackTips getTrackTips();

    /**
     * 当期视图组件可曝光的比例，0 <= proportion <= 1 ,值越大，展示的内容越多
     */
    float exposureProportion();

    /**
     * 请求拦截触摸事件
     */
    void requestInterceptTouchEvent();

    /**
     * 通知宿主，视图组件曝光比例变化了
     */
    void onExposureProportionChanged(float exposureProportion);

    boolean isFoldDevice();

    /**
     * 开启或清除模糊背景
     */
    void setOrClearBlur(boolean enable);

    /**
     * 是否支持新的服务样式
     */
    boolean isSupportNewLayout();

    /**
     * 是否适配新的服务样式
     */
    boolean isCompatibleNewLayout();

    /**
     * 开启反馈
     */
    void enableFeedbackMenu();

    /**
     * 关闭反馈
     */
    void disableFeedbackMenu();

    /**
     * 是否开启反馈
     */
    boolean isFeedbackMenuEnabled();

    /**
     * 设置自定义曝光打点
     */
    void setExposureTracker(Tracker tracker);

    /**
     * 获取自定义曝光打点回调
     */
    Tracker getExposureTracker();

    /**
     * 设置点击反馈回调监听
     */
    void setFeedbackMenuClickListener(FeedbackMenuClickListener listener);

    /**
     * 获取反馈点击事件监听
     */
    FeedbackMenuClickListener getFeedbackMenuClickListener();

    /**
     * 设置反馈菜单弹出埋点打点
     */
    void setFeedbackMenuShowTracker(Tracker tracker);

    /**
     * 反馈菜单弹出埋点打点
     */
    Tracker getFeedbackMenuShowTracker();

    /**
     * 获取扩展属性
     */
    Map<String, Object> getExtraTrackParams();

    /**
     * Includes only screen index, widget id and cell position, not span; for example 1, 42, 0, 2
     * gives " screenIndex:1 widget id:42 cell x:0 cell y:2" with a leading space.
     */
    default String getCardInfo() {
        return " screenIndex:" + screenIndex() + " widget id:" + widgetId() + " cell x:" + cellX() + " cell y:" + cellY();
    }
}
