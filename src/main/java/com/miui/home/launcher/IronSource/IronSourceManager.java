/*
 * Keeps a process-wide set of package names marked for the recommend app folder, and writes it to
 * a string-set preference after every add or remove. loadIronSource replaces the in-memory set
 * with the stored one, and uses the current set as the default. isInstallToRecommendFolder answers
 * true only for a listed package whose installer is one fixed installer package.
 */
package com.miui.home.launcher.IronSource;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.launcher.Application;

import java.util.HashSet;
import java.util.Set;

public class IronSourceManager {
    //ironSource: apps to place in the recommend app folder
    private static Set<String> sRecommendFolderAppPackageNames = new HashSet<>();

    public static void addPackageName(String packageName) {
        if(!TextUtils.isEmpty(packageName)) {
            sRecommendFolderAppPackageNames.add(packageName);
            saveSetToPreference();
        }
    }
    private static void saveSetToPreference() {
        PreferenceUtils.putStringSet(Application.getInstance(),
                "IronSource_packageName", sRecommendFolderAppPackageNames);
    }

    public static void loadIronSource(){
        sRecommendFolderAppPackageNames = PreferenceUtils.getStringSet(Application.getInstance(),
                "IronSource_packageName", sRecommendFolderAppPackageNames);
    }

    public static boolean isInstallToRecommendFolder(String packageName) {
        if(TextUtils.isEmpty(packageName)) {
            return false;
        }
        boolean contain = sRecommendFolderAppPackageNames.contains(packageName);
        if(contain) {
            PackageManager pm = Application.getInstance().getPackageManager();
            // Both checks must pass, so a listed package from any other installer, or one with no
            // recorded installer (null), yields false.
            String installerSource = pm.getInstallerPackageName(packageName);
            if(TextUtils.equals("com.aura.oobe.xiaomi",installerSource)) {
                return true;
            }
        }
        return false;
    }

    public static void removePackageName(String packageName) {
        sRecommendFolderAppPackageNames.remove(packageName);
        saveSetToPreference();
    }
}
