/*
 * Receives the preinstall-ad updating broadcast, but only on international builds. It then asks
 * each folder that has a global preinstall manager to request more preinstall ads. The action and
 * permission below tell the CustomBroadcastReceiver host how to register this receiver.
 */
package com.miui.home.folder.commercial.preinstall.global

import android.content.Context
import android.content.Intent
import com.miui.home.common.CustomBroadcastReceiver
import com.miui.home.folder.api.IFolder
import com.miui.home.folder.api.IFolderInfoEx
import miui.os.Build

class GlobalPreinstallAdUpdatingBroadcastReceiver(
	private val folderManager: IFolder
) : CustomBroadcastReceiver {
	override fun isEnabled(): Boolean {
		return Build.IS_INTERNATIONAL_BUILD
	}

	override fun getAction(): String {
		return "miui.intent.action.ad.PREINSTALL_AD_UPDATING"
	}

	override fun getBroadcastPermission(): String {
		return "miui.permission.USE_INTERNAL_GENERAL_API"
	}

	override fun onReceive(context: Context, intent: Intent) {
		folderManager.allFolders.forEach { folderInfo ->
			val folderInfoEx: IFolderInfoEx = folderInfo as IFolderInfoEx
			val preinstallManager = folderInfoEx.preinstallManager
			if (preinstallManager is GlobalFolderPreinstallManager) {
				preinstallManager.requestMorePreinstallAds("receive broadcast")
			}
		}
	}
}
