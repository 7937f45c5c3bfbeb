/*
 * Packs a widget item's placement and metadata into a Bundle and sends it to the assistant overlay
 * as an "install_widget" invocation through the LauncherClient given at construction. The returned
 * code tells the caller only whether the request went out: -1 when it is refused before sending, 0
 * after the invocation.
 */
package com.miui.home.launcher.overlay.assistant;

import android.os.Bundle;

import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.MIUIWidgetBasicInfo;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.model.api.ItemInfo;
import com.miui.launcher.overlay.client.LauncherClient;

public class AssistantInstallOverlay {

    /**
     * Set once by the constructor; every install request is sent through this client.
     */
    LauncherClient mClient;

    AssistantInstallOverlay(LauncherClient client) {
        mClient = client;
    }

    public int requestInstall(ItemInfo app, boolean isShowWarnDialog, Bundle bundle) {
        // Refuses with -1 when the connected overlay service reports version 4 or lower, or when
        // the item is not a MIUIWidgetBasicInfo; for example, server version 5 with a MaMl widget
        // passes on.
        if (mClient.getServerVersion() <= 4 || !(app instanceof MIUIWidgetBasicInfo)) {
            return -1;
        }
        Bundle arguments = new Bundle();
        // The caller's extras are copied first, so the keys written below replace any caller
        // entries that have the same names.
        arguments.putAll(bundle);
        MIUIWidgetBasicInfo miuiWidgetBasicInfo = (MIUIWidgetBasicInfo) app;
        arguments.putString("picker_id", miuiWidgetBasicInfo.pickerID);
        arguments.putInt("widget_cell_x", miuiWidgetBasicInfo.cellX);
        arguments.putInt("widget_cell_y", miuiWidgetBasicInfo.cellY);
        arguments.putInt("widget_span_x", miuiWidgetBasicInfo.spanX);
        arguments.putInt("widget_span_y", miuiWidgetBasicInfo.spanY);
        arguments.putInt("widget_status", miuiWidgetBasicInfo.status);
        arguments.putString("widget_download_uri", miuiWidgetBasicInfo.downloadUri);
        arguments.putString("widget_app_name", miuiWidgetBasicInfo.appName);
        arguments.putString("widget_app_icon_preview_url", miuiWidgetBasicInfo.appIconPreUrl);
        arguments.putString("widget_package_version_name", miuiWidgetBasicInfo.appVersionName);
        arguments.putString("component_item_info_expand", miuiWidgetBasicInfo.extension);
        // Starts as "" so an app widget with a null label, or a MaMl widget with a null title,
        // still sends an empty title; only items of neither subtype send null.
        String widgetTitle = "";
        if (miuiWidgetBasicInfo instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) miuiWidgetBasicInfo;
            // Type 1 marks a standard app widget and type 2 marks a MaMl widget; items of neither
            // kind get no widget_type key at all.
            arguments.putInt("widget_type", 1);
            arguments.putString("widget_app_package", launcherAppWidgetInfo.packageName);
            arguments.putString("widget_download_app_info", launcherAppWidgetInfo.downloadAppInfo);
            arguments.putParcelable("widget_component_name", launcherAppWidgetInfo.getProvider());
            if (launcherAppWidgetInfo.getLabel() != null) {
                widgetTitle = launcherAppWidgetInfo.getLabel().toString();
            }
        } else if (miuiWidgetBasicInfo instanceof MaMlWidgetInfo) {
            MaMlWidgetInfo maMlWidgetInfo = (MaMlWidgetInfo) miuiWidgetBasicInfo;
            arguments.putString("widget_app_package", maMlWidgetInfo.appPackage);
            if (maMlWidgetInfo.getTitle() != null) {
                widgetTitle = maMlWidgetInfo.getTitle().toString();
            }
            arguments.putInt("widget_type", 2);
            arguments.putInt("maml_version", maMlWidgetInfo.versionCode);
            arguments.putInt("widget_app_version", maMlWidgetInfo.appVersion);
            arguments.putString("maml_product_id", maMlWidgetInfo.productId);
            arguments.putBoolean("maml_editable", maMlWidgetInfo.isEditable);
            arguments.putString("maml_tag", maMlWidgetInfo.maMlTag);
        } else {
            widgetTitle = null;
        }
        arguments.putString("widget_title", widgetTitle);
        arguments.putBoolean("widget_app_is_show_warn_dialog", isShowWarnDialog);
        arguments.putInt("add_source", miuiWidgetBasicInfo.addSource);
        // Sent with no tag and no reply is awaited, so the 0 below means the request was sent, not
        // that the widget was installed.
        mClient.invokeOverlay("install_widget", null, arguments);
        return 0;
    }
}
