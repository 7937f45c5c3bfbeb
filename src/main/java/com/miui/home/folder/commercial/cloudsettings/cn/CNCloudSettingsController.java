/*
 * Handles cloud ad settings for the CN build. requestCloudSettingsInfo fetches the CN cloud
 * control data off the main thread and copies it into a single CNCloudSettingsInfo. The
 * default-state queries then read from that object.
 */
package com.miui.home.folder.commercial.cloudsettings.cn;

import com.miui.home.common.ContextProvider;
import com.miui.home.folder.FolderInfo;
import com.miui.home.folder.commercial.cloudsettings.CloudSettingsController;
import com.miui.home.folder.commercial.cloudsettings.CloudSettingsInfo;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.msa.internal.preinstall.v2.InternalPreInstallAdHelper;

public class CNCloudSettingsController extends CloudSettingsController {
    private CNCloudSettingsInfo mCNCloudSettingsInfo = new CNCloudSettingsInfo();

    public static CNCloudSettingsController getInstance() {
        return CNCloudSettingsControllerInstance.INSTANCE;
    }

    private static class CNCloudSettingsControllerInstance {
        private static final CNCloudSettingsController INSTANCE = new CNCloudSettingsController();
    }

    /**
     * The superclass constructor still runs and registers the receiver for the CN update action.
     */
    private CNCloudSettingsController() {
    }

    @Override
    public void requestCloudSettingsInfo() {
        // The fetch runs on a background executor and the callback copies the result in; a null
        // result leaves earlier values untouched.
        AsyncTaskExecutorHelper.execParallel(
                v -> InternalPreInstallAdHelper.getInstance(ContextProvider.INSTANCE.getAppContext()).getCNColudControl(),
                (cnColudControlInfo) -> {
                    if (cnColudControlInfo != null) {
                        mCNCloudSettingsInfo.updateInfo(cnColudControlInfo);
                    }
                }
        , null);
    }

    @Override
    public CloudSettingsInfo getCloudSettingsInfo() {
        return mCNCloudSettingsInfo;
    }

    @Override
    public boolean isRecommendSwitchOnAsDefault(FolderInfo folderInfo) {
        // All of these must hold: a recommend or hot folder, the cloud ad switch on, and not a
        // premium phone. On CN builds getInstance resolves to this same controller, so the premium
        // check reads mCNCloudSettingsInfo.
        return folderInfo != null && (folderInfo.isRecommendFolder() || folderInfo.isHotFolder()) &&
                mCNCloudSettingsInfo.isRecommendFolderSwitchOnAsDefault() &&
                !CloudSettingsController.getInstance().getCloudSettingsInfo().isPremiumPhone();
    }

    @Override
    public boolean isGuessYouLikeAdsOnAsDefault(FolderInfo folderInfo) {
        // CN has no separate guess-you-like setting, so it follows the switch default exactly.
        return isRecommendSwitchOnAsDefault(folderInfo);
    }

    @Override
    public String getCloudSettingsChangedAction() {
        return "miui.intent.action.ad.CN_CLOUD_CONFIG_UPDATING";
    }
}
