/*
 * Answers whether a package is installed for a user, by default the calling process's user, by
 * asking the launcher model's all-apps list. It reports false while that list is null.
 */
package com.miui.home.launcher

import android.os.Process
import android.os.UserHandle

import com.miui.home.model.api.IModel
import com.miui.home.model.api.applist.IAllAppsList

object AppInstallHelper {
    fun isAppInstalled(
        packageName: String,
        userHandle: UserHandle = Process.myUserHandle()
    ): Boolean {
        val allAppList: IAllAppsList? =
            IModel.instance.launcherModel.getAllAppList()
        return allAppList?.isInstalled(packageName, userHandle) ?: false
    }
}
