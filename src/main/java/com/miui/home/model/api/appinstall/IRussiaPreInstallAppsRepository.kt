/*
 * Reacts to clicks on and removals of preinstall store links and pulls data out of deep links;
 * instance must be assigned first.
 */
package com.miui.home.model.api.appinstall

interface IRussiaPreInstallAppsRepository {
    fun onGpLinkClick(gpLink: String, callBack: IMarketAutoInstallRepository.CallBack)
    fun onGPLinkRemoved(gpLink: String)
    fun getDataFromDeepLink(deepLink: String): String

    companion object {
        lateinit var instance: IRussiaPreInstallAppsRepository
    }
}
