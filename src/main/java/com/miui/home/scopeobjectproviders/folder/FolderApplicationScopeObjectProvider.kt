/*
 * Creates one FolderTools from the application context and publishes it as IFolderTools.instance,
 * so another provider replaces that shared instance; the callbacks manager is only kept as
 * callback.
 */
package com.miui.home.scopeobjectproviders.folder

import android.content.Context
import com.miui.home.common.architecture.ScopeObjectProvider
import com.miui.home.folder.FolderTools
import com.miui.home.folder.api.IFolderTools
import com.miui.home.model.api.CallbacksManager

class FolderApplicationScopeObjectProvider(appContext: Context, callbacksManager: CallbacksManager) : ScopeObjectProvider {
    val folderTools: FolderTools
    val callback: CallbacksManager

    init {
        folderTools = FolderTools(appContext)
        IFolderTools.instance = folderTools
        callback = callbacksManager
    }
}
