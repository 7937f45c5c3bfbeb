/*
 * Chooses, by device type, a MIUI widget adapter that is created by reflection, and marks widget
 * option bundles as large-screen on devices that are not phones. getDeviceAdapter is the only
 * factory here: it returns null when MIUI widgets are unsupported, the device type has no mapping,
 * or creation fails, and it calls init before returning the adapter. The lifecycle and launch
 * hooks do nothing unless overridden, while changeMIUIWidgetEditMode forwards to the current
 * launcher when one exists.
 */
package com.miui.home.launcher.widget.device;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.miui.home.common.utils.DeviceType;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.MIUIWidgetUtil;
import com.miui.home.launcher.wallpaper.DesktopWallpaperManager;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public interface MIUIWidgetDeviceAdapter {
    /**
     * Boolean option key; the static helpers below set it to true on non-phone devices so widgets
     * can tell they run on a large screen.
     */
    String MIUI_WIDGET_LARGE_SCREEN_FLAG = "miuiLargeScreenDevice";
    // Adapter implementations are instantiated by class name in getDeviceAdapter
    Map<DeviceType, String> ADAPTERS = MapsKt.mapOf(new Pair<>(DeviceType.FOLDABLE_DEVICE, "com.miui.home.launcher.widget.device.FoldMIUIWidgetDeviceAdapter"),
            new Pair<>(DeviceType.PAD, "com.miui.home.launcher.widget.device.PadMIUIWidgetDeviceAdapter"),
            new Pair<>(DeviceType.PHONE, "com.miui.home.launcher.widget.device.PhoneMIUIWidgetDeviceAdapter"));

    default void init(Activity activity, DesktopWallpaperManager desktopWallpaperManager) {
    }

    default void changeMIUIWidgetEditMode(boolean enable) {
        BaseLauncher baseLauncher = Application.getLauncher();
        if (baseLauncher != null) {
            baseLauncher.changeMIUIWidgetEditMode(enable);
        }
    }

    default void startActivity(View widgetView, Intent intent, int side) {
    }

    default void startIntentSender(View widgetView, IntentSender intentSender, Intent intent, int side) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    static MIUIWidgetDeviceAdapter getDeviceAdapter(Activity activity, DesktopWallpaperManager desktopWallpaperManager) {
        try {
            // Returning null early means callers must treat a null adapter as "no device-specific
            // behaviour".
            if (!MIUIWidgetUtil.isMIUIWidgetSupport()) {
                return null;
            }
            // A device type missing from ADAPTERS makes get return null, which isEmpty treats as
            // empty, so the method returns null.
            String className = ADAPTERS.get(DeviceTypeUtils.getDeviceType());
            if (TextUtils.isEmpty(className)) {
                return null;
            }
            // newInstance needs an accessible no-argument constructor. A missing class, a failed
            // cast, or an exception from init all fall into the catch and yield null.
            MIUIWidgetDeviceAdapter miuiWidgetDeviceAdapter = (MIUIWidgetDeviceAdapter) Class.forName(className).newInstance();
            miuiWidgetDeviceAdapter.init(activity, desktopWallpaperManager);
            return miuiWidgetDeviceAdapter;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void miuiLargeScreenDevice(Bundle bundle) {
        if (DeviceTypeUtils.getDeviceType() == DeviceType.PHONE) {
            return;
        }
        // The key is only added when absent, so a value already present, even false, is kept.
        if (!bundle.containsKey(MIUI_WIDGET_LARGE_SCREEN_FLAG)) {
            bundle.putBoolean(MIUI_WIDGET_LARGE_SCREEN_FLAG, true);
        }
    }

    static void updateMIUILargeScreenDeviceOptions(Context context, int appWidgetId) {
        if (DeviceTypeUtils.isPhone()) {
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // Null options, or options that already carry true, are logged and left alone, so no
        // redundant updateAppWidgetOptions call is made.
        if (appWidgetOptions == null || appWidgetOptions.getBoolean(MIUI_WIDGET_LARGE_SCREEN_FLAG, false)) {
            Log.d("MIUIWidgetDeviceAdapter", "updateMIUILargeScreenDeviceOptions " + appWidgetOptions);
            return;
        }
        // The whole fetched bundle is written back with the flag added, so the other existing
        // options are preserved.
        appWidgetOptions.putBoolean(MIUI_WIDGET_LARGE_SCREEN_FLAG, true);
        appWidgetManager.updateAppWidgetOptions(appWidgetId, appWidgetOptions);
    }
}
