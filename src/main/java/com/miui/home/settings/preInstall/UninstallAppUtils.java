/*
 * Builds the list of preinstalled core apps that are not currently installed and that the
 * auto-install helper has a title for, so they can be offered as entries to restore.
 * getDeleteAppInfoFromXml filters the fixed package array through the preinstall check and then
 * through getPackageExists. It records each surviving name in the shared static preInstallAppList
 * while building a DeleteAppInfo for it. On ATLEAST_U presence is checked with PackageManager
 * directly, where a package whose metadata sets "miui_app_stub" counts as absent; earlier versions
 * ask PackageManagerCompat.
 */
package com.miui.home.settings.preInstall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.install.MIUIAutoInstallsHelper;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.settings.DeleteAppInfo;
import com.miui.launcher.utils.UninstallAppPreInstallUtils;

import java.util.ArrayList;
import java.util.List;

import miui.autoinstall.config.pm.PackageManagerCompat;

public class UninstallAppUtils {
    /**
     * Shared mutable list that getDeleteAppInfoFromXml rewrites on each call, so it holds only the
     * result of the latest call.
     */
    public static ArrayList<String> preInstallAppList = new ArrayList<>();
    private static final String CORE_UNINSTALLED_SYSTEM_APP[] = new String[]{
            "com.xiaomi.scanner", //小米扫描
            "com.miui.weather2", //天气
            "com.miui.notes", //小米笔记
            "com.miui.compass",//指南针
            "com.miui.calculator",
            "com.xiaomi.midrop",
            "com.android.soundrecorder",//录音机
            "com.miui.screenrecorder",//录屏
            "com.miui.gallery",
            "com.android.deskclock", //闹钟
            "com.xiaomi.calendar",//日历
            "com.android.providers.downloads.ui",
    };

    /**
     * Keeps the array order and returns only the names that UninstallAppPreInstallUtils reports as
     * preinstalled.
     */
    public static List<String> getMiuiSystemDataPackageNameList() {
        if (CORE_UNINSTALLED_SYSTEM_APP == null) {
            return new ArrayList<>();
        }
        List<String> list = new ArrayList<>();
        for (String str : CORE_UNINSTALLED_SYSTEM_APP) {
            if (UninstallAppPreInstallUtils.isPreInstallApp(str)) {
                list.add(str);
            }
        }
        return list;
    }


    public static List<DeleteAppInfo> getDeleteAppInfoFromXml(Context context) {
        // Cleared first, so the list is emptied even when the method returns early with no
        // entries.
        preInstallAppList.clear();
        List<String> miuiSystemDataPackageNameList = getMiuiSystemDataPackageNameList();
        if (miuiSystemDataPackageNameList.isEmpty()) {
            return new ArrayList<>();
        }
        List<DeleteAppInfo> list = new ArrayList<>();
        for (String packageName : miuiSystemDataPackageNameList) {
            // A package qualifies only if it is absent (or a stub) and has a non-empty title; for
            // example, a missing package with no title is skipped entirely.
            if (!getPackageExists(context, packageName) && !TextUtils.isEmpty(MIUIAutoInstallsHelper.getInstance().getPackageTitle(packageName, null))) {
                preInstallAppList.add(packageName);
                list.add(new DeleteAppInfo(packageName, -1, MIUIAutoInstallsHelper.getInstance().getPackageTitle(packageName, null),
                        MIUIAutoInstallsHelper.getInstance().getPackageIcon(packageName, null), DeleteAppInfo.FromType.XML));
            }
        }
        return list;
    }


    public static boolean getPackageExists(Context context, String packageName) {
        // On ATLEAST_U the local packageExists is used, which treats stub packages as absent.
        if (AndroidVersionUtils.ATLEAST_U) {
            Log.i("UninstallAppUtils","SDK_INT > U ,find  packageName:"+packageName+"---ing");
            return packageExists(context.getPackageManager(), packageName);
        }
        return new PackageManagerCompat(context).packageExists(context.getPackageManager(), packageName);
    }

    public static boolean packageExists(PackageManager packageManager, String packageName) {
        try {
            // GET_META_DATA is needed so that metaData is filled in for isStubApp to read.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            return !isStubApp(applicationInfo) && applicationInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("UninstallAppUtils","name not found");
            return false;
        }
    }

    private static boolean isStubApp(ApplicationInfo applicationInfo) {
        boolean isStub = false;
        // Missing metaData or a missing key gives false, so the package counts as a real install.
        if (applicationInfo != null && applicationInfo.metaData != null) {
            isStub = applicationInfo.metaData.getBoolean("miui_app_stub", false);
        }
        Log.i("UninstallAppUtils","isStub "+isStub);
        return isStub;
    }

}
