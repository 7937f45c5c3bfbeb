/*
 * Gson model for one delivered intent. Loose JSON blocks are kept as JsonObject, alongside
 * identifiers, validity periods and the candidate cards read from the JSON key "target". Each card
 * carries an app, widget or MAML payload plus dark and light picture links, both remote and local.
 */
package com.miui.miuiwidget.servicedelivery.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IntentServiceInfo {
    public JsonObject intentExtra = null;
    public JsonObject extraInfo = null;
    public JsonObject intentionProperty = null;
    public JsonObject ranking = null;
    public JsonObject slots = null;
    public JsonObject source = null;
    /**
     * Feedback stays enabled unless the payload sets it to false, because Gson keeps field
     * defaults from the no-arg constructor.
     */
    public boolean isFeedbackEnabled = true;

    public String intentId;
    public int intentSource;

    public String instanceId;
    public int intentionType;
    public List<IntentionPeriod> periodList;
    @SerializedName("target")
    public List<IntentCard> intentCardList; // 卡片列表

    public static class IntentCard {
        public String implUniqueCode;

        // 图片
        public String darkPicture;
        public String lightPicture;
        public String localDarkPicture;
        public String localLightPicture;

        // APP卡片
        public AppInfo appInfo;

        // Widget卡片
        public WidgetImplInfo widgetImplInfo;
        // 微件
        public MamlImplInfo mamlImplInfo;
        // 实现类型
        public int implType;
        /**
         * 目标app的包名
         */
        public String packageName;

        // 曝光类型
        public int targetExposeType = 0;
    }

    public static class IntentionPeriod {
        /**
         * The start and end of a period, stored as longs; no unit is fixed here.
         */
        public long startTime;
        public long endTime;
    }
}
