/*
 * Removes all home-screen widgets of one provider when a broadcast with the uninstall-widget
 * action asks for it. The handling in onReceive$___twin___ passes a chain of guards before it
 * touches anything: action, device flag, provider extra, sender match, launcher ready, widget
 * present and workspace present. Each failed guard logs and returns. getAddedWidgetList supplies
 * the matching widgets, which are then torn down one by one across the workspace, the launcher,
 * the widget host and the database.
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetHost;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.launcher.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.List;

public class UninstallWidgetReceiver extends BroadcastReceiver {
    /** Runs the handling inside the hook's trace section. */
    @Override
    public void onReceive(Context context, Intent intent) {
        UninstallWidgetReceiver$_lancet.com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(this, context, intent);
    }

    void onReceive$___twin___(Context context, Intent intent) {
        if (!"com.miui.home.launcher.action.UNINSTALL_WIDGET".equals(intent.getAction())) {
            return;
        }
        if (!DeviceConfigs.IS_ORANGE_BUILD) {
            return;
        }
        ComponentName providerName = intent.getParcelableExtra("miui.intent.extra.provider_component_name");
        if (providerName == null) {
            Log.e("Launcher.UninstallWidgetReceiver", "provider name is null");
            return;
        }
        // Only the provider's own package may remove its widgets, so a sender whose package
        // differs from the provider component's package is refused.
        String senderPackageName = LauncherUtils.getSender(intent);
        if (!providerName.getPackageName().equals(senderPackageName)) {
            Log.e("Launcher.UninstallWidgetReceiver", "forbid remove other package widget");
            return;
        }
        // Called before Application.getLauncher(); its return value is not used.
        Application.getLauncherApplication(context);
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            Log.e("Launcher.UninstallWidgetReceiver", "launcher is not ready,process later");
            return;
        }
        if (!InstallWidgetReceiver.isWidgetAdded(launcher, providerName)) {
            Log.d("Launcher.UninstallWidgetReceiver", "widget not added");
            return;
        }
        if (launcher.getWorkspace() == null) {
            Log.d("Launcher.UninstallWidgetReceiver", "widget remove failed: workspace is null");
            return;
        }
        // Each matching widget is removed in the same order: its view leaves the workspace, the
        // launcher drops it, its host id is freed when a host exists, and finally its database row
        // is deleted.
        List<LauncherAppWidgetInfo> addedWidgetList = getAddedWidgetList(launcher, providerName);
        for (LauncherAppWidgetInfo widgetInfo : addedWidgetList) {
            widgetInfo.deleteWidgetWay = 2;
            launcher.getWorkspace().removeWidget(widgetInfo);
            launcher.removeAppWidget(widgetInfo);
            AppWidgetHost appWidgetHost = launcher.getAppWidgetHost();
            if (appWidgetHost != null) {
                appWidgetHost.deleteAppWidgetId(widgetInfo.getAppWidgetId());
            }
            launcher.getModel().deleteItemFromDatabase(launcher, widgetInfo);
            Log.d("Launcher.UninstallWidgetReceiver", "widget remove success:" + widgetInfo);
        }
    }

    /**
     * Returns the widgets whose provider equals providerName, in the launcher's item order.
     */
    private List<LauncherAppWidgetInfo> getAddedWidgetList(BaseLauncher launcher, ComponentName providerName) {
        List<LauncherAppWidgetInfo> widgetList = new java.util.ArrayList<>();
        // The launcher's items are copied before filtering, so removals made by the caller's loop
        // cannot change the collection walked here.
        ArrayList<LauncherAppWidgetInfo> widgetItems = new ArrayList<>(launcher.getWidgetItems());
        for (LauncherAppWidgetInfo widgetInfo : widgetItems) {
            if (providerName.equals(widgetInfo.getProvider())) {
                widgetList.add(widgetInfo);
            }
        }
        return widgetList;
    }
}
