/*
 * Static helpers for the Russian preinstall folder that answer their questions from
 * RussiaPreInstallAppsRepository's in-memory list rather than the database. Public entry points
 * return early unless BUILD_REGION is "ru". The lookups return false while the list is null.
 * Binding, sync, drawer-removal and uninstall hooks turn launcher events into the repository's
 * folder enter and leave updates or its row deletes.
 */
package com.miui.home.launcher.russia;

import android.text.TextUtils;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.common.Utilities;

import java.util.List;

/**
 * 俄罗斯RU垂类的各种辅助方法
 */

public class RussiaPreInstallUtils {

    /**
     * 判断本设备是否是俄罗斯Rom
     * @return 本设备是否是俄罗斯Rom
     */
    public static boolean isRussiaRom(){
        return DeviceConfig.BUILD_REGION.equals("ru");
    }

    /**
     * 判断当前packageName是否需要加入俄语预装文件夹
     * @param packageName 包名
     * @return 是否需要加入俄语预装文件夹
     */
    public static boolean needAddToRussiaFolder(String packageName) {
        if (!isRussiaRom()) {
            return false;
        }

        // True when an installed entry is marked as in the folder, or when a link entry exists and
        // its recorded click time passes isTimeInCurrentDay.
        return isInstalledAndInRussiaFolder(packageName) || (isInLinkList(packageName) && isLinkClickTimeInCurrentDay(packageName));
    }

    public static void onBindAddedShortcut(ShortcutInfo info) {
        if (!isRussiaRom()) {
            return;
        }
        // The folder is found by its title resource string; -1 means no such folder, and then
        // nothing is recorded.
        long folderId = Application.getInstance().getLauncherProvider().queryIdByTitle("com.miui.home:string/russia_preinstall_folder_name");
        if(folderId != -1L && info.container == folderId) {
            RussiaPreInstallAppsRepository.getInstance().onAppMoveToRussiaFolder(info.getPackageName(),info.getClassName());
        }
    }

    /**
     * Changes info.container in place. Entries marked as in the folder are sent to the folder's
     * id, and entries marked as not in it are taken out of it.
     */
    public static void sync(ShortcutInfo info) {
        if (!isRussiaRom()) {
            return;
        }
        if(isInstalledAndInRussiaFolder(info.getPackageName())) {
            long folderId = Application.getInstance().getLauncherProvider().queryIdByTitle("com.miui.home:string/russia_preinstall_folder_name");
            if (folderId != -1L) {
                info.container = folderId;
            }
        }
        else if(isInstalledAndNotInRussiaFolder(info.getPackageName())){
            // This looks the folder up by label rather than by title, and compares the result with
            // the shortcut's current container.
            long title = Application.getInstance().getLauncherProvider().queryIdByLabel("com.miui.home:string/russia_preinstall_folder_name");
            //已安装但标记为不在俄语文件夹中的icon，若仍位于俄语文件夹则移到桌面
            if(info.container == title) {
                info.container = -100L;
            }
        }
    }

    //抽屉模式下，从俄语文件夹中移除已安装的App时更新其状态
    public static void notifyRemoveFromLauncher(Launcher launcher,String packageName, String className) {
        if (!isRussiaRom()) {
            return;
        }
        // Only acts in drawer mode and only for packages already marked as in the folder.
        if(launcher.isDrawerMode() && isInstalledAndInRussiaFolder(packageName)) {
            RussiaPreInstallAppsRepository.getInstance().onAppLeaveRussiaFolder(packageName, className);
        }
    }

    public static void onAppInfoRemoved(String packageName) {
        if (!isRussiaRom()) {
            return;
        }
        // Only packages with an installed-app entry trigger the removal, but the repository then
        // deletes all of that package's rows, link rows included.
        if(RussiaPreInstallUtils.isInstalled(packageName)) {
            RussiaPreInstallAppsRepository.getInstance().onAppInfoRemoved(packageName);
        }
    }

    /**
     * 已经安装的App中是否含有packageName对应且在俄语文件夹中的App
     * @param packageName 包名
     * @return 是否含有包名对应且在俄语文件夹中的App
     */
    public static boolean isInstalledAndInRussiaFolder(String packageName) {
        List<RussiaPreInstallApp> dataSource = RussiaPreInstallAppsRepository.getInstance().getDataSource();
        if (dataSource == null) {
            return false;
        }

        for (RussiaPreInstallApp app : dataSource) {
            if (app.isApp() && app.isInRussia() &&(TextUtils.equals(packageName, app.packageName))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInstalledAndNotInRussiaFolder(String packageName) {
        List<RussiaPreInstallApp> dataSource = RussiaPreInstallAppsRepository.getInstance().getDataSource();
        if (dataSource == null) {
            return false;
        }
        for (RussiaPreInstallApp app : dataSource) {
            if (app.isApp() && !app.isInRussia() &&(TextUtils.equals(packageName, app.packageName))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on package name alone, so any installed entry of that package counts, whatever its
     * class.
     */
    public static boolean isInstalled(String packageName) {
        List<RussiaPreInstallApp> dataSource = RussiaPreInstallAppsRepository.getInstance().getDataSource();
        if (dataSource == null) {
            return false;
        }

        for (RussiaPreInstallApp app : dataSource) {
            if (app.isApp() && (TextUtils.equals(packageName, app.packageName))) {
                return true;
            }
        }
        return false;
    }
    /**
     * packageName是否在deeplink列表中
     * @param packageName 包名
     * @return 是否在deeplink列表中
     */
    public static boolean isInLinkList(String packageName){
        List<RussiaPreInstallApp> dataSource = RussiaPreInstallAppsRepository.getInstance().getDataSource();
        if (dataSource == null) {
            return false;
        }
        for (RussiaPreInstallApp item : dataSource) {
            if (!item.isApp() && TextUtils.equals(packageName, item.packageName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * 该packageName对应的link是否在当天被点击
     * @param packageName 包名
     * @return 是否在当天被点击
     */
    private static boolean isLinkClickTimeInCurrentDay(String packageName) {
        List<RussiaPreInstallApp> dataSource = RussiaPreInstallAppsRepository.getInstance().getDataSource();
        if (dataSource == null) {
            return false;
        }
        // Only the first link entry for the package is checked. A later entry with a more recent
        // click is not considered.
        for (RussiaPreInstallApp item : dataSource) {
            if (!item.isApp() && TextUtils.equals(packageName, item.packageName)) {
                return Utilities.isTimeInCurrentDay(item.clickTime);
            }
        }
        return false;
    }
}
