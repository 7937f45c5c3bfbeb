/*
 * Holds launcher-side helpers for hidden apps. isHideApp answers directly from the in-memory
 * HideAppList. addHideApp and restoreHideApp instead send insert and delete requests through a
 * ContentResolver to URI, the same authority HideAppList uses for its change notifications.
 * closeHiddenAppNotifications turns off notifications for a hidden app's package by calling the
 * system notification service through reflection on a background thread.
 */
package com.miui.home.launcher

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.IBinder
import android.util.Log
import com.miui.home.data.HideAppBean
import com.miui.home.launcher.common.BackgroundThread
import com.miui.home.data.ComponentKey
import com.miui.home.library.compat.LauncherAppsCompat
import com.miui.home.library.compat.UserManagerCompat

object LauncherHideApp {
    val URI: Uri = Uri.parse("content://com.miui.home.app.hide")

    @JvmStatic
    fun closeHiddenAppNotifications(shortcutInfo: ShortcutInfo, context: Context) {
        // Runs off the calling thread because it does a package lookup, reflection and a binder
        // call.
        BackgroundThread.post({
            try {
                val mLauncherAppsCompat = LauncherAppsCompat.getInstance(context)
                // Throws when the package is not installed for that user, and the catch below
                // handles it.
                val uid = mLauncherAppsCompat.getApplicationInfo(
                    shortcutInfo.getPackageName(),
                    0, shortcutInfo.user
                ).uid
                //获取到service_manager
                val serviceManagerClazz =
                    Class.forName("android.os.ServiceManager")
                val obj: Any
                val getServiceMethod =
                    serviceManagerClazz.getMethod("getService", String::class.java)
                val iBinder =
                    getServiceMethod.invoke(serviceManagerClazz.newInstance(), "notification")
                val clazz =
                    Class.forName("android.app.INotificationManager\$Stub")
                val asInterface = clazz.getMethod("asInterface", IBinder::class.java)
                // asInterface is static, so the receiver passed to invoke is null.
                obj = asInterface.invoke(null, iBinder)
                //关闭通知
                val setNotificationsEnabledForPackage =
                    obj.javaClass.getDeclaredMethod(
                        "setNotificationsEnabledForPackage",
                        String::class.java, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType
                    )
                // Passing false disables notifications for that package and uid.
                setNotificationsEnabledForPackage.invoke(
                    obj, shortcutInfo.getPackageName(), uid,
                    false
                )
            } catch (e: Throwable) {
                // Any failure in the lookup or the reflective calls is only logged, and the caller
                // is not told.
                Log.e("Launcher.HideApp", e.toString())
            }
        })

    }

    @JvmStatic
    fun isHideApp(componentKey: ComponentKey): Boolean {
        val componentName = componentKey.componentName
        val user = componentKey.user
        // A key without a component or a user is never reported as hidden.
        return if (componentName == null || user == null) {
            false
        } else HideAppList.sHideAppList.isAppHided(
            HideAppBean(
                componentName.packageName,
                componentName.className,
                UserManagerCompat.getInstance(Application.getInstance())
                    .getSerialNumberForUser(user).toString()
            )
        )
    }

    @JvmStatic
    fun addHideApp(
        resolver: ContentResolver,
        packageName: String?,
        activityName: String?,
        serialNumber: Long?
    ) {
        val contentValues = ContentValues()
        contentValues.put("packageName", packageName)
        contentValues.put("activityName", activityName)
        contentValues.put("serialNumber", serialNumber)
        // The result of the insert is ignored, so a failed request is not reported.
        resolver.insert(URI, contentValues)
    }

    @JvmStatic
    fun restoreHideApp(
        resolver: ContentResolver,
        packageName: String?,
        activityName: String?,
        serialNumber: Long?
    ): Boolean {
        // The where clause is null and the triple travels only as selection arguments, so the
        // provider must read them by position. For example, serial 10 gives the arguments
        // [packageName, activityName, "10"], and a null serial gives "null". The method returns
        // true only when exactly one row is reported deleted.
        return resolver.delete(
            URI,
            null,
            arrayOf(packageName, activityName, serialNumber.toString())
        ) == 1
    }


}
