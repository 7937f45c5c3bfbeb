/*
 * Keeps the cloud reminder whitelist in one shared UninstallReminderDataManager and answers
 * whether the dialog shows its checkbox. onLauncherActivityCreate loads the list and registers an
 * observer on the cloud-data URI. Each change notification reloads the list, and
 * onLauncherActivityDestroy unregisters the observer. Loads run in the background, so a query made
 * before one finishes may not see its result.
 */
package com.miui.home.launcher.uninstall;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.miui.home.common.ContextProvider;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.launcher.utils.MiuiSettingsUtils;

import miuix.os.Build;

/**
 * 二次弹窗app白名单，封装了判断是否显示 【不再提示】校验框
 */
public class UninstallReminderCloudControlHelper {
    private static final String TAG = UninstallReminderCloudControlHelper.class.getSimpleName();

    private static final UninstallReminderDataManager sDataManager = new UninstallReminderDataManager();
    /**
     * Notifications arrive on the main looper, and onChange only schedules a reload, so the read
     * itself happens off the main thread.
     */
    private static final ContentObserver sCloudDataObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadUninstallReminderAppList(ContextProvider.INSTANCE.getAppContext());
        }
    };

    /**
     * load cloud data to memory
     */
    private static void loadUninstallReminderAppList(Context context) {
        if (checkInvalid(context)) {
            return;
        }

        // The load runs on the parallel executor with no completion callback, and overlapping
        // loads are serialized by the manager's lock.
        AsyncTaskExecutorHelper.execParallel(
                (unused) -> {
                    sDataManager.loadData(context);
                    return null;
                },
                null,
                null
        );
    }

    /**
     * 判断是否是国际版，国际版判空
     */
    private static boolean checkInvalid(Context context) {
        if (context == null) {
            Log.w(TAG, "context is null");
            return true;
        }
        if (Build.IS_INTERNATIONAL_BUILD) {
            Log.w(TAG, "international not supported");
            return true;
        }
        return false;
    }

    public static boolean isShowUninstallReminderCheckbox(Iterable<ShortcutInfo> infos) {
        // An empty list makes this return false and hides the checkbox.
        return sDataManager.isAnyShortcutInWhiteList(infos);
    }

    public static void onLauncherActivityCreate() {
        Context context = ContextProvider.INSTANCE.getAppContext();
        // init uninstall reminder app list from cloud
        loadUninstallReminderAppList(context);

        // watch cloud data change
        context.getContentResolver().registerContentObserver(MiuiSettingsUtils.URI_CLOUD_ALL_DATA_NOTIFY, false, sCloudDataObserver);
    }

    public static void onLauncherActivityDestroy() {
        Context context = ContextProvider.INSTANCE.getAppContext();
        context.getContentResolver().unregisterContentObserver(sCloudDataObserver);
    }
}
