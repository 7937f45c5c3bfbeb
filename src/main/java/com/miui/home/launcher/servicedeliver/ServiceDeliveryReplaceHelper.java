/*
 * Replaces existing app widgets from four fixed provider classes with service-delivery widgets.
 * The caller schedules replaceRunnable on a Handler with sendCallbacks and cancels it with
 * removeCallbacks, and both steps are skipped once the "service_deliver_is_replaced" setting is
 * true. The runnable checks support on a background thread, then on the UI thread collects the
 * matching widgets. Each one is passed to MIUIWidgetReplaceHandler as a Bundle. The setting is
 * written after that pass whether or not any widget matched.
 */
package com.miui.home.launcher.servicedeliver;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.miui.home.app.R;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.widget.MIUIWidgetReplaceHandler;
import com.miui.home.launcher.widget.WidgetSettingHelper;
import com.miui.launcher.utils.CollectionUtils;

import java.util.HashSet;
import java.util.Set;

public class ServiceDeliveryReplaceHelper {
    private static final String TAG = "ServiceDeliveryReplaceHelper";
    private final BaseLauncher mLauncher;
    /**
     * A single Runnable instance is kept so that handler.removeCallbacks matches the one posted by
     * sendCallbacks; a new lambda each time would never be removed.
     */
    private final Runnable replaceRunnable = this::tryReplaceToServiceDelivery;

    public ServiceDeliveryReplaceHelper(BaseLauncher launcher) {
        this.mLauncher = launcher;
    }

    public void tryReplaceToServiceDelivery() {
        // The support check runs off the UI thread, and only its result is carried back to the UI
        // thread.
        BackgroundThread.post(() -> {
            boolean supportLDS = ServiceDeliveryUtils.isSupportServiceDelivery(mLauncher);
            Log.i(TAG, "tryReplaceToDelivery: isSupportServiceDelivery " + supportLDS);
            mLauncher.runOnUiThread(() -> {
                // When support is false nothing is replaced and the setting stays false, so a
                // later sendCallbacks posts the runnable again.
                if (supportLDS) {
                    toReplaceDelivery();
                }
            });
        });
    }

    private void toReplaceDelivery() {
        Set<LauncherAppWidgetInfo> widgetItems = new HashSet<>();

        // 过滤出需要替换的组件
        filterReplaceWidget(widgetItems);

        if (CollectionUtils.isEmpty(widgetItems)) {
            Log.e(TAG, "toReplaceDelivery: widgetItems  is empty!");
            // The setting is written even with nothing to replace, so later sendCallbacks calls
            // stop posting.
            updateReplacedStatus();
            return;
        }
        for (LauncherAppWidgetInfo itemInfo : widgetItems) {
            String widgetClassNames = itemInfo.getProvider().getClassName();
            Bundle bundle = new Bundle();
            putWidgetInfo(bundle, itemInfo);
            Log.i(TAG, "toReplaceDelivery: replaceWidget " + widgetClassNames);
            //具体的替换逻辑
            MIUIWidgetReplaceHandler.replaceWidget(mLauncher, bundle);
        }
        updateReplacedStatus();
    }

    private void updateReplacedStatus() {
        WidgetSettingHelper.getInstance().putBoolean("service_deliver_is_replaced", true);
    }

    private void filterReplaceWidget(Set<LauncherAppWidgetInfo> widgetItems) {
        for (LauncherAppWidgetInfo widgetItem : mLauncher.getWidgetItems()) {
            // getProvider() must be non-null for every launcher widget item, or this throws.
            String className = widgetItem.getProvider().getClassName();
            if ("com.miui.personalassistant.service.shortcut.widget.shortcut.MediumShortcutWidgetProvider".equals(className)
                    || "com.miui.personalassistant.service.shortcut.widget.smartshortcut.SmallSmartShortcutWidgetProvider".equals(className)
                    || "com.xiaomi.aireco.ui.widgets.AppCaryardsWidget2x2".equals(className)
                    || "com.xiaomi.aireco.ui.widgets.AppCaryardsWidget2x4".equals(className)) {
                widgetItems.add(widgetItem);
            }
        }
    }

    private void putWidgetInfo(Bundle bundle, LauncherAppWidgetInfo itemInfo) {
        bundle.putInt("replace_widget_id", itemInfo.getAppWidgetId());
        bundle.putInt("replace_widget_type", itemInfo.itemType);
        // widget_type here, and later add_source and picker_tip_source, take the fixed values 5,
        // 1021 and 22 for every replaced widget.
        bundle.putInt("widget_type", 5);
        bundle.putInt("widget_status", itemInfo.status);
        // The key is written only when an origin id exists.
        if (itemInfo.originWidgetId > 0) {
            bundle.putInt("widget_origin_id", itemInfo.originWidgetId);
        }
        // The same localized name fills both widget_title and widget_app_name, in place of the old
        // widget's own name.
        String title = mLauncher.getString(R.string.name_aireco_name);
        bundle.putString("widget_title", title);

        bundle.putString("component_item_info_expand", itemInfo.extension);
        bundle.putInt("widget_app_version", itemInfo.appVersion);
        bundle.putString("widget_app_package", itemInfo.packageName);
        bundle.putString("widget_app_name", title);
        bundle.putInt("widget_span_x", itemInfo.spanX);
        bundle.putInt("widget_span_y", itemInfo.spanY);
        bundle.putBoolean("widget_can_drag_from_home_to_pa", itemInfo.canDragFromHomeToPA);
        bundle.putBoolean("widget_show_warning_toast", itemInfo.showWidgetNumberWarningToast);
        bundle.putString("widget_warning_toast", itemInfo.warningToastForWidgetNumber);
        bundle.putBoolean("widget_show_add_toast", itemInfo.showWidgetAddedToast);

        bundle.putInt("add_source", 1021);
        bundle.putInt("picker_tip_source", 22);
        bundle.putString("picker_id", itemInfo.pickerID);
        // widgetExtraData is added only when the old widget has extras.
        Bundle extra = itemInfo.widgetExtras;
        if (extra != null) {
            bundle.putBundle("widgetExtraData", extra);
        }
        // widget_added_toast is included only when showWidgetAddedToast is true.
        if (itemInfo.showWidgetAddedToast) {
            bundle.putString("widget_added_toast", itemInfo.resultToastForWidgetAdd);
        }
        bundle.putInt("default_source", itemInfo.defaultSource);
    }

    public void removeCallbacks(Handler handler) {
        // Cancelling is skipped once the setting is true.
        boolean replaced = WidgetSettingHelper.getInstance().getBoolean("service_deliver_is_replaced", false);
        Log.d(TAG, "onResume: widget to serviceDeliver isReplace " + replaced);
        if (!replaced) {
            handler.removeCallbacks(getWidgetReplaceToDeliverRunnable());
        }
    }

    public void sendCallbacks(Handler handler, int delay) {
        boolean replaced = WidgetSettingHelper.getInstance().getBoolean("service_deliver_is_replaced", false);
        Log.d(TAG, "onPause: widget to serviceDeliver isReplace " + replaced);
        // Handler.postDelayed takes the delay in milliseconds, and nothing is posted once the
        // setting is true.
        if (!replaced) {
            handler.postDelayed(getWidgetReplaceToDeliverRunnable(), delay);
        }
    }

    public Runnable getWidgetReplaceToDeliverRunnable() {
        return replaceRunnable;
    }
}
