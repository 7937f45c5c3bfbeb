/*
 * Builds analytics events for the service delivery widget and sends them through MiuiWidgetTracker
 * on the background executor, so each track method returns at once. Every event starts from a copy
 * of the host's extra params. It then gets the layout status for the current style, the provider
 * name from the host span, the screen index, a fixed source value and a tip from the host. App
 * items and widget services add their own fields per item. Ad app items also send advert events
 * through trackAd, and widget clicks and exposures are passed on to MiAIMessenger after tracking.
 */
package com.miui.miuiwidget.servicedelivery.track;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.miui.miuiwidget.servicedelivery.bean.IntentServiceInfo;
import com.miui.miuiwidget.servicedelivery.model.AppItem;
import com.miui.miuiwidget.servicedelivery.model.WidgetItem;
import com.miui.miuiwidget.servicedelivery.utils.MiAIMessenger;
import com.miui.miuiwidget.servicedelivery.utils.PackageUtils;
import com.miui.miuiwidget.servicedelivery.utils.ServiceDeliveryUtil;
import com.miui.miuiwidget.servicedelivery.view.ServiceDeliveryLayout;
import com.miui.miuiwidget.servicedelivery.view.ServiceDeliveryLayoutHost;
import com.miui.miuiwidget.track.AdvertParams;
import com.miui.miuiwidget.track.MiuiWidgetTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class ServiceDeliveryTracker {

    private static final String TAG = "ServiceDeliveryTracker";
    private final Context context;
    private final ServiceDeliveryLayoutHost host;
    private final MiuiWidgetTracker tracker;
    private final Executor backgroundExecutor;
    /**
     * Not final, because onLayoutStyleChanged replaces it. Each queued task reads it when the task
     * runs on the executor, not when it was queued.
     */
    private ServiceDeliveryLayout.LayoutStyle style;

    public ServiceDeliveryTracker(Context context, ServiceDeliveryLayoutHost host,
            MiuiWidgetTracker tracker,
            ServiceDeliveryLayout.LayoutStyle style, Executor backgroundExecutor) {
        this.context = context;
        this.host = host;
        this.tracker = tracker;
        this.style = style;
        this.backgroundExecutor = backgroundExecutor;
    }

    public void onLayoutStyleChanged(ServiceDeliveryLayout.LayoutStyle style) {
        this.style = style;
    }

    /**
     * Sends one "expose" event for the whole layout. App items go into self_component_item_array
     * and widget services into self_component_service_array, and each entry carries its own list
     * position.
     */
    public void trackExposure(Map<String, Object> extraParams, List<WidgetItem> widgetItemList,
            List<AppItem> appItemList) {
        backgroundExecutor.execute(() -> {
            try {
                // Keys from extraParams override host params with the same name, and the common
                // fields put after them override both.
                Map<String, Object> params = new HashMap<>(host.getExtraTrackParams());
                params.putAll(extraParams);
                putStatus(params, host, style);
                putWidgetProviderName(params, host);
                putScreenLocation(params, host);
                putDefaultSource(params);
                // An empty list leaves its array key out of the event entirely.
                if (!appItemList.isEmpty()) {
                    List<Map<String, Object>> appItemParamsList = new ArrayList<>();
                    // Positions come from the list index i, so a skipped null entry leaves a gap:
                    // items at indexes 0 and 2 report locations 1 and 3.
                    for (int i = 0; i < appItemList.size(); i++) {
                        Map<String, Object> appItemParams = new HashMap<>();
                        AppItem appItem = appItemList.get(i);
                        if (appItem == null) {
                            continue;
                        }
                        putAppItemParams(context, appItemParams, appItem, i);
                        appItemParamsList.add(appItemParams);
                        // Each ad item also sends its own VIEW advert event, once per call to this
                        // method.
                        if (TextUtils.equals(AppItem.CATEGORY_AD, appItem.category)) {
                            trackAppItemAdExposure(appItem);
                        }
                    }
                    params.put("self_component_item_array", appItemParamsList);
                }

                if (!widgetItemList.isEmpty()) {
                    List<Map<String, Object>> aiParamsList = new ArrayList<>();
                    for (int i = 0; i < widgetItemList.size(); i++) {
                        Map<String, Object> aiParams = new HashMap<>();
                        WidgetItem widgetItem = widgetItemList.get(i);
                        // Each entry gets only the basic service fields (full is false), so expId,
                        // traceId, topicName and domain never appear per service.
                        putAiParams(aiParams, widgetItem.intentExtra, i, false);
                        aiParamsList.add(aiParams);
                    }
                    params.put("self_component_service_array", aiParamsList);
                }
                params.put("tip", host.getTrackTips().exposureTip);
                tracker.track(context, "expose", params);
            } catch (Exception e) {
                Log.e(TAG, "trackExposure", e);
            }
        });
    }

    /**
     * Sends one VIEW advert event with the ad's ex, view monitor URLs and tracking strategy.
     * Without AdInfo, ex is "", the URLs are null and trackingStrategy is not set.
     */
    private void trackAppItemAdExposure(AppItem item) {
        AdvertParams params = new AdvertParams();
        AppItem.AdInfo adInfo = item.adInfo;
        params.ex = adInfo != null ? adInfo.ex : "";
        params.analyticsEvent = "VIEW";
        params.oneTrackEvent = "view";
        if (adInfo != null && adInfo.parameters != null) {
            params.trackingStrategy = adInfo.parameters.getOrDefault(AppItem.TRACKING_STRATEGY, "");
        }
        params.monitorUrls = adInfo != null ? adInfo.viewMonitorUrls : null;

        tracker.trackAd(context, params);
    }

    /**
     * Sends two or three advert events in order: CLICK with the click monitor URLs, then a
     * launch-start event, then a launch-success event only when isLaunchSuccess is true. The
     * deeplink or package-name variant of the launch events is chosen from actionType alone. Only
     * the CLICK event carries monitor URLs.
     */
    private void trackAppItemAdClick(AppItem item, boolean isLaunchSuccess) {
        String ex = "";
        String strategy = "";
        List<String> clickMonitorUrls = null;
        final boolean isDeeplink = TextUtils.equals(item.actionType, AppItem.ACTION_DEEPLINK);
        AdvertParams params = new AdvertParams();
        AppItem.AdInfo adInfo = item.adInfo;
        if (adInfo != null) {
            // The value is copied as is, so a null ex in AdInfo stays null here, unlike the ""
            // used when AdInfo is absent.
            ex = adInfo.ex;
            clickMonitorUrls = adInfo.clickMonitorUrls;
            if (adInfo.parameters != null) {
                strategy = adInfo.parameters.getOrDefault(AppItem.TRACKING_STRATEGY, "");
            }
        }
        params.ex = ex;
        params.monitorUrls = clickMonitorUrls;
        // 数据追踪
        params.analyticsEvent = "CLICK";
        params.oneTrackEvent = "click";
        params.trackingStrategy = strategy;
        tracker.trackAd(context, params);

        AdvertParams startParams = new AdvertParams();
        startParams.ex = ex;

        if (isDeeplink) {
            startParams.analyticsEvent = "APP_LAUNCH_START_DEEPLINK";
            startParams.oneTrackEvent = "APP_LAUNCH_START_DEEPLINK";
        } else {
            startParams.analyticsEvent = "APP_LAUNCH_START_PACKAGENAME";
            startParams.oneTrackEvent = "APP_LAUNCH_START_PACKAGENAME";
        }

        startParams.trackingStrategy = strategy;
        tracker.trackAd(context, startParams);

        if (isLaunchSuccess) {
            AdvertParams successParams = new AdvertParams();
            successParams.ex = ex;
            if (isDeeplink) {
                successParams.analyticsEvent = "APP_LAUNCH_SUCCESS_DEEPLINK";
                successParams.oneTrackEvent = "APP_LAUNCH_SUCCESS_DEEPLINK";
            } else {
                successParams.analyticsEvent = "APP_LAUNCH_SUCCESS_PACKAGENAME";
                successParams.oneTrackEvent = "APP_LAUNCH_SUCCESS_PACKAGENAME";
            }
            successParams.trackingStrategy = strategy;
            tracker.trackAd(context, successParams);
        }
    }

    /**
     * Sends a "click" event for one app item, with index turned into a 1-based location. For items
     * in CATEGORY_AD it then runs the advert click chain with the launch result.
     */
    public void trackAppItemClick(AppItem appItem, int index, boolean isSuccess) {
        backgroundExecutor.execute(() -> {
            Map<String, Object> params = new HashMap<>(host.getExtraTrackParams());
            // App fields are put after the host params, so they override any host keys of the same
            // name; the common fields added next override those in turn.
            putAppItemParams(context, params, appItem, index);
            putStatus(params, host, style);
            putWidgetProviderName(params, host);
            putScreenLocation(params, host);
            putDefaultSource(params);
            params.put("self_component_click_type", "应用建议");
            params.put("tip", host.getTrackTips().appItemClickTip);
            tracker.track(context, "click", params);
            if (TextUtils.equals(AppItem.CATEGORY_AD, appItem.category)) {
                trackAppItemAdClick(appItem, isSuccess);
            }
        });
    }

    /**
     * Parses widgetExtra for the full service fields (the basic ones plus expId, traceId,
     * topicName and domain) and sends a "click" event marked as a service card click.
     */
    public void trackWidgetClick(String widgetExtra, int index) {
        backgroundExecutor.execute(() -> {
            try {
                Map<String, Object> params = new HashMap<>(host.getExtraTrackParams());
                putAiParams(params, widgetExtra, index, true);
                putStatus(params, host, style);
                putWidgetProviderName(params, host);
                putScreenLocation(params, host);
                putDefaultSource(params);
                params.put("self_component_click_type", "服务卡片");
                params.put("tip", host.getTrackTips().widgetClickTip);
                tracker.track(context, "click", params);
            } catch (Exception e) {
                Log.e(TAG, "trackWidgetClick", e);
            }
            // The click is forwarded after the tracking attempt, even if it failed.
            MiAIMessenger.notifyClickEvent(context, widgetExtra);
        });
    }

    /**
     * Works like trackWidgetClick but sends an "expose" event that includes expose_duration.
     * MiAIMessenger is told of the exposure even when tracking threw.
     */
    public void trackWidgetExposure(String widgetExtra, int index, long exposeMillis) {
        backgroundExecutor.execute(() -> {
            try {
                Map<String, Object> params = new HashMap<>(host.getExtraTrackParams());
                putAiParams(params, widgetExtra, index, true);
                putStatus(params, host, style);
                putWidgetProviderName(params, host);
                putScreenLocation(params, host);
                putDefaultSource(params);
                putExposeDuration(params, exposeMillis);
                params.put("tip", host.getTrackTips().widgetExposureTip);
                tracker.track(context, "expose", params);
            } catch (Exception e) {
                Log.e(TAG, "trackWidgetExposure", e);
            }
            MiAIMessenger.notifyExposeEvent(context, widgetExtra, exposeMillis);
        });
    }

    /**
     * Stores the raw millisecond count with no conversion; for example, 1.5 seconds is stored as
     * 1500.
     */
    public void putExposeDuration(Map<String, Object> trackParams, long exposeMillis) {
        trackParams.put("expose_duration", exposeMillis);
    }

    /**
     * Reports a switch as a "click" event with the full service fields. It differs from a widget
     * click only by widgetSwitchTip and by having no self_component_click_type, and nothing is
     * passed to MiAIMessenger.
     */
    public void trackWidgetSwitch(String intent, int index) {
        backgroundExecutor.execute(() -> {
            try {
                Map<String, Object> params = new HashMap<>(host.getExtraTrackParams());
                putAiParams(params, intent, index, true);
                putStatus(params, host, style);
                putWidgetProviderName(params, host);
                putScreenLocation(params, host);
                putDefaultSource(params);
                params.put("tip", host.getTrackTips().widgetSwitchTip);
                tracker.track(context, "click", params);
            } catch (Exception e) {
                Log.e(TAG, "trackWidgetSwitch", e);
            }
        });
    }

    /**
     * Sends a "press" event. extraParams go in before the service and common fields, so those
     * fields win on any clashing key.
     */
    public void trackFeedbackMenuShow(Map<String, Object> extraParams, String widgetExtra,
            int index) {
        backgroundExecutor.execute(() -> {
            try {
                Map<String, Object> params = new HashMap<>(host.getExtraTrackParams());
                params.putAll(extraParams);
                putAiParams(params, widgetExtra, index, true);
                putStatus(params, host, style);
                putWidgetProviderName(params, host);
                putScreenLocation(params, host);
                putDefaultSource(params);
                params.put("tip", host.getTrackTips().feedbackMenuShowTip);
                tracker.track(context, "press", params);
            } catch (Exception e) {
                Log.e(TAG, "trackFeedbackMenuShow", e);
            }
        });
    }

    /**
     * Parses widgetExtra with Gson into IntentServiceInfo and adds the basic fields, plus the
     * extra-info fields when full is true. A null or unparseable string leads to an exception that
     * every calling task catches and logs, so that event is not sent.
     */
    private static void putAiParams(Map<String, Object> trackParams, String widgetExtra, int index,
            boolean full) {
        Gson gson = new Gson();
        IntentServiceInfo info = gson.fromJson(widgetExtra, IntentServiceInfo.class);
        putBasicAiParams(trackParams, info, index);
        if (full) {
            putExtraAiParams(trackParams, info);
        }
    }

    private static void putBasicAiParams(Map<String, Object> trackParams, IntentServiceInfo info,
            int index) {
        trackParams.put("self_component_intentId", info.intentId);
        String topicName = getStringSafely(info.extraInfo, "topicName");
        // The topic name is split on dots and the second part kept: "a.b.c" gives "b". A non-empty
        // name with no dot has no second part, so it throws and fails the event.
        if (!TextUtils.isEmpty(topicName)) {
            trackParams.put("self_component_topic_subcategory",
                    topicName.split("\\.")[1]);
        }
        JsonObject intentionProperty = info.intentionProperty;
        // The position is 1-based: list index 0 is reported as 1.
        trackParams.put("self_component_service_offset", index + 1);
        trackParams.put("self_component_service_subCategory",
                getStringSafely(intentionProperty, "subCategory"));
        trackParams.put("self_component_service_name",
                getStringSafely(intentionProperty, "name"));
        trackParams.put("self_component_service_category",
                getStringSafely(intentionProperty, "category"));
        // The ranking object is turned back into JSON text; a null ranking becomes the string
        // "null".
        trackParams.put("self_component_service_ranking",
                jsonObjectToString(info.ranking));
        // Only the first intent card's targetExposeType is used, so intentCardList must hold at
        // least one card.
        trackParams.put("self_component_targetExposeType",
                getTargetExposeType(info.intentCardList.get(0).targetExposeType));
        trackParams.put("self_design_new", "");
    }

    private static void putExtraAiParams(Map<String, Object> trackParams, IntentServiceInfo info) {
        // When extraInfo is null, all four fields become "" and each lookup logs an error.
        JsonObject extraInfo = info.extraInfo;
        trackParams.put("self_component_service_expId",
                getStringSafely(extraInfo, "expId"));
        trackParams.put("self_component_service_traceId",
                getStringSafely(extraInfo, "traceId"));
        trackParams.put("self_component_service_topicName",
                getStringSafely(extraInfo, "topicName"));
        trackParams.put("self_component_service_domain",
                getStringSafely(extraInfo, "domain"));
    }

    /**
     * Sets the 1-based location, the package name, the install status, the display name and the
     * recommendation type label. The install check runs on every call, so the status reflects the
     * device when the event is built.
     */
    private static void putAppItemParams(Context context, Map<String, Object> trackParams,
            AppItem item, int index) {
        trackParams.put("self_component_item_location", index + 1);
        trackParams.put("app_package_name", item.packageName);
        final boolean isInstall = PackageUtils.checkInstall(context, item.packageName);
        trackParams.put("app_package_install_status", isInstall ? "已安装" : "未安装");
        // An installed app reports the name PackageUtils reads for the package; otherwise the
        // item's own title is used.
        trackParams.put("app_display_name",
                isInstall ? PackageUtils.getAppName(context, item.packageName) : item.title);
        // A null category is reported as null.
        trackParams.put("recom_type", getRecomType(item.category));
    }

    /**
     * Maps codes 0, 1 and 2 to the pinned, high-priority and low-priority labels; any other code
     * gives "".
     */
    public static String getTargetExposeType(int targetExposeType) {
        switch (targetExposeType) {
            case 0:
                return "置顶态";
            case 1:
                return "高优态";
            case 2:
                return "低优态";
            default:
                return "";
        }
    }

    /**
     * Maps the four AppItem categories, plus "default" and "selected", to display labels; any
     * other value passes through unchanged. Switching on "" keeps a null from throwing in the
     * string switch, yet the default branch returns the original null.
     */
    private static String getRecomType(String recomType) {
        switch (recomType == null ? "" : recomType) {
            case AppItem.CATEGORY_AD:
                return "广告";
            case AppItem.CATEGORY_DEFAULT:
                return "兜底推荐";
            case AppItem.CATEGORY_OP:
                return "运营配置";
            case AppItem.CATEGORY_RECOMMEND:
                return "算法推荐";
            case "default":
                return "默认推荐";
            case "selected":
                return "用户编辑";
            default:
                return recomType;
        }
    }

    /**
     * Returns "" for a null object or a missing key. A value that is not a primitive, such as a
     * nested object, throws from getAsString.
     */
    private static String getStringSafely(JsonObject jsonObject, String name) {
        if (jsonObject == null) {
            Log.e(TAG, "getStringSafely:jsonObject == null");
            return "";
        }
        JsonElement element = jsonObject.get(name);
        return element != null ? element.getAsString() : "";
    }

    public static void putWidgetProviderName(Map<String, Object> params,
            ServiceDeliveryLayoutHost host) {
        // The provider name depends only on the host's spanX, as mapped by ServiceDeliveryUtil.
        String widgetProviderName = ServiceDeliveryUtil.getWidgetProviderName(host.spanX());
        params.put("widget_provider_name", widgetProviderName);
    }

    public static void putStatus(Map<String, Object> params, ServiceDeliveryLayoutHost host,
            ServiceDeliveryLayout.LayoutStyle style) {
        params.put("self_component_staus", getComponentStatus(host, style));
    }

    /**
     * DEFAULT style always reports app suggestions only. In any other style, a spanX below 4
     * reports service cards only, and 4 or more reports service cards with app suggestions. For
     * example, a host 2 wide in a non-DEFAULT style gives "纯服务卡片".
     */
    public static String getComponentStatus(ServiceDeliveryLayoutHost host,
            ServiceDeliveryLayout.LayoutStyle style) {
        final int spanX = host.spanX();
        if (spanX < 4) {
            return style == ServiceDeliveryLayout.LayoutStyle.DEFAULT ? "纯应用建议" : "纯服务卡片";
        } else {
            return style == ServiceDeliveryLayout.LayoutStyle.DEFAULT ? "纯应用建议" : "服务卡片应用建议";
        }
    }

    public static void putDefaultSource(Map<String, Object> params) {
        // Every event is marked as not coming from the default source.
        params.put("component_default_source", "非默认");
    }

    /**
     * A new Gson is made on each call; a null argument serializes to "null".
     */
    private static String jsonObjectToString(JsonObject jsonObject) {
        Gson gson = new Gson();
        return gson.toJson(jsonObject);
    }

    public static void putScreenLocation(Map<String, Object> params, ServiceDeliveryLayoutHost host) {
        // The host's screen index is sent as given, with no offset.
        params.put("screen_location", host.screenIndex());
    }

}
