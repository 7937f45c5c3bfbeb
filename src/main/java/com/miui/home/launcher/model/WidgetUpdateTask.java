/*
 * Refreshes the launcher's widgets whose provider belongs to the given package, skipping any whose
 * package is currently in an app backup. Among those candidates, widgets that
 * Utilities.isWidgetEnable rejects are bound as removed, and the rest are bound as updated.
 * Nothing is written to the database here.
 */
package com.miui.home.launcher.model;

import android.text.TextUtils;

import com.miui.home.launcher.AllAppsList;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.launcher.common.Utilities;
import com.miui.launcher.utils.LauncherUtils;

import java.util.ArrayList;

public class WidgetUpdateTask extends BaseModelUpdateTask {

    private String mPackageName;

    public WidgetUpdateTask(String packageName) {
        mPackageName = packageName;
    }

    @Override
    public void execute(LauncherModel model, AllAppsList allAppsList) {
        Launcher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        if (launcher.getWidgetItems() == null || launcher.getWidgetItems().isEmpty()) {
            return;
        }
        // The work runs on a copy of the launcher's widget list. Null entries and widgets without
        // a provider are skipped.
        ArrayList<LauncherAppWidgetInfo> launchers = new ArrayList<>(launcher.getWidgetItems());
        ArrayList<LauncherAppWidgetInfo> tmp = new ArrayList<>();
        for (LauncherAppWidgetInfo info : launchers) {
            if(info == null || info.getProvider() == null){
                continue;
            }
            if (TextUtils.equals(mPackageName, info.getProvider().getPackageName())) {
                if (!LauncherUtils.isAppBackupRunning(Application.getLauncherApplication(), info.getProvider().getPackageName(), info.getUser())) {
                    tmp.add(info);
                }
            }
        }
        if (tmp.isEmpty()) {
            return;
        }
        // Widgets that are no longer enabled get removed, the rest get refreshed.
        ArrayList<LauncherAppWidgetInfo> removeList = new ArrayList<>();
        for (LauncherAppWidgetInfo widget : tmp) {
            if (!Utilities.isWidgetEnable(Application.getInstance(), widget)) {
                removeList.add(widget);
            }
        }
        // removeList may be empty and is still bound. removeAll then leaves only the enabled
        // widgets, so 3 candidates with 1 disabled give 1 removal and 2 updates.
        bindAppWidgetRemoved(removeList);
        tmp.removeAll(removeList);
        bindAppWidgetUpdated(tmp);
    }
}
