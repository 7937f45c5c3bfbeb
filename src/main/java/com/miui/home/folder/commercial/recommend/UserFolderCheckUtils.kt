/*
 * Decides whether to check which user-made folders hold games, runs that check through the
 * preinstall ad helper, and labels the folders it returns as game folders. needToCheckIsGameFolder
 * gates the work: it needs an international build, fewer than three checks so far, more than seven
 * days since the last check, and no existing game folder. checkForGameFolder must run off the UI
 * thread. It sends the package lists of unlabeled folders to the helper, records the attempt, and
 * relabels each valid folder id that comes back. The count and the time are kept in preferences,
 * so these limits hold across restarts.
 */
package com.miui.home.folder.commercial.recommend

import android.content.Context
import android.text.TextUtils
import com.miui.home.common.utils.PreferenceUtils
import com.miui.home.folder.Folder
import com.miui.home.folder.FolderInfo
import com.miui.home.folder.api.IFolder
import com.miui.home.folder.api.IUserFolderCheckUtils
import com.miui.home.library.utils.Preconditions
import com.miui.msa.preinstall.v1.GlobalGuessYouLikeAdHelper
import miui.os.Build

object UserFolderCheckUtils : IUserFolderCheckUtils {
    /**
     * Once the stored count reaches this value, no further check passes the gate.
     */
    private const val CHECK_USER_FOLDER_COUNT_MAX = 3
    /**
     * Stays true for the length of startToCheck, so a call made while a check is running does
     * nothing.
     */
    private var isChecking = false

    override fun needToCheckIsGameFolder(context: Context, folderManager: IFolder): Boolean {
        return if (Build.IS_INTERNATIONAL_BUILD) {
            if (isCheckCountAndTimeAvailable(context)) !hasGameFolder(context, folderManager) else false
        } else {
            false
        }
    }

    private fun isCheckCountAndTimeAvailable(context: Context): Boolean {
        // Example: a count of 2 with the last check eight days ago gives true. A count of 3, or a
        // check six days ago, gives false. 604800000 ms is seven days. A missing time reads as 0,
        // so the first check passes the time test.
        return PreferenceUtils.getInt(context, "check_user_folder_count", 0) < CHECK_USER_FOLDER_COUNT_MAX && (System.currentTimeMillis() - PreferenceUtils.getLong(context, "last_check_user_folder_time", 0L)) > 604800000L
    }

    private fun hasGameFolder(context: Context, folder: IFolder): Boolean {
        for (folderInfo in (folder as Folder).getAllFoldersByFolderInfo()) {
            if (folderInfo.isGamesFolder || folderInfo.isUserGameFolder) {
                // Storing the maximum count makes every later isCheckCountAndTimeAvailable call
                // fail, so no check runs once a game folder exists.
                PreferenceUtils.putInt(context, "check_user_folder_count", CHECK_USER_FOLDER_COUNT_MAX)
                return true
            }
        }
        return false
    }

    override fun checkForGameFolder(context: Context, folder: IFolder) {
        Preconditions.assertNonUiThread()
        val folder1 = folder as Folder
        val folderInfos = folder1.getAllFoldersByFolderInfo()
        if (folder != null && !isChecking) {
            isChecking = true
            startToCheck(context, folderInfos, folder)
            isChecking = false
        }
    }

    private fun startToCheck(context: Context, folderInfos: Collection<FolderInfo>, folder: Folder?) {
        val checkCount: Int = PreferenceUtils.getInt(context, "check_user_folder_count", 0)
        val packages: HashMap<String, List<String>> = filterOutSystemCreatedFolders(folderInfos)
        // The second argument is true only on the first check, when the stored count is still 0.
        val gameFolders: List<String>? = GlobalGuessYouLikeAdHelper.getInstance(context).getGameFolders(packages, checkCount == 0)
        // The attempt is counted and timestamped before the result is handled, whatever the helper
        // returned.
        PreferenceUtils.putInt(context, "check_user_folder_count", checkCount + 1)
        PreferenceUtils.putLong(context, "last_check_user_folder_time", System.currentTimeMillis())
        handleCheckResult(context, gameFolders, folder)
    }

    private fun filterOutSystemCreatedFolders(folderInfos: Collection<FolderInfo>): HashMap<String, List<String>> {
        val packages = HashMap<String, List<String>>()
        for (folderInfo in folderInfos) {
            // Only folders with a null or empty label are sent. Each is keyed by its id as a
            // decimal string, and the helper's answer is matched back by these ids.
            if (TextUtils.isEmpty(folderInfo.label))
                packages[folderInfo.id.toString()] = folderInfo.packageNameList
        }
        return packages
    }

    private fun handleCheckResult(context: Context, ids: List<String?>?, folder: Folder?) {
        // A null or empty id list changes nothing.
        if (ids?.isNotEmpty() == true) {
            for (folderIdString in ids) {
                folderIdString?.run {
                    // Long.decode throws NumberFormatException for a string that is not a number.
                    val folderIdLong: Long = java.lang.Long.decode(this)
                    // Ids that no longer name a folder are skipped.
                    if (folder?.isFolderIdValid(folderIdLong) == true) {
                        folder.getByFolderInfo(java.lang.Long.decode(this))?.setLabelAndUpdateDb(context, "user_game_folder")
                    }
                }
            }
        }
    }
}
