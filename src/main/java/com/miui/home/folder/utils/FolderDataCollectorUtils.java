/*
 * Maps a folder to a fixed label chosen by its folder kind, checked in the order recommend, hot,
 * tools, google, games, user-created games. Returns null when the folder is null, when its title
 * for the app context is empty, or when it matches none of these kinds. The cast to FolderInfo
 * throws for any other IFolderInfo implementation.
 */
package com.miui.home.folder.utils;

import android.text.TextUtils;

import com.miui.home.common.ContextProvider;
import com.miui.home.folder.FolderInfo;
import com.miui.home.model.api.IFolderInfo;

public class FolderDataCollectorUtils {
    public static String getFolderTitle(IFolderInfo iFolderInfo) {
        FolderInfo folderInfo = (FolderInfo) iFolderInfo;
        String title = null;
        if (folderInfo != null && !TextUtils.isEmpty(folderInfo.getTitle(ContextProvider.INSTANCE.getAppContext()))) {
            // The checks run in order, so a folder reporting more than one kind gets the first
            // matching label.
            if (folderInfo.isRecommendFolder()) {
                title = "recommend";
            } else if (folderInfo.isHotFolder()) {
                title = "hot";
            } else if (folderInfo.isToolsFolder()) {
                title = "tools";
            } else if (folderInfo.isGoogleFolder()) {
                title = "google";
            } else if (folderInfo.isGamesFolder()) {
                title = "games";
            } else if (folderInfo.isUserGameFolder()) {
                title = "user_created_games_folder";
            }
        }
        return title;
    }
}
