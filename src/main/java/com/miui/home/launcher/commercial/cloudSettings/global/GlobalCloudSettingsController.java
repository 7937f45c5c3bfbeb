/*
 * International controller: it fetches the cloud record through GlobalGuessYouLikeAdHelper into
 * one GlobalCloudSettingsInfo and answers per-folder default questions by folder kind. Each named
 * kind maps to its own cloud flag. Any other folder is treated as a user folder and is on only if
 * it is among the lowest-id empty-label folders the launcher has, up to the cloud count.
 * Guess-you-like defaults reuse the switch decision, except for recommend and games folders, which
 * have flags of their own.
 */
package com.miui.home.launcher.commercial.cloudSettings.global;

import android.text.TextUtils;

import com.miui.home.launcher.Application;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.commercial.cloudSettings.CloudSettingsController;
import com.miui.home.launcher.commercial.cloudSettings.CloudSettingsInfo;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.msa.preinstall.v1.GlobalGuessYouLikeAdHelper;

import java.util.Comparator;
import java.util.function.Predicate;

public class GlobalCloudSettingsController extends CloudSettingsController {
    private GlobalCloudSettingsInfo mGlobalCloudSettingsInfo = new GlobalCloudSettingsInfo();

    // a folder with an empty label is treated as created by the user
    private Predicate<FolderInfo> mIsUserFolder = folderInfo ->
            folderInfo != null && TextUtils.isEmpty(folderInfo.getLabel());
    /**
     * Sorts by id, smallest first, so the lowest ids take the limited recommend slots; the long
     * difference is cast to int to give the sign.
     */
    private Comparator<FolderInfo> mFolderIdAscending = (folderInfo1, folderInfo2)
            -> (int) (folderInfo1.id - folderInfo2.id);

    public static GlobalCloudSettingsController getInstance() {
        return GlobalCloudSettingsControllerInstance.INSTANCE;
    }

    private static class GlobalCloudSettingsControllerInstance {
        private static final GlobalCloudSettingsController INSTANCE = new GlobalCloudSettingsController();
    }

    private GlobalCloudSettingsController() {
    }

    @Override
    public void requestCloudSettingsInfo() {
        // A null record leaves the earlier info unchanged.
        AsyncTaskExecutorHelper.execParallel(
                        param -> GlobalGuessYouLikeAdHelper
                                .getInstance(Application.getInstance()).getGlobalColudControl(),
                globalColudControlInfo -> {
                    if (globalColudControlInfo != null) {
                        mGlobalCloudSettingsInfo.updateInfo(globalColudControlInfo);
                    }
                }, null);
    }

    @Override
    public CloudSettingsInfo getCloudSettingsInfo() {
        return mGlobalCloudSettingsInfo;
    }

    @Override
    public boolean isRecommendSwitchOnAsDefault(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return false;
        }

        // Checks run in order and the first matching kind decides. Google folders are off before
        // any cloud flag is read.
        if (folderInfo.isGoogleFolder()) {
            return false;
        }

        if (folderInfo.isRecommendFolder()) {
            return mGlobalCloudSettingsInfo.isRecommendFolderSwitchOnAsDefault();
        }

        if (folderInfo.isToolsFolder()) {
            return mGlobalCloudSettingsInfo.isToolsFolderSwitchOnAsDefault();
        }

        if (folderInfo.isGamesFolder()) {
            return mGlobalCloudSettingsInfo.isGamesFolderSwitchOnAsDefault();
        }

        if (folderInfo.isUserGameFolder()) {
            return mGlobalCloudSettingsInfo.isUserGameFolderSwitchOnAsDefault();
        }

        // Anything left, labelled or not, goes to the user-folder test, which matches by id
        // against empty-label folders only.
        return isUserFolderSwitchOnAsDefault(folderInfo);
    }

    @Override
    public boolean isGuessYouLikeAdsOnAsDefault(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return false;
        }

        // Google folders are not tested first here: one that is neither recommend nor games falls
        // through to isRecommendSwitchOnAsDefault and comes out false. Recommend and games folders
        // use only their guess-you-like flags, ignoring the preinstall ones.
        if (folderInfo.isRecommendFolder()) {
            return mGlobalCloudSettingsInfo.isRecommendFolderGuessYouLikeAdsOnAsDefault();
        }

        if (folderInfo.isGamesFolder()) {
            return mGlobalCloudSettingsInfo.isGameFolderGuessYouLikeAdsOnAsDefault();
        }

        return isRecommendSwitchOnAsDefault(folderInfo);
    }

    private boolean isUserFolderSwitchOnAsDefault(FolderInfo folderInfo) {
        if (mGlobalCloudSettingsInfo.isUserFolderShowRecommendAppsAsDefault()) {
            // the launcher may not be available yet
            Launcher launcher = Application.getLauncher();
            // Example: with a limit of 2 and user folders with ids 7, 3 and 12, the ids sort to 3,
            // 7, 12 and the first two are kept, so folder 7 gives true and folder 12 false. The
            // folder list is scanned on every call.
            if (launcher != null) {
                // find the recommend user folders
                return Utilities.stream(launcher.getAllFolders()).map(f -> (FolderInfo) f)
                        .filter(mIsUserFolder)
                        .sorted(mFolderIdAscending)
                        .limit(mGlobalCloudSettingsInfo.getShowRecommendUserFolderMaxCount())
                        .anyMatch(showRecommendUserFolder -> folderInfo.id == showRecommendUserFolder.id);
            }
        }
        // Reached when the cloud switch is off or no launcher exists yet.
        return false;
    }

    @Override
    public String getCloudSettingsChangedAction() {
        return "miui.intent.action.ad.GLOBAL_CLOUD_CONFIG_UPDATING";
    }
}
