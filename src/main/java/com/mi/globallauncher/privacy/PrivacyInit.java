/*
 * Runs privacy and commercial cloud-config setup on international builds once the device has
 * finished setup. internationalInitMethod calls init at once or defers it to a settings observer.
 * init starts PrivacyManager and then, in the India region only, wires the config callback, starts
 * cloud config and pushes the stored config flags into the search instance.
 */
package com.mi.globallauncher.privacy;

import android.app.Application;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.mi.globallauncher.branchInterface.PrivacyInitCallBack;
import com.mi.globallauncher.config.CommercialCloudConfigJobService;
import com.mi.globallauncher.manager.BranchImplement;
import com.mi.globallauncher.manager.BranchInterface;
import com.mi.globallauncher.util.BranchSwitchController;
import com.mi.globallauncher.util.CommonUtilities;
import com.miui.privacy.PrivacyManager;

import miuix.os.Build;

public class PrivacyInit {

    /**
     * Set only on the not-yet-provisioned path, and waits for the device_provisioned secure
     * setting to change.
     */
    private ContentObserver mDeviceProvisionedObserver;

    public void internationalInitMethod(Application application, PrivacyInitCallBack callBack) {
        // Non-international builds set nothing up and never invoke the callback.
        if (!Build.IS_INTERNATIONAL_BUILD) {
            return;
        }
        if (CommonUtilities.isProvisioned(application)) {
            Log.e("ResetClient", "internationalInitMethod: isProvisioned");
            this.init(application, callBack);
        } else {
            // The handler on the application's main looper makes onChange, and therefore init, run
            // on the main thread.
            this.mDeviceProvisionedObserver = new ContentObserver(new Handler(application.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    Log.e("ResetClient", "internationalInitMethod: onChange");

                    PrivacyInit.this.init(application, callBack);
                }
            };
            // Passing true also reports changes to URIs below the device_provisioned setting URI.
            application.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("device_provisioned"), true, this.mDeviceProvisionedObserver);
        }
    }

    private void init(Application application, PrivacyInitCallBack callBack) {
        Log.e("ResetClient", "init");
        PrivacyManager.init(application);
        branchInit(callBack);
    }

    private void branchInit(PrivacyInitCallBack privacyInitCallBack) {
        if (!BranchSwitchController.isIndiaRegion()) {
            return;
        }

        // The callback is registered before the cloud-config init call below. On success, the
        // received flag is persisted before the caller is told.
        CommercialCloudConfigJobService.setConfigCallback(new CommercialCloudConfigJobService.ConfigCallback() {
            @Override
            public void onConfigSucceed() {
                BranchInterface.getCommercialPref().setCloudConfigReceived(true);
                privacyInitCallBack.onConfigSucceed();
            }

            @Override
            public void onConfigFailed() {
                privacyInitCallBack.onConfigFailed();
            }
        });
        BranchInterface.getCommercialInit().initCloudConfigForMiuiHome(BranchImplement.getInstance().getApplication());
        // These three setters copy the values held in commercial prefs at this moment into the
        // search instance.
        BranchInterface.branchSearchIns().setAllUserBranchEnabled(BranchInterface.getCommercialPref().getMiuiBranchCloudConfig());
        BranchInterface.branchSearchIns().setQuickSearchRemoteConfigEnabled(BranchInterface.getCommercialPref().getMiuiQuickSearchCloudConfig());
        BranchInterface.branchSearchIns().setShowNewFeatureRemoteConfigEnabled(BranchInterface.getCommercialPref().getMiuiShowNewFeatureCloudConfig());
    }
}
