/*
 * Keeps the list of hidden apps in memory, loaded once from a JSON string in settings when the
 * single instance is first built. Add and delete change that list under the instance lock, then
 * post a package-changed intent to the launcher model, notify a content URI and write the whole
 * list back as JSON. The write's result is what add and delete return. If the write fails, memory
 * and storage disagree until the next successful write. The companion hands out one lazily built
 * instance through IHideAppList.Provider.
 */
package com.miui.home.model.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.UserHandle
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.miui.home.common.ContextProvider
import com.miui.home.common.hideapplist.HideAppListSetting
import com.miui.home.common.utils.PreferenceUtils
import com.miui.home.data.HideAppBean
import com.miui.home.isolate.xspace.XSpaceUtils
import com.miui.home.library.compat.UserManagerCompat
import com.miui.home.model.api.IHideAppList
import com.miui.home.model.api.ILauncherModel

import java.util.ArrayList

import kotlin.LazyThreadSafetyMode

import miui.os.Build

class HideAppList private constructor() : IHideAppList {

    private val TAG = "HideAppList"

    /**
     * This is the only copy the class reads, and every change goes through the synchronized add
     * and delete.
     */
    private var mHiddenAppDynamicList = ArrayList<HideAppBean>()

    init {
        val data = HideAppListSetting.getHideAppString(ContextProvider.appContext)
        val hideAppList = getHideAppList(ContextProvider.appContext, data)
        // Nothing is stored yet, so the parsed list is empty. On a non-international build, in the
        // second space, before its database is set up, an empty JSON array is stored in place of
        // the missing value.
        if ((data == null || data.isEmpty()) && !Build.IS_INTERNATIONAL_BUILD &&  isFirstCreateSecondSpace()) {
            HideAppListSetting.putHideAppToList(
                ContextProvider.appContext,
                Gson().toJson(ArrayList<HideAppBean>(hideAppList))
            )
        }
        mHiddenAppDynamicList.addAll(hideAppList)
    }

    fun getHideAppList(
        context: Context?,
        hideAppListString: String?
    ): ArrayList<HideAppBean> {
        var hiddenAppBeans: ArrayList<HideAppBean>
        // Null or "" returns an empty list without touching settings.
        if (hideAppListString.isNullOrEmpty()) {
            return ArrayList()
        }
        try {
            // If Gson returns null, as for the text "null", `!!` throws. That throw is caught
            // below like a parse error.
            hiddenAppBeans = Gson().fromJson<ArrayList<HideAppBean>>(
                hideAppListString,
                object : TypeToken<ArrayList<HideAppBean>>() {}.type
            )!!
        } catch (throwable: Throwable) {
            // Bad stored data is cleared, so the next load takes the empty path and does not fail
            // again.
            HideAppListSetting.putHideAppToList(context, null)
            hiddenAppBeans = ArrayList()
        }
        return hiddenAppBeans
    }

    @Synchronized
    override fun isAppHided(hiderAppInfo: HideAppBean?): Boolean {
        // Relies on HideAppBean equality.
        return mHiddenAppDynamicList.contains(hiderAppInfo)
    }

    @Synchronized
    override fun addHiddenApp(context: Context?, hiderApp: HideAppBean, launcherModel: ILauncherModel?): Boolean {
        Log.d(TAG, " addHiddenApp = " + hiderApp)
        // A duplicate counts as success: it skips the notify and the write.
        if (mHiddenAppDynamicList.contains(hiderApp)) {
            return true
        }

        // The entry is in memory before the write. It stays there even if putHideAppToList returns
        // false.
        mHiddenAppDynamicList.add(hiderApp)
        // 包状态变化
        onPackageChanged(
            hiderApp.packageName,
            getUserHandle(hiderApp.serialNumber),
            launcherModel
        )
        context?.contentResolver?.notifyChange(
            Uri.parse("content://com.miui.home.app.hide/update_miui_hide_app_list"),
            null, 32768
        )

        return HideAppListSetting.putHideAppToList(
            context,
            Gson().toJson(ArrayList<HideAppBean>(mHiddenAppDynamicList))
        )
    }

    @Synchronized
    override fun deleteHiddenApp(context: Context?, hiddenApp: HideAppBean, launcherModel: ILauncherModel?): Boolean {
        Log.d(TAG, " deleteHiddenApp = $hiddenApp")
        // An entry that is not in the list returns false, with no notify or write.
        if (!mHiddenAppDynamicList.remove(hiddenApp)) {
            return false
        }

        onPackageChanged(
            hiddenApp.packageName,
            getUserHandle(hiddenApp.serialNumber),
            launcherModel
        )
        context?.contentResolver?.notifyChange(
            Uri.parse("content://com.miui.home.app.hide/update_miui_hide_app_list"),
            null, 32768
        )
        return HideAppListSetting.putHideAppToList(
            context,
            Gson().toJson(ArrayList<HideAppBean>(mHiddenAppDynamicList))
        )
    }

    // 包状态变化
    fun onPackageChanged(pkg: String?, userHandle: UserHandle?, launcherModel: ILauncherModel?) {
        // If launcherModel is null, nothing is posted. Otherwise the intent is built and handed to
        // onReceiveBackground inside the block the model runs on its worker thread. It is a
        // synthetic ACTION_PACKAGE_CHANGED for pkg, with a "package:" data URI, so the model
        // handles it like a real package broadcast for that user.
        launcherModel?.runOnWorkerThreadAndCheckForReady {
            val pkgChanged = Intent(Intent.ACTION_PACKAGE_CHANGED)
            pkgChanged.putExtra(Intent.EXTRA_PACKAGES, pkg)
            pkgChanged.data = Uri.fromParts("package", pkg, null)
            launcherModel.onReceiveBackground(
                ContextProvider.activity,
                pkgChanged,
                userHandle
            )
        }
    }

    override fun getAllHideAppList(): ArrayList<HideAppBean> {
        // Returns the backing list itself, not a copy, without taking the lock. Later adds and
        // deletes show through it.
        return mHiddenAppDynamicList
    }

    /**
     * serialNumber is parsed as a long. Text that is not a number throws NumberFormatException to
     * the caller of add or delete, after the list has already changed.
     */
    fun getUserHandle(serialNumber: String): UserHandle {
        return UserManagerCompat.getInstance(ContextProvider.appContext)
            .getUserForSerialNumber(serialNumber.toLong())
    }

    companion object : IHideAppList.Provider {
        /**
         * Synchronized lazy init runs the constructor, and its settings read, at most once, even
         * if threads race on first access.
         */
        val sHideAppList: IHideAppList by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HideAppList()
        }

        override fun provide(): IHideAppList {
            return sHideAppList
        }
    }

    // 处于二区且应用状态数据库尚需初始化
    fun isFirstCreateSecondSpace(): Boolean {
        // If the preference has never been written, it defaults to true, so a fresh second space
        // counts as first creation.
        return XSpaceUtils.isInSecondSpace() && PreferenceUtils.getInstance().getBoolean("app_state_db_need_init", true)
    }

}
