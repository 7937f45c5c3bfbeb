package com.miui.home.launcher.model;

import android.os.UserHandle;

import com.miui.home.data.IAppInfo;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.applist.IAllAppsList;
import com.miui.home.model.api.modeltask.BaseModelUpdateTask;

import java.util.Collections;
import java.util.List;

/**
 * Binds the loaded apps of one package and user to the launcher again, undoing a
 * {@link PackageRemoveTask} after an uninstall that failed; the model also uses it for a package
 * whose apps joined its list (installed, restored).
 */
public class PackageAddTask extends BaseModelUpdateTask {
    private final String mPackageName;
    private final UserHandle mUser;

    public PackageAddTask(String packageName, UserHandle user) {
        mPackageName = packageName;
        mUser = user;
    }

    @Override
    public void execute(ILauncherModel launcherModel, IAllAppsList allAppsList) {
        List<IAppInfo> added = PackageRemoveTask.appsOf(allAppsList, mPackageName, mUser);
        if (!added.isEmpty()) {
            bindAppsChanged(Collections.emptyList(), added, Collections.emptyList());
        }
    }
}
