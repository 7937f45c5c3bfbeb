/*
 * Starts an automatic store install from a link; results come back through CallBack, and instance
 * must be assigned first.
 */
package com.miui.home.model.api.appinstall

interface IMarketAutoInstallRepository {
    fun start(gpLink: String)

    interface CallBack {
        fun onSuccess(packageName: String)
        fun onFailed(gpLink: String, packageName: String, failMessage: String)
    }

    companion object {
        lateinit var instance: IMarketAutoInstallRepository
    }
}
