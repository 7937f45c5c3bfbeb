/*
 * Exposes the launcher's hidden-app list to other processes through a ContentProvider, where each
 * app is identified by a HideAppBean built from package name, activity name and serial number.
 * insert hides an app and delete restores one, and both hand the actual change to
 * BackgroundThread. call dispatches named methods that validate a Bundle and then hide, restore,
 * check or list apps. restoreHiddenApp reuses delete, so a restore through call is also queued
 * rather than done in place. onCreate must run first, since it sets the list and controller that
 * the other methods read.
 */
package com.miui.home.launcher

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.miui.home.launcher.common.BackgroundThread
import com.miui.home.data.HideAppBean
import com.miui.home.model.api.IHideAppList
import com.miui.home.model.api.IModel
import com.miui.home.model.api.LauncherHideApp
import com.miui.home.settings.HideAppController

import miui.os.Build

class HideAppProvider : ContentProvider() {
    private val TAG = "HideAppProvider"
    /**
     * lateinit: any call that reaches this or mHideAppList before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mController: HideAppController
    private lateinit var mHideAppList: IHideAppList

    override fun onCreate(): Boolean {
        mHideAppList = IHideAppList.provider.provide()
        // The framework attaches the context before onCreate, so the non-null assertion holds
        // here.
        mController = HideAppController(context!!)
        return true
    }

    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? {
        // Returns null whether or not the values pass, so a caller cannot tell success from
        // rejection, and the add only happens later on the background thread.
        if (isParameterQualified(contentValues)) {
            val packageName = contentValues!!.getAsString("packageName")
            val activityName = contentValues.getAsString("activityName")
            // The serial number arrives as a Long and is stored in the bean as its decimal string,
            // e.g. 10L becomes "10".
            val serialNumber = contentValues.getAsLong("serialNumber")
            // The values are read on the calling thread before posting, so the runnable captures
            // plain strings rather than the ContentValues object.
            BackgroundThread.post(Runnable {
                mHideAppList.addHiddenApp(context, HideAppBean(packageName!!, activityName!!, serialNumber.toString()), IModel.instance.launcherModel)
            })
        }
        return null
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun update(uri: Uri, contentValues: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return -1
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        // The uri and selection are ignored; the three args must be package name, activity name
        // and serial number in that order. The 1 means the removal was queued, not that an app was
        // actually found and restored.
        if (selectionArgs != null && selectionArgs.size == 3) {
            BackgroundThread.post(Runnable { mHideAppList.deleteHiddenApp(context, HideAppBean(selectionArgs[0], selectionArgs[1], selectionArgs[2]), IModel.instance.launcherModel) })
            return 1
        }
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Methods that need extras fall through to the later checks when extras is null, and since no
     * later name matches they end with null.
     */
    override fun call(authority: String, method: String, arg: String?, extras: Bundle?): Bundle? {
        Log.d(TAG, "call=$method")
        if (TextUtils.equals(method, "restoreHiddenApp") && extras != null) {
            return restoreHiddenApp(extras)
        }
        if (TextUtils.equals(method, "isAppHidded") && extras != null) {
            return isAppHidden(extras)
        }
        if (TextUtils.equals(method, "hideApp") && extras != null) {
            return hideApp(extras)
        }
        // An empty Bundle acts as the yes answer; on international builds this falls through and
        // the caller gets null.
        if (TextUtils.equals(method, "isSupportHideAppFromOtherApp") && !Build.IS_INTERNATIONAL_BUILD) {
            return Bundle()
        }
        if (TextUtils.equals(method, "isShowShortcutManager")) {
            return showShortcutManagerResult()
        }
        return if (TextUtils.equals(method, "getMiuiHideAppList")) {
            getMiuiHideAppList()
        } else null
    }

    private fun showShortcutManagerResult(): Bundle {
        val result = Bundle()
        if (mController.isShowShortcutManager()) {
            result.putBoolean("isShowShortcutManager", true)
        } else {
            result.putBoolean("isShowShortcutManager", false)
        }
        return result
    }

    /**
     * Unlike insert, this adds the app synchronously on the calling binder thread. On success
     * result holds the three echoed parameters plus "1"; on failure it holds only the validation
     * code.
     */
    private fun hideApp(extras: Bundle): Bundle {
        val result = Bundle()
        if (isParametersQualified(extras, result)) {
            val packageName = result.getString("packageName")!!
            val activityName = result.getString("activityName")!!
            val serialNumber = result.getString("serialNumber")!!
            mHideAppList.addHiddenApp(context, HideAppBean(packageName, activityName, serialNumber), IModel.instance.launcherModel)
            result.putString("result", "1")
        }
        return result
    }

    /**
     * restore hide app to desktop
     *
     * @param extras packageName | activityName | serialNumber
     */
    private fun restoreHiddenApp(extras: Bundle): Bundle {
        val result = Bundle()
        if (isParametersQualified(extras, result)) {
            val args = arrayOf(
                    result.getString("packageName")!!,
                    result.getString("activityName")!!,
                    result.getString("serialNumber")!!)
            // isParametersQualified guarantees three non-empty args, so delete always returns 1
            // here and result is "1".
            val restoreApp = delete(LauncherHideApp.URI, null, args)
            result.putString("result", restoreApp.toString() + "")
        }
        return result
    }

    /**
     * detect whether app hidden or not from hidden list
     *
     * @param extras packageName | activityName | serialNumber
     * @return hidden or not
     */
    private fun isAppHidden(extras: Bundle): Bundle {
        val result = Bundle()
        if (isParametersQualified(extras, result)) {
            val packageName = result.getString("packageName")!!
            val activityName = result.getString("activityName")!!
            val serialNumber = result.getString("serialNumber")!!
            val isHidden = mHideAppList.isAppHided(HideAppBean(packageName, activityName, serialNumber))
            // Stored as "true" or "false".
            result.putString("result", isHidden.toString() + "")
        }
        return result
    }

    /**
     * getAsLong yields null when the key is absent or its value cannot be read as a Long, which is
     * what rejects the serial number here.
     */
    private fun isParameterQualified(contentValues: ContentValues?): Boolean {
        if (contentValues == null) {
            return false
        }
        Log.d(TAG, "isParametersQualified" + " packageName=" + contentValues.getAsString("packageName") + ",activityName=" + contentValues.getAsString("activityName") +
                ",serialNumber=" + contentValues.getAsLong("serialNumber"))
        val packageName = contentValues.getAsString("packageName")
        if (TextUtils.isEmpty(packageName)) {
            return false
        }
        val activityName = contentValues.getAsString("activityName")
        if (TextUtils.isEmpty(activityName)) {
            return false
        }
        val serialNumber = contentValues.getAsLong("serialNumber")
        return serialNumber != null
    }

    /**
     * Checks run in a fixed order, so the first missing or empty key decides the code, e.g. no
     * package name gives "noPackageName" even if the others are missing too. On success the values
     * are copied into result, which is where callers read them back with !!.
     */
    private fun isParametersQualified(extras: Bundle, result: Bundle): Boolean {
        Log.d(TAG, "isParametersQualified=$extras")
        val packageName = extras.getString("packageName")
        if (packageName.isNullOrEmpty()) {
            result.putString("result", "noPackageName")
            return false
        }
        val activityName = extras.getString("activityName")
        if (activityName.isNullOrEmpty()) {
            result.putString("result", "noActivityName")
            return false
        }
        val serialNumber = extras.getString("serialNumber")
        if (serialNumber.isNullOrEmpty()) {
            result.putString("result", "noSerialNumber")
            return false
        }
        result.putString("packageName", packageName)
        result.putString("activityName", activityName)
        result.putString("serialNumber", serialNumber)
        return true
    }

    private fun getMiuiHideAppList(): Bundle {
        val result = Bundle()
        // An empty list returns an empty Bundle without a "result" key; otherwise "result" holds a
        // JSON array of the beans.
        if (!mHideAppList.getAllHideAppList().isEmpty()) {
            val gson = Gson()
            val list: ArrayList<HideAppBean> = ArrayList()
            for (bean in mHideAppList.getAllHideAppList()) {
                list.add(bean)
            }
            result.putString("result", gson.toJson(list))
        }
        return result
    }
}
