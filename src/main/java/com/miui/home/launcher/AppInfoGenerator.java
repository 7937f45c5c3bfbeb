/*
 * Implements IAppInfoGenerator by constructing AppInfo objects, passing each overload's arguments
 * straight to the matching AppInfo constructor; the class itself holds no state.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

import com.miui.home.data.IAppInfo;
import com.miui.home.model.api.infofactory.IAppInfoGenerator;

public class AppInfoGenerator implements IAppInfoGenerator {

    @Override
    public IAppInfo generateAppInfo(Context context, LauncherActivityInfo info, UserHandle userHandle) {
        return new AppInfo(context, info, userHandle);
    }

    @Override
    public IAppInfo generateAppInfo(LauncherActivityInfo info, UserHandle user, boolean loadExtra) {
        return new AppInfo(info, user, loadExtra);
    }
}
