/*
 * Decides, at most three times and at least seven days apart, whether to ask the ad helper which
 * user-created folders are game folders, and relabels the folders it names.
 * needToCheckIsGameFolder gates the work on the IS_INTERNATIONAL_BUILD flag, on the stored check
 * count and time, and on no folder already being a game folder. checkForGameFolder then runs the
 * check off the UI thread. The count and time are kept in preferences under
 * check_user_folder_count and last_check_user_folder_time. The count is forced to 3 once any game
 * folder is seen, which stops all later checks.
 */
package com.miui.home.launcher.commercial.recommend;

import android.content.Context;
import android.text.TextUtils;

import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.library.utils.Preconditions;
import com.miui.msa.preinstall.v1.GlobalGuessYouLikeAdHelper;

import java.util.HashMap;
import java.util.List;

import miui.os.Build;

/**
 * 检查用户创建的文件夹是不是游戏文件夹
 */
public class UserFolderCheckUtils {

    //两次检查时间的最小间隔,避免频繁检查
    private static final long MIN_CHECK_INTERVAL_IN_MILLS = 7 * 24 * 60 * 60 * 1000L;

    //一次只能查一次
    private static boolean isChecking = false;

    /**
     * 检查是否需要去检查用户创建的文件夹是否是游戏文件夹
     */
    public static boolean needToCheckIsGameFolder(Context context, HashMap<Long, FolderInfo> folders) {
        //仅在海外版中处理
        if (!Build.IS_INTERNATIONAL_BUILD) {
            return false;
        }

        //满足次数和时间间隔才去检查
        if (!isCheckCountAndTimeAvailable(context)) {
            return false;
        }

        //全部都没有用户游戏文件夹才去检查，避免重复检查
        return !hasGameFolder(context, folders);
    }

    //检查次数<3，时间间隔大于{@code MIN_CHECK_INTERVAL_IN_MILLS}
    private static boolean isCheckCountAndTimeAvailable(Context context) {
        int checkCount = PreferenceUtils.getInt(context, "check_user_folder_count", 0);
        long lastCheckTime = PreferenceUtils.getLong(context, "last_check_user_folder_time",0);
        // Both conditions must hold. For example, count 2 with the last check eight days ago
        // passes, while count 3 never passes. With no stored time (0), the interval test passes at
        // once.
        if (checkCount < 3 &&  System.currentTimeMillis() - lastCheckTime > MIN_CHECK_INTERVAL_IN_MILLS) {
            return true;
        }

        return false;
    }

    //没有用户游戏文件夹，但是有由产品标记的游戏文件夹，也认为已找到
    private static boolean hasGameFolder(Context context, HashMap<Long, FolderInfo> folders) {
        for (FolderInfo item : folders.values()) {
            if (item.isGamesFolder() || item.isUserGameFolder()) {
                //已找到游戏文件夹，修改检查次数，不再检查
                PreferenceUtils.putInt(context, "check_user_folder_count", 3);
                return true;
            }
        }

        return false;
    }
    
    /**
     * 检查用户创建的文件夹中是否有游戏文件夹
     * 
     * @param context  上下文
     * @param folders  当前的所有文件夹
     */
    public static void checkForGameFolder(Context context, HashMap<Long, FolderInfo> folders) {
        Preconditions.assertNonUiThread();

        // The static isChecking flag lets only one check run at a time; a call made during a check
        // returns at once without waiting for it.
        if (folders == null || isChecking) {
            return;
        }

        isChecking = true;
        startToCheck(context, folders);
        isChecking = false;
    }

    //去检查文件夹是否是游戏文件夹
    private static void startToCheck(Context context, HashMap<Long, FolderInfo> folders) {
        int checkCount = PreferenceUtils.getInt(context, "check_user_folder_count", 0);

        //将用户创建的文件夹保存至map中,key:文件夹id,val:文件夹中包含的包名列表
        HashMap<String, List<String>> folderMap = filterOutSystemCreatedFolders(folders);

        // The second argument is true only on the very first check, when the stored count is still
        // 0.
        List<String> result = GlobalGuessYouLikeAdHelper.getInstance(context).getGameFolders(folderMap, checkCount == 0);

        //更新每次检查时间,检查次数
        PreferenceUtils.putInt(context, "check_user_folder_count", checkCount + 1);
        PreferenceUtils.putLong(context, "last_check_user_folder_time", System.currentTimeMillis());
        
        handleCheckResult(context, result, folders);
    }

    //只获取用户创建的文件夹（没有label的文件夹）
    private static HashMap<String, List<String>> filterOutSystemCreatedFolders(HashMap<Long, FolderInfo> folders) {
        HashMap<String, List<String>> result = new HashMap<String, List<String>>();
        for (FolderInfo item : folders.values()) {
            // Only folders with an empty label are sent. Folders relabelled in handleCheckResult
            // gain a label, so they are not sent again.
            if (TextUtils.isEmpty(item.getLabel())) {
                result.put(String.valueOf(item.id), item.getPackageNameList());
            }
        }

        return result;
    }

    private static void handleCheckResult (Context context, List<String> result, HashMap<Long, FolderInfo> folders) {
        //如果有文件夹被识别为游戏文件夹，将label刷新为user_game_folder
        if (result != null && result.size() > 0) {
            for (String folderId : result) {
                // Ids were built with String.valueOf, so Long.decode turns "42" back into key 42L;
                // ids that are not in the map are skipped.
                if (folders.containsKey(Long.decode(folderId))) {
                    folders.get(Long.decode(folderId)).setLabelAndUpdateDb(context, "user_game_folder");
                }
            }
        }
    }

}
