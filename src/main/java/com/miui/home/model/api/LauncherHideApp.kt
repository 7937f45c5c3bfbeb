/*
 * Reads and writes hidden-app state. Rows go into and out of a content provider, keyed by package,
 * activity and user serial number. Lookups go through IHideAppList's provider instead.
 * Notifications of a hidden app can be turned off on a background thread, so isHideApp needs
 * IHideAppList.provider set before use.
 */
package com.miui.home.model.api

import android.content.ComponentName
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.IBinder
import android.util.Log
import com.miui.home.common.ContextProvider
import com.miui.home.launcher.common.BackgroundThread
import com.miui.home.data.ComponentKey
import com.miui.home.data.HideAppBean
import com.miui.home.data.IShortcutInfo
import com.miui.home.library.compat.LauncherAppsCompat
import com.miui.home.library.compat.UserManagerCompat

object LauncherHideApp {
    val URI: Uri = Uri.parse("content://com.miui.home.app.hide")

    fun addHideApp(resolver: ContentResolver, packageName: String?, activityName: String?, serialNumber: Long?) {
        val cv = ContentValues()
        cv.put("packageName", packageName)
        cv.put("activityName", activityName)
        // A null serial number is stored as a null value.
        cv.put("serialNumber", serialNumber)
        resolver.insert(URI, cv)
    }

    // Turns off the app's notifications through the hidden INotificationManager API
    fun closeHiddenAppNotifications(shortcutInfo: IShortcutInfo, context: Context) {
        // Runs off the calling thread, and the caller gets no result back.
        BackgroundThread.post {
            try {
                val uid = LauncherAppsCompat.getInstance(context).getApplicationInfo(shortcutInfo.packageName, 0, shortcutInfo.user).uid
                // Fetches the notification service binder by calling ServiceManager.getService
                // through reflection.
                val iBinder = Class.forName("android.os.ServiceManager").getMethod("getService", String::class.java).invoke(Class.forName("android.os.ServiceManager").newInstance(), Context.NOTIFICATION_SERVICE)
                val invoke = Class.forName("android.app.INotificationManager\$Stub").getMethod("asInterface", IBinder::class.java).invoke(null, iBinder)
                // Disables notifications for the package under its uid, taken from the app's
                // ApplicationInfo for the shortcut's user.
                invoke.javaClass.getDeclaredMethod("setNotificationsEnabledForPackage", String::class.java, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType).invoke(invoke, shortcutInfo.packageName, uid, java.lang.Boolean.FALSE)
            } catch (e: Throwable) {
                // Any failure, including a missing method or package, is logged here.
                Log.e("Launcher.HideApp", e.toString())
            }
        }
    }

    fun isHideApp(componentKey: ComponentKey): Boolean {
        // An incomplete key counts as not hidden.
        if (componentKey.componentName == null || componentKey.user == null) {
            return false
        }
        // The bean names the user by its serial number as a string, not by the user handle.
        return IHideAppList.provider.provide().isAppHided(HideAppBean(componentKey.componentName!!.packageName, componentKey.componentName!!.className, UserManagerCompat.getInstance(ContextProvider.appContext).getSerialNumberForUser(componentKey.user).toString()))
    }

    fun restoreHideApp(resolver: ContentResolver, packageName: String?, activityName: String?, serialNumber: Long?): Boolean {
        // The key is passed as selection arguments with a null selection, and a null serialNumber
        // becomes the string "null". It returns true only if exactly one row was deleted.
        return resolver.delete(URI, null, arrayOf(packageName, activityName, serialNumber.toString())) == 1
    }
}
