/*
 * Holds the package names from the cloud reminder list and checks shortcuts against them. loadData
 * reads the cloud string under a lock and passes it to JsonDataProcessor along with the set.
 * isAnyShortcutInWhiteList reads the set without taking the lock, which a copy-on-write set allows
 * while writes happen.
 */
package com.miui.home.launcher.uninstall;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.ShortcutInfo;
import com.miui.launcher.utils.MiuiSettingsUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 云控数据管理类，用于管理和加载云控数据，以及提供线程安全的访问方法
 * <p>
 * 该类主要功能包括加载云控数据并存储到内存，提供判断是否包含在白名单的方法。
 */
public class UninstallReminderDataManager {
    private static final String TAG = UninstallReminderDataManager.class.getSimpleName();

    /**
     * 存储云控应用包名的集合，使用 CopyOnWriteArraySet 保证线程安全
     */
    private final Set<String> mUninstallRemindedAppSet = new CopyOnWriteArraySet<>();

    /**
     * 锁对象，用于在异步加载时同步操作
     */
    private final Lock mLock = new ReentrantLock();

    private final JsonDataProcessor mJsonDataProcessor = new JsonDataProcessor();

    public void loadData(Context context) {
        try {
            // Holding the lock across the read and the parse makes two loads started together run
            // one after the other.
            mLock.lock();
            // Load data from cloud database in background
            String cloudData = loadCloudData(context);
            Log.d(TAG, "loadUninstallReminderAppList: " + cloudData);

            // Check if the loaded data is valid
            if (TextUtils.isEmpty(cloudData)) {
                return;
            }
            mJsonDataProcessor.processCloudData(cloudData, mUninstallRemindedAppSet);
        } catch (Exception e) {
            // Errors from reading or parsing are logged rather than thrown, and finally still
            // releases the lock.
            Log.e(TAG, "Error loading cloud data", e);
        } finally {
            mLock.unlock();
        }
    }

    private String loadCloudData(Context context) {
        return MiuiSettingsUtils.getCloudDataString(
                context.getApplicationContext().getContentResolver(),
                "AppUninstallReminder",
                "reminderAppList",
                "");
    }

    /**
     * 判断待卸载的快捷方式信息中是否包含在云控白名单中
     *
     * @param infos 待判断的快捷方式信息集合
     * @return 如果其中任何一个包名存在于白名单中，则返回 true；否则返回 false
     */
    public boolean isAnyShortcutInWhiteList(Iterable<ShortcutInfo> infos) {
        // Null input, null entries and entries without a package name never match, so an empty or
        // all-null list gives false.
        if (infos == null) {
            return false;
        }

        for (ShortcutInfo info : infos) {
            if (info == null) {
                continue;
            }

            String packageName = info.getPackageName();
            if (packageName == null) {
                continue;
            }
            if (mUninstallRemindedAppSet.contains(packageName)) {
                return true;
            }
        }

        return false;
    }
}
