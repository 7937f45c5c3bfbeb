/*
 * Supplies the app-wide cloud ad settings controller and keeps its settings current. The first
 * call to getInstance picks the international or CN implementation once, based on the build type,
 * and that choice holds for the life of the process. Building the chosen controller registers a
 * broadcast receiver for the action that subclass names. Each matching broadcast, like each
 * explicit call, runs requestCloudSettingsInfo, which refreshes the object returned by
 * getCloudSettingsInfo.
 */
package com.miui.home.folder.commercial.cloudsettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.folder.FolderInfo;
import com.miui.home.folder.commercial.cloudsettings.cn.CNCloudSettingsController;
import com.miui.home.folder.commercial.cloudsettings.global.GlobalCloudSettingsController;

import miui.os.Build;

public abstract class CloudSettingsController {
    protected CloudSettingsChangedBroadcastReceiver mCloudSettingsChangedBroadcastReceiver =
            new CloudSettingsChangedBroadcastReceiver();

    /**
     * Only senders holding the internal general API permission can reach the receiver, and the
     * exported flag lets broadcasts from other apps through.
     */
    protected CloudSettingsController() {
        // getCloudSettingsChangedAction runs here, during superclass construction and before
        // subclass fields are set, so implementations must not depend on instance fields.
        ContextProvider.INSTANCE.getAppContext().registerReceiver(mCloudSettingsChangedBroadcastReceiver,
                new IntentFilter(getCloudSettingsChangedAction()), "miui.permission.USE_INTERNAL_GENERAL_API", null,
                Context.RECEIVER_EXPORTED);
    }

    public abstract void requestCloudSettingsInfo();

    public abstract CloudSettingsInfo getCloudSettingsInfo();
    public abstract boolean isRecommendSwitchOnAsDefault(FolderInfo folderInfo);
    public abstract boolean isGuessYouLikeAdsOnAsDefault(FolderInfo folderInfo);
    /**
     * Use broadcast to get settings update.
     */
    public abstract String getCloudSettingsChangedAction();

    /**
     * The intent's extras are ignored, so every update broadcast just starts a new fetch.
     */
    private class CloudSettingsChangedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("CloudSettingsController", "onReceive: " + intent);
            MiuiHomeLog.log("CloudSettingsController", "cloud settings update");
            requestCloudSettingsInfo();
        }
    }

    public static CloudSettingsController getInstance() {
        return CloudSettingsControllerInstance.INSTANCE;
    }

    /**
     * The holder class is initialized on first access to INSTANCE, so the platform choice is made
     * lazily, once, and under the JVM's class-initialization lock.
     */
    private static class CloudSettingsControllerInstance {
        private static final CloudSettingsController INSTANCE = Build.IS_INTERNATIONAL_BUILD ?
                GlobalCloudSettingsController.getInstance() : CNCloudSettingsController.getInstance();
    }
}
