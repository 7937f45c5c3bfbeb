/*
 * Handles the result of the activity that asks the user to let the market connect to the network
 * for folder recommendations. On an OK result it turns the recommend switch on for the open folder
 * and shows its recommend screen. On any other result it reports the refusal to the folder cling.
 */
package com.miui.home.folder.commercial.recommend

import android.content.Intent
import com.miui.home.common.CustomActivityRequest
import com.miui.home.folder.Folder
import com.miui.home.folder.api.IFolderInfoEx

class RequestMarketConnectNetworkActivityRequest(private val folderManager: Folder) : CustomActivityRequest {
    override fun getRequestCode() = 1001

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent) {
        // A result that arrives after the folder cling has closed is ignored.
        if (!folderManager.folderCling.isOpened) {
            return
        }
        // -1 is Activity.RESULT_OK.
        if (resultCode == -1) {
            for (folderInfo in folderManager.getAllFolders()) {
                val folderInfoEx = folderInfo as IFolderInfoEx
                // The switch goes on only for the folder now shown in the cling, and only when its
                // recommend screen is allowed to show.
                if (folderInfoEx.recommendController.canRecommendScreenShow() &&
                    folderManager.folderCling.folderId == folderInfo.itemInfo.id
                ) {
                    folderInfoEx.recommendController.setRecommendSwitchOn(true)
                }
            }
            folderManager.folderCling.updateRecommendScreenVisibility(true)
        } else {
            folderManager.folderCling.onUserDenyRecommendConnectNetWork()
        }
    }
}
