/*
 * Keeps folder ad defaults in step with a cloud configuration. One process-wide controller, picked
 * by build region, registers a broadcast receiver when it is constructed. Each matching broadcast
 * makes it fetch fresh settings through requestCloudSettingsInfo. Callers read the values through
 * getCloudSettingsInfo, or ask per folder whether its recommend switch or guess-you-like ads start
 * on.
 */
package com.miui.home.launcher.commercial.cloudSettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.miui.home.launcher.Application;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.commercial.cloudSettings.cn.CNCloudSettingsController;
import com.miui.home.launcher.commercial.cloudSettings.global.GlobalCloudSettingsController;

import miui.os.Build;

public abstract class CloudSettingsController {
    protected CloudSettingsChangedBroadcastReceiver mCloudSettingsChangedBroadcastReceiver =
            new CloudSettingsChangedBroadcastReceiver();

    /**
     * Runs before subclass field initializers yet calls the overridden
     * getCloudSettingsChangedAction, which works because both overrides return a literal. Only
     * broadcasts from senders holding the named permission are delivered, and with no scheduler
     * onReceive runs on the main thread.
     */
    protected CloudSettingsController() {
        Application.getInstance().registerReceiver(mCloudSettingsChangedBroadcastReceiver,
                new IntentFilter(getCloudSettingsChangedAction()),
                "miui.permission.USE_INTERNAL_GENERAL_API", null,
                Context.RECEIVER_EXPORTED);
    }

    public static CloudSettingsController getInstance() {
        return CloudSettingsControllerInstance.INSTANCE;
    }

    public abstract void requestCloudSettingsInfo();

    public abstract CloudSettingsInfo getCloudSettingsInfo();

    public abstract boolean isRecommendSwitchOnAsDefault(FolderInfo folderInfo);

    public abstract boolean isGuessYouLikeAdsOnAsDefault(FolderInfo folderInfo);

    // get cloud settings change ACTION
    public abstract String getCloudSettingsChangedAction();

    private class CloudSettingsChangedBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("CloudSettingsController", "onReceive: " + intent);
            MiuiHomeLog.log("CloudSettingsController", "cloud settings update");
            requestCloudSettingsInfo();
        }
    }

    private static class CloudSettingsControllerInstance {
        /**
         * The region is chosen on the first getInstance call. Each subclass getInstance returns
         * its own holder's object, so both routes give one shared instance.
         */
        private static final CloudSettingsController INSTANCE =
                Build.IS_INTERNATIONAL_BUILD ? GlobalCloudSettingsController.getInstance() : CNCloudSettingsController.getInstance();
    }
}
