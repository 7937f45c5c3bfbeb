/*
 * Defines how hidden apps, each named by a HideAppBean, are added, removed, listed and checked;
 * callers reach the implementation only through the provider set below.
 */
package com.miui.home.model.api

import android.content.Context
import com.miui.home.data.HideAppBean

interface IHideAppList {
    fun addHiddenApp(context: Context?, hideAppBean: HideAppBean, iLauncherModel: ILauncherModel?): Boolean
    fun deleteHiddenApp(context: Context?, hideAppBean: HideAppBean, iLauncherModel: ILauncherModel?): Boolean
    fun getAllHideAppList(): ArrayList<HideAppBean>
    fun isAppHided(hideAppBean: HideAppBean?): Boolean

    companion object {
        /**
         * Must be assigned before first use, since reading an unset lateinit property throws.
         */
        lateinit var provider: Provider
    }

    interface Provider {
        fun provide(): IHideAppList
    }
}
