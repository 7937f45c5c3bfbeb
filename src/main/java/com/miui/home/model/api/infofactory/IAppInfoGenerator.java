/*
 * Declares two ways to build an app record from a launcher activity and a user: one takes a
 * boolean flag, the other a Context.
 */
package com.miui.home.model.api.infofactory;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

import com.miui.home.data.IAppInfo;

public interface IAppInfoGenerator {
    IAppInfo generateAppInfo(LauncherActivityInfo info, UserHandle user, boolean per_item);

    IAppInfo generateAppInfo(Context context, LauncherActivityInfo application, UserHandle user);
}
