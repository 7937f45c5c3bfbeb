/*
 * Mainland controller: it fetches a CNColudControlInfo through InternalPreInstallAdHelper and
 * copies it into one CNCloudSettingsInfo. getCloudSettingsInfo returns that object as is, so
 * anyone holding it sees later updates. Both per-folder defaults come from the same decision,
 * since guess-you-like ads follow the recommend switch.
 */
package com.miui.home.launcher.commercial.cloudSettings.cn;

import com.miui.home.launcher.Application;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.commercial.cloudSettings.CloudSettingsController;
import com.miui.home.launcher.commercial.cloudSettings.CloudSettingsInfo;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.msa.internal.preinstall.v2.InternalPreInstallAdHelper;

public class CNCloudSettingsController extends CloudSettingsController {
    private CNCloudSettingsInfo mCNCloudSettingsInfo = new CNCloudSettingsInfo();

    private CNCloudSettingsController() {
    }

    public static CNCloudSettingsController getInstance() {
        return CNCloudSettingsControllerInstance.INSTANCE;
    }

    private static class CNCloudSettingsControllerInstance {
        private static final CNCloudSettingsController INSTANCE = new CNCloudSettingsController();
    }

    @Override
    public void requestCloudSettingsInfo() {
        // The callback ignores a null result, keeping the earlier settings rather than resetting
        // them.
        AsyncTaskExecutorHelper.execParallel(
                        param -> InternalPreInstallAdHelper
                                .getInstance(Application.getInstance()).getCNColudControl(),
                coludControlInfo -> {
                    if (coludControlInfo != null) {
                        mCNCloudSettingsInfo.updateInfo(coludControlInfo);
                    }
                }, null);
    }

    @Override
    public CloudSettingsInfo getCloudSettingsInfo() {
        return mCNCloudSettingsInfo;
    }

    @Override
    public boolean isRecommendSwitchOnAsDefault(FolderInfo folderInfo) {
        // False for a null folder or for any folder that is neither recommend nor hot. Example: a
        // recommend folder with cloud isCloseAd false and premium flag true gives false; with
        // premium false it gives true.
        return folderInfo != null && (folderInfo.isRecommendFolder() || folderInfo.isHotFolder())
                // recommend folder switch is on by default
                && mCNCloudSettingsInfo.isRecommendFolderSwitchOnAsDefault()
                && !CloudSettingsController.getInstance().getCloudSettingsInfo().isPremiumPhone();
    }

    @Override
    public boolean isGuessYouLikeAdsOnAsDefault(FolderInfo folderInfo) {
        return isRecommendSwitchOnAsDefault(folderInfo);
    }

    @Override
    public String getCloudSettingsChangedAction() {
        return "miui.intent.action.ad.CN_CLOUD_CONFIG_UPDATING";
    }
}
