/*
 * Lateinit global hook that marks an app info as hidden or shown.
 */
package com.miui.home.temp_business_api

import com.miui.home.data.IAppInfo

interface ILauncherDecoupleHelper {
    fun setIsHideApp(info: IAppInfo, isHideApp: Boolean)
    companion object {
        lateinit var instance: ILauncherDecoupleHelper
    }
}
