/*
 * Keeps the launcher's list of hidden app entries in memory and mirrors it as a JSON array in a
 * secure setting. The single instance, created lazily through sHideAppList, reads and parses the
 * stored string once in init. After that, addHiddenApp and deleteHiddenApp change the in-memory
 * list, hand the launcher model a package-changed intent, notify observers of a content URI and
 * write the whole list back. isAppHided and getAllHideAppList read only the in-memory list, so it
 * is the state the launcher sees after start-up.
 */
package com.miui.home.launcher

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.UserHandle
import android.provider.Settings
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.miui.home.data.HideAppBean
import com.miui.home.launcher.common.PreferenceUtils
import com.miui.home.library.compat.UserManagerCompat
import com.miui.home.model.api.ILauncherModel
import java.io.PrintWriter
import miui.os.Build

/**
 * The constructor is private, so the lazy INSTANCE in the companion yields the one instance.
 */
class HideAppList private constructor() {
    private val TAG = "HideAppList"
    /**
     * Membership checks and removal use HideAppBean equality, so a bean counts as a duplicate only
     * when it equals a stored one.
     */
    private var mHiddenAppDynamicList: ArrayList<HideAppBean> = ArrayList()


    /**
     * Returns the live list rather than a copy, so changes made by a caller are not written to the
     * setting.
     */
    fun getAllHideAppList(): ArrayList<HideAppBean> {
        return mHiddenAppDynamicList
    }

    init {
        val hideAppString = getHideAppString(Application.getInstance())
        val list = getHideAppList(Application.getInstance(), hideAppString)
        // An absent or empty setting means the parsed list is empty. On a non-international build
        // in a second space still needing init, the setting is written as "[]" instead of being
        // left unset.
        if (hideAppString == null || hideAppString.isEmpty()) {
            if (!Build.IS_INTERNATIONAL_BUILD && isFirstCreateSecondSpace()) {
                val value = Gson().toJson(ArrayList(list))
                putHideAppToList(Application.getInstance(), value)
            }
        }
        this.mHiddenAppDynamicList.addAll(list)


    }

    /**
     * The subclass captures the generic type ArrayList<HideAppBean>, so Gson builds HideAppBean
     * elements instead of untyped maps.
     */
    internal inner class HideAppListGetHideAppList1 : TypeToken<ArrayList<HideAppBean>>()

    private fun getHideAppList(context: Context, hideAppString: String?): ArrayList<HideAppBean> {
        var hideAppList: ArrayList<HideAppBean>
        if (hideAppString == null || hideAppString.isEmpty()) {
            hideAppList = ArrayList()
        } else {
            try {
                hideAppList = Gson().fromJson(hideAppString, HideAppListGetHideAppList1().type)
            } catch (e: Throwable) {
                // Stored value is unreadable, so reset it
                putHideAppToList(context, null)
                hideAppList = ArrayList()
            }
        }
        return hideAppList
    }

    fun isAppHided(bean: HideAppBean?): Boolean {
        return mHiddenAppDynamicList.contains(bean)
    }

    /**
     * Synchronized with deleteHiddenApp, so a list change and the JSON write that follows it
     * cannot interleave with another add or delete. A bean already present returns true with no
     * notification and no write.
     */
    @Synchronized
    fun addHiddenApp(context: Context?, bean: HideAppBean): Boolean {
        Log.d(TAG, " addHiddenApp = $bean")
        if (mHiddenAppDynamicList.contains(bean)) {
            return true
        }
        // The bean is added before the package change is queued, so the work that later runs on
        // the worker thread sees the new hidden state.
        mHiddenAppDynamicList.add(bean)
        onPackageChanged(
            bean.packageName,
            getUserHandle(bean.serialNumber),
            Application.getInstance().model
        )
        context?.contentResolver?.notifyChange(
            Uri.parse("content://com.miui.home.app.hide/update_miui_hide_app_list"),
            null,
            32768
        )
        // The result is whether the secure setting accepted the new JSON, not whether the list
        // changed.
        return putHideAppToList(
            context,
            Gson().toJson(
                ArrayList(
                    mHiddenAppDynamicList
                )
            )
        )
    }

    @Synchronized
    fun deleteHiddenApp(context: Context?, bean: HideAppBean): Boolean {
        Log.d(TAG, " deleteHiddenApp = $bean")
        // When the bean is absent nothing is notified or written, and the method returns false.
        if (mHiddenAppDynamicList.remove(bean)) {
            onPackageChanged(
                bean.packageName,
                getUserHandle(bean.serialNumber),
                Application.getInstance().model
            )
            context?.contentResolver?.notifyChange(
                Uri.parse("content://com.miui.home.app.hide/update_miui_hide_app_list"),
                null,
                32768
            )
            return putHideAppToList(
                context,
                Gson().toJson(
                    ArrayList(
                        mHiddenAppDynamicList
                    )
                )
            )
        } else {
            return false
        }
    }

    /**
     * Builds a synthetic ACTION_PACKAGE_CHANGED intent for the package and passes it to the
     * model's background receiver once the worker thread is ready. The model then handles it as a
     * system change to that package for that user. A null model does nothing.
     */
    fun onPackageChanged(packageName: String?, userHandle: UserHandle?, launcherModel: ILauncherModel?) {
        if (launcherModel != null) {
            launcherModel.runOnWorkerThreadAndCheckForReady{
                val change = Intent(Intent.ACTION_PACKAGE_CHANGED)
                change.putExtra("android.intent.extra.PACKAGES", packageName)
                change.data = Uri.fromParts("package", packageName, null)
                launcherModel.onReceiveBackground(Application.getLauncher(), change, userHandle)
            }
        } else {
            return
        }
    }


    /**
     * The serial string must be a decimal number, as isHideApp builds it; a non-numeric value
     * makes toLong throw NumberFormatException.
     */
    fun getUserHandle(serialNumber: String): UserHandle {
        return UserManagerCompat.getInstance(Application.getInstance())
            .getUserForSerialNumber(serialNumber.toLong())
    }

    private fun isFirstCreateSecondSpace(): Boolean {
        // The preference defaults to true, so an unset flag counts as still needing init.
        return DeviceConfig.isInSecondSpace() && PreferenceUtils.getInstance()
            .getBoolean("app_state_db_need_init", true)
    }

    companion object {
        @JvmStatic
        fun getHideAppString(context: Context?): String? {
            // Returns null when the setting has never been written or has been cleared.
            return Settings.Secure.getString(context?.contentResolver, "miui_home_hide_app_list")
        }

        /**
         * Passing null for appList clears the stored list.
         */
        fun putHideAppToList(context: Context?, appList: String?): Boolean {
            return Settings.Secure.putString(
                context?.contentResolver,
                "miui_home_hide_app_list",
                appList
            )
        }

        @JvmStatic
        fun dump(writer: PrintWriter, context: Context) {
            writer.println(" HideAppList = " + getHideAppString(context))
        }

        val sHideAppList: HideAppList
            get() {
                return INSTANCE.value
            }
        /**
         * The first access runs init, which reads and may write the secure setting, and
         * SYNCHRONIZED mode ensures that happens only once.
         */
        private val INSTANCE = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HideAppList()
        }

    }
}
