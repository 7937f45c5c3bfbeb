/*
 * Decides, for international builds, whether each folder's recommendation and guess-you-like ads
 * start enabled. requestCloudSettingsInfo loads the global cloud control data in the background
 * into a single GlobalCloudSettingsInfo. The default queries classify a folder by type and read
 * the matching flag from that object. A folder of no known type is treated as a user folder. Only
 * the lowest-id user folders, up to a cloud-set count, get the default.
 */
package com.miui.home.folder.commercial.cloudsettings.global;

import android.text.TextUtils;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.folder.FolderInfo;
import com.miui.home.folder.commercial.cloudsettings.CloudSettingsController;
import com.miui.home.folder.commercial.cloudsettings.CloudSettingsInfo;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.msa.global.guessyoulike.v1.GlobalColudControlInfo;
import com.miui.msa.preinstall.v1.GlobalGuessYouLikeAdHelper;

import java.util.Comparator;
import java.util.function.Predicate;

public class GlobalCloudSettingsController extends CloudSettingsController {
    /**
     * A folder counts as user-created when its label is null or empty.
     */
    private Predicate<FolderInfo> mIsUserFolder = (mFolderInfo) -> mFolderInfo != null && TextUtils.isEmpty(mFolderInfo.getLabel());
    /**
     * Sorts by ascending id; for ids 5 and 12 the result is 5 - 12 = -7, so folder 5 comes first.
     */
    private Comparator<FolderInfo> mFolderIdAscending = (FolderInfo f1, FolderInfo f2) -> (int) (f1.id - f2.id);
    private GlobalCloudSettingsInfo mGlobalCloudSettingsInfo = new GlobalCloudSettingsInfo();

    public static GlobalCloudSettingsController getInstance() {
        return GlobalCloudSettingsControllerInstance.INSTANCE;
    }

    private static class GlobalCloudSettingsControllerInstance {
        private static final GlobalCloudSettingsController INSTANCE = new GlobalCloudSettingsController();
    }

    /**
     * The superclass constructor registers the receiver for the global update action.
     */
    private GlobalCloudSettingsController() {
    }

    @Override
    public void requestCloudSettingsInfo() {
        // Runs on a background executor; a null response keeps the earlier settings.
        AsyncTaskExecutorHelper.execParallel(
                v -> GlobalGuessYouLikeAdHelper.getInstance(ContextProvider.INSTANCE.getAppContext()).getGlobalColudControl(),
                (GlobalColudControlInfo globalCloudControlInfo) -> {
                    if (globalCloudControlInfo != null) {
                        mGlobalCloudSettingsInfo.updateInfo(globalCloudControlInfo);
                    }
                }
        , null);
    }

    @Override
    public CloudSettingsInfo getCloudSettingsInfo() {
        return mGlobalCloudSettingsInfo;
    }

    @Override
    public boolean isRecommendSwitchOnAsDefault(FolderInfo folderInfo) {
        // Order matters: the Google folder check runs first, so a folder that is both Google and
        // recommend stays off.
        if (folderInfo == null) {
            return false;
        } else if (folderInfo.isGoogleFolder()) {
            return false;
        } else if (folderInfo.isRecommendFolder()) {
            return mGlobalCloudSettingsInfo.isRecommendFolderSwitchOnAsDefault();
        } else if (folderInfo.isToolsFolder()) {
            return mGlobalCloudSettingsInfo.isToolsFolderSwitchOnAsDefault();
        } else if (folderInfo.isGamesFolder()) {
            return mGlobalCloudSettingsInfo.isGamesFolderSwitchOnAsDefault();
        } else if (folderInfo.isUserGameFolder()) {
            return mGlobalCloudSettingsInfo.isUserGameFolderSwitchOnAsDefault();
        }
        // Any folder matching none of the types above falls through to the user-folder rule.
        return isUserFolderSwitchOnAsDefault(folderInfo);
    }

    @Override
    public boolean isGuessYouLikeAdsOnAsDefault(FolderInfo folderInfo) {
        // Only recommend and games folders have their own guess-you-like flag; all other folders
        // reuse the switch default.
        if (folderInfo == null) {
            return false;
        } else if (folderInfo.isRecommendFolder()) {
            return mGlobalCloudSettingsInfo.isRecommendFolderGuessYouLikeAdsOnAsDefault();
        } else if (folderInfo.isGamesFolder()) {
            return mGlobalCloudSettingsInfo.isGameFolderGuessYouLikeAdsOnAsDefault();
        }
        return isRecommendSwitchOnAsDefault(folderInfo);
    }

    private boolean isUserFolderSwitchOnAsDefault(FolderInfo folderInfo) {
        // Works only when the cloud enables user-folder recommendations and a launcher instance
        // exists. Example: user folders with ids 12, 5 and 30 and a limit of 2 keep 5 and 12, so
        // folder 12 is on and folder 30 is off. A limit of 0 matches none.
        if (mGlobalCloudSettingsInfo.isUserFolderShowRecommendAppsAsDefault() && ILauncher.Companion.getInstance() != null) {
            return StreamUtils.stream(StreamUtils.<com.miui.home.model.api.IFolderInfo, FolderInfo>covertToInfo(ILauncher.Companion.getInstance().getAllFolders()))
                    .filter(mIsUserFolder)
                    .sorted(mFolderIdAscending)
                    .limit(mGlobalCloudSettingsInfo.getShowRecommendUserFolderMaxCount())
                    .anyMatch(mUserFolderInfo -> folderInfo.id == mUserFolderInfo.id);
        }
        // Also returned when the folder is not among the selected user folders.
        return false;
    }

    @Override
    public String getCloudSettingsChangedAction() {
        return "miui.intent.action.ad.GLOBAL_CLOUD_CONFIG_UPDATING";
    }
}
