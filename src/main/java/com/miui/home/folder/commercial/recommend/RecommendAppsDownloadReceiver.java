package com.miui.home.folder.commercial.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.home.folder.FolderInfo;
import com.miui.home.folder.api.IFolder;
import com.miui.home.folder.commercial.recommend.controller.RecommendController;
import com.miui.home.model.api.IFolderInfo;

/**
 * Hears from the app store that a recommended app started downloading, and takes it out of the
 * folders' recommendations so it is not offered twice.
 */
public class RecommendAppsDownloadReceiver extends BroadcastReceiver {
    private static final RecommendAppsDownloadReceiver sInstance = new RecommendAppsDownloadReceiver();

    private IFolder mFolderManager;

    public static RecommendAppsDownloadReceiver getInstanse() {
        return sInstance;
    }

    public IFolder getFolderManager() {
        return mFolderManager;
    }

    /** The folders to update; null while none are shown. */
    public void setFolderManager(IFolder folderManager) {
        mFolderManager = folderManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("packageName");
        IFolder folderManager = mFolderManager;
        if (TextUtils.isEmpty(packageName) || folderManager == null) {
            return;
        }
        for (IFolderInfo folderInfo : folderManager.getAllFolders()) {
            if (folderInfo instanceof FolderInfo) {
                ((RecommendController) ((FolderInfo) folderInfo).getRecommendController())
                        .removedRecommendAppsByPackageName(packageName);
            }
        }
    }
}
