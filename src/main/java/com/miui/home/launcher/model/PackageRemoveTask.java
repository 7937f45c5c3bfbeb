package com.miui.home.launcher.model;

import android.os.UserHandle;
import android.text.TextUtils;

import com.miui.home.data.IAppInfo;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.applist.IAllAppsList;
import com.miui.home.model.api.modeltask.BaseModelUpdateTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Takes the icons of one package and user off the launcher while its uninstall is pending. The
 * apps stay in the model's list, so {@link PackageAddTask} can bind them again if the uninstall
 * fails. The model also uses it for the apps that a package change took out of its list.
 */
public class PackageRemoveTask extends BaseModelUpdateTask {
    private final String mPackageName;
    private final UserHandle mUser;
    private final List<IAppInfo> mApps;

    public PackageRemoveTask(String packageName, UserHandle user) {
        this(packageName, user, null);
    }

    /** Takes off the given apps of the package, which have already left the model's list. */
    public PackageRemoveTask(String packageName, UserHandle user, List<IAppInfo> apps) {
        mPackageName = packageName;
        mUser = user;
        mApps = apps;
    }

    @Override
    public void execute(ILauncherModel launcherModel, IAllAppsList allAppsList) {
        List<IAppInfo> removed = mApps != null ? mApps : appsOf(allAppsList, mPackageName, mUser);
        if (!removed.isEmpty()) {
            bindAppsChanged(removed, Collections.emptyList(), Collections.emptyList());
        }
    }

    /** The loaded apps whose component belongs to the package, for that user only. */
    public static List<IAppInfo> appsOf(IAllAppsList allAppsList, String packageName, UserHandle user) {
        List<IAppInfo> apps = new ArrayList<>();
        for (IAppInfo app : allAppsList.getAllAppsList()) {
            if (app.getComponentName() != null && user.equals(app.getUser())
                    && TextUtils.equals(packageName, app.getComponentName().getPackageName())) {
                apps.add(app);
            }
        }
        return apps;
    }
}
