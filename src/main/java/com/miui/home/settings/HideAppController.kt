/*
 * Builds the list of launcher apps the current user profile may hide. loadAndGetHideApps clears
 * both lists and enumerates launchable activities. It skips file explorer and contacts on devices
 * flagged by DeviceLevelUtils, keeps what isHideAppValid accepts, loads an icon for each kept app,
 * and also files file explorer and contacts in a separate list. isShowShortcutManager reloads and
 * compares the two lists. Both returned lists are the controller's own instances, so the next load
 * empties them.
 */
package com.miui.home.settings

import android.content.Context
import android.os.Process
import android.text.TextUtils
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.icon.IconProvider
import com.miui.home.launcher.AppInfo
import com.miui.home.launcher.Application
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.common.Utilities
import com.miui.home.library.compat.LauncherAppsCompat
import com.miui.home.model.api.ItemInfo
import miui.os.Build

class HideAppController(context: Context) {
    private val mContext: Context
    private var mIconProvider: IconProvider? = null
    /**
     * Subset of mHideAppsList holding the file explorer and contacts entries from the last load.
     */
    private val mSpecificApplications: MutableList<AppInfo> = ArrayList()
    private var mHideAppsList: MutableList<AppInfo> = ArrayList()

    fun loadAndGetHideApps(): List<AppInfo> {
        if (mHideAppsList.isNotEmpty()) {
            mHideAppsList.clear()
        }
        if (mSpecificApplications.isNotEmpty()) {
            mSpecificApplications.clear()
        }
        // A null package asks for every package, but only the process's own user profile is
        // enumerated.
        val list = LauncherAppsCompat.getInstance(mContext)
            .getActivityList(null, Process.myUserHandle())
        for (resolveInfo in list) {
            val appInfo = AppInfo(mContext, resolveInfo, resolveInfo.user)
            // On shielded devices these two packages are dropped before the validity check, so
            // they never enter either list.
            if (DeviceLevelUtils.needShieldHideSwitchDevice() && hideCalendarAndContacts(
                appInfo.packageName ?: ""
            )
            ) {
                continue
            }
            if (isHideAppValid(appInfo)) {
                // A new IconProvider is created for each accepted app, and mIconProvider keeps
                // only the last one.
                val iconProvider: IconProvider? = IconProvider.newInstance(mContext)
                mIconProvider = iconProvider
                appInfo.iconDrawable = iconProvider?.getActivityIcon(resolveInfo)
                mHideAppsList.add(appInfo)
                if (appInfo.packageName == "com.android.fileexplorer" || appInfo.packageName == "com.android.contacts") {
                    mSpecificApplications.add(appInfo)
                }
            }
        }
        return mHideAppsList
    }

    fun isShowShortcutManager(): Boolean {
        val list = loadAndGetHideApps()
        // Example: on a non-international build where only file explorer and contacts qualify,
        // size 2 equals specificAppCount 2, so this returns false; one more hideable app makes
        // size 3 and it returns true.
        return (list.isNotEmpty() && (list.size != specificAppCount
                || !list.containsAll(getSpecificApplications()) || Build.IS_INTERNATIONAL_BUILD))
    }

    fun getSpecificApplications(): List<AppInfo> {
        return mSpecificApplications
    }

    private fun hideCalendarAndContacts(packageName: String?): Boolean {
        return TextUtils.equals("com.android.fileexplorer", packageName)
                || TextUtils.equals("com.android.contacts", packageName)
    }

    /**
     * An app is hideable only if isUninstallAppValid rejects it and its config marks it hideable
     * for this build kind. Its class must also not be in prohibitHiddenActivities. A null config
     * means false.
     */
    private fun isHideAppValid(appInfo: AppInfo): Boolean {
        val launcher = Application.getLauncher()
        if (!isUninstallAppValid(appInfo, launcher)) {
            val config = appInfo.thirdApplicationConfig
            if (config != null) {
                val hide =
                    if (Build.IS_INTERNATIONAL_BUILD) config.globalHideAppItem else config.hideAppItem
                if (hide) {
                    val unHideList = config.prohibitHiddenActivities
                    if (unHideList != null) {
                        for (className in unHideList) {
                            if (TextUtils.equals(className, appInfo.className)) {
                                return false
                            }
                        }
                    }
                    return true
                }
            }
        }
        return false
    }

    val specificAppCount: Int
        get() = mSpecificApplications.size

    /**
     * True only with a live launcher, an application or hybird item, and canBeDeleted true. With
     * no launcher every app counts as not uninstallable, so hideability then rests on its config
     * alone.
     */
    private fun isUninstallAppValid(appInfo: ItemInfo, launcher: BaseLauncher?): Boolean {
        return launcher != null && (appInfo.isApplication() || Utilities.isHybirdApp(appInfo)) && (appInfo.canBeDeleted(
            launcher
        ))
    }

    init {
        mContext = context
    }
}
