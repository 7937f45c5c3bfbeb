/*
 * Builds the folder objects that live for one activity. It assembles a Folder from the launcher
 * proxy, the icon cache and launcher model held by the application-scope model provider, the
 * activity's lifecycle and several shared singletons. It then builds two receivers and a request
 * object. All four fields are set in init, so each holds its object once the constructor returns.
 */
package com.miui.home.scopeobjectproviders.folder

import androidx.lifecycle.LifecycleOwner
import com.miui.home.ApplicationScopeObjectProvider
import com.miui.home.common.architecture.ScopeObjectProvider
import com.miui.home.common.multithread.UiThread
import com.miui.home.folder.Folder
import com.miui.home.folder.apppredict.AppPredictScreenOffBroadcastReceiver
import com.miui.home.folder.commercial.preinstall.global.GlobalPreinstallAdUpdatingBroadcastReceiver
import com.miui.home.folder.commercial.recommend.RecommendAppsDownloadReceiver
import com.miui.home.folder.commercial.recommend.RequestMarketConnectNetworkActivityRequest
import com.miui.home.library.utils.CPUBooster
import com.miui.home.temp_business_api.ILauncher

class FolderActivityScopeObjectProvider(
    appScopeObjectProvider: ApplicationScopeObjectProvider,
    launcherProxy: ILauncher,
    lifecycleOwner: LifecycleOwner
) : ScopeObjectProvider {

    val globalPreinstallAdUpdatingBroadcastReceiver: GlobalPreinstallAdUpdatingBroadcastReceiver
    val folderManager: Folder
    val appPredictScreenOffBroadcastReceiver: AppPredictScreenOffBroadcastReceiver
    val requestMarketConnectNetWorkActivityRequest: RequestMarketConnectNetworkActivityRequest

    init {
        folderManager = Folder(
            launcherProxy ,
            appScopeObjectProvider.modelApplicationScopeObjectProvider.iconCache,
            appScopeObjectProvider.modelApplicationScopeObjectProvider.launcherModel,
            lifecycleOwner.lifecycle,
            CPUBooster.getInstance(),
            UiThread,
            RecommendAppsDownloadReceiver.getInstanse()
        )
        // Folder is built first because this receiver and the market request below both take it;
        // the screen-off receiver is the only one built without it.
        globalPreinstallAdUpdatingBroadcastReceiver = GlobalPreinstallAdUpdatingBroadcastReceiver(folderManager)
        appPredictScreenOffBroadcastReceiver = AppPredictScreenOffBroadcastReceiver()
        requestMarketConnectNetWorkActivityRequest = RequestMarketConnectNetworkActivityRequest(folderManager)
    }
}
