/*
 * Decides, on Russia ROM builds only, whether shortcuts belong in the Russia pre-install folder,
 * and reports folder moves and removals to RussiaPreInstallAppsRepository. Every query scans the
 * repository's dataSource list, whose entries are either apps or links according to isApp(), and
 * returns false when that list is null. The entry points needAddToRussiaFolder,
 * onBindAddedShortcut, sync, notifyRemoveFromLauncher and onAppInfoRemoved first check
 * BuildUtils.isRussiaRom() and do nothing otherwise. The folder's container id is resolved through
 * launcherProvider lookups keyed by the folder-name resource string.
 */
package com.miui.home.model.core.russia

import android.text.TextUtils

import com.miui.home.common.utils.TimeUtils
import com.miui.home.data.IShortcutInfo
import com.miui.home.isolate.Utils.BuildUtils
import com.miui.home.model.api.IModel
import com.miui.home.model.api.appinstall.IRussiaPreInstallUtils
import com.miui.home.state.api.IStateCenter

/**
 * Helpers for the Russia pre-install folder.
 *
 * Tracks which pre-installed apps and links belong to the Russia pre-install folder.
 */
object RussiaPreInstallUtils : IRussiaPreInstallUtils {
    /**
     * An app entry marked isInRussia() gives true at once. Otherwise the package must also be a
     * link entry whose clickTime falls in the current day, so a link clicked yesterday gives
     * false.
     */
    @JvmStatic
    fun needAddToRussiaFolder(packageName: String?): Boolean {
        if (!BuildUtils.isRussiaRom()) {
            return false
        }
        return isInstalledAndInRussiaFolder(packageName) || (isInLinkList(packageName) && isLinkClickTimeInCurrentDay(packageName))
    }

    override fun onBindAddedShortcut(info: IShortcutInfo) {
        if (!BuildUtils.isRussiaRom()) {
            return
        }
        // A null id, caused by a missing provider or a failed lookup, or -1 means the folder was
        // not found, and the repository is then left untouched.
        val id: Long? = IModel.instance.launcherProvider?.queryIdByTitle("com.miui.home:string/russia_preinstall_folder_name")
        if (id != null && id != -1L && info.container == id) {
            RussiaPreInstallAppsRepository.getInstance().onAppMoveToRussiaFolder(
                info.packageName, info.className
            )
        }
    }

    /**
     * Only changes the in-memory container field of info; nothing here writes the change to
     * storage.
     */
    @JvmStatic
    fun sync(info: IShortcutInfo) {
        if (!BuildUtils.isRussiaRom()) {
            return
        }
        if (isInstalledAndInRussiaFolder(info.packageName)) {
            val id: Long? = IModel.instance.launcherProvider?.queryIdByTitle("com.miui.home:string/russia_preinstall_folder_name")
            if (id != null && id != -1L) {
                info.container = id
            }
        } else if (isInstalledAndNotInRussiaFolder(info.packageName)) {
            // This branch looks the folder up with queryIdByLabel. The shortcut is moved only if
            // it currently sits in that folder, so an app placed elsewhere keeps its container.
            val id: Long? = IModel.instance.launcherProvider?.queryIdByLabel("com.miui.home:string/russia_preinstall_folder_name")
            if (id != null && info.container == id) {
                // move back to the desktop container
                info.container = -100L
            }
        }
    }

    override fun notifyRemoveFromLauncher(packageName: String?, className: String?) {
        if (!BuildUtils.isRussiaRom()) {
            return
        }
        // Reported only in drawer mode, and only for apps the repository currently marks as inside
        // the folder.
        if (IStateCenter.instance.isDrawerMode() && isInstalledAndInRussiaFolder(packageName)) {
            RussiaPreInstallAppsRepository.getInstance().onAppLeaveRussiaFolder(
                packageName,
                className
            )
        }
    }

    override fun onAppInfoRemoved(packageName: String?) {
        if (!BuildUtils.isRussiaRom()) {
            return
        }
        // Matches any app entry regardless of its folder flag; link entries never trigger removal.
        if (isInstalled(packageName)) {
            RussiaPreInstallAppsRepository.getInstance().onAppInfoRemoved(packageName)
        }
    }


    @JvmStatic
    fun isInstalledAndInRussiaFolder(packageName: String?): Boolean {
        val list = RussiaPreInstallAppsRepository.getInstance().dataSource ?: return false

        list.forEach {
            if (it.isApp() && it.isInRussia() && TextUtils.equals(packageName, it.packageName)){
                return true
            }
        }
        return false
    }

    private fun isInstalledAndNotInRussiaFolder(packageName: String?): Boolean {
        val list = RussiaPreInstallAppsRepository.getInstance().dataSource ?: return false

        list.forEach {
            if (it.isApp() && !it.isInRussia() && TextUtils.equals(packageName, it.packageName)){
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isInstalled(packageName: String?): Boolean {
        val list = RussiaPreInstallAppsRepository.getInstance().dataSource ?: return false

        list.forEach {
            if (it.isApp() && TextUtils.equals(packageName, it.packageName)){
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isInLinkList(packageName: String?): Boolean {
        val list = RussiaPreInstallAppsRepository.getInstance().dataSource ?: return false

        list.forEach {
            if (!it.isApp() && TextUtils.equals(packageName, it.packageName)){
                return true
            }
        }
        return false
    }

    /**
     * The result comes from the first matching link entry only; later entries with the same
     * package are never consulted.
     */
    private fun isLinkClickTimeInCurrentDay(packageName: String?): Boolean {
        val list = RussiaPreInstallAppsRepository.getInstance().dataSource ?: return false

        list.forEach {
            if (!it.isApp() && TextUtils.equals(packageName, it.packageName)){
                return TimeUtils.isTimeInCurrentDay(it.clickTime)
            }
        }
        return false
    }
}
