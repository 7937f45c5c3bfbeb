/*
 * Starts the folder recommendation features. It registers the shared download receiver for the
 * market's recommend-download-start broadcast. It registers the privacy authorization observer
 * only on international builds. Last, it adds a cloud-settings model callback to the given
 * callbacks manager. start keeps no guard of its own, so each call registers everything again.
 */
package com.miui.home.folder.commercial

import android.content.Context
import android.content.IntentFilter
import com.miui.home.common.ContextProvider
import com.miui.home.common.architecture.SubComponent
import com.miui.home.folder.commercial.cloudsettings.CloudSettingsLauncherModelCallbacks
import com.miui.home.folder.commercial.privacy.PrivacyAuthorizationObserver
import com.miui.home.folder.commercial.recommend.RecommendAppsDownloadReceiver
import com.miui.home.model.api.CallbacksManager
import miui.os.Build

class RecommendSubComponent(private val mCallback: CallbacksManager) : SubComponent {
    /**
     * Created once per instance, so every start hands the same callbacks object to the manager.
     */
    private val cloudSettingsLauncherModelCallbacks = CloudSettingsLauncherModelCallbacks()

    override fun start() {
        val context = ContextProvider.appContext
        // RECEIVER_EXPORTED lets apps other than this one deliver the broadcast. The receiver is
        // the single instance returned by getInstanse.
        context.registerReceiver(RecommendAppsDownloadReceiver.getInstanse(), IntentFilter("com.xiaomi.market.DesktopRecommendDownloadStart"), Context.RECEIVER_EXPORTED)
        if (Build.IS_INTERNATIONAL_BUILD) {
            PrivacyAuthorizationObserver.getInstance().register(context)
        }
        mCallback.addCallbacks(cloudSettingsLauncherModelCallbacks)
    }
}
