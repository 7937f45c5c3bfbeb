/*
 * Provides static helpers for a safe-mode launcher. They read this package's recorded process
 * exits and classify them, start the safe launcher, other apps or a bug report, and load the app
 * list on the main thread with a 60 ms debounce. Two global settings carry state between processes
 * and boots: a rescue level and a dialog-dismissed flag. A shutdown receiver resets both, so each
 * boot starts at level 0 with no flag. Other helpers register broadcast receivers, detect fold
 * devices and screen size, style the safe launcher window, start an update check and clear running
 * tasks.
 */
package com.miui.home.safemode

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.SystemProperties
import android.provider.Settings
import android.util.Log
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.Window
import android.view.WindowManager
import com.miui.launcher.utils.ReflectUtils
import com.xiaomi.market.sdk.XiaomiUpdateAgent
import java.util.ArrayList

@Suppress("SameParameterValue")
object SafeModeUtil {
    /**
     * Main-thread handler used by loadAllAppsByProvider; because it is shared, each new request
     * can cancel the one still pending.
     */
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun fetchAppExitInfo(context: Context): List<ApplicationExitInfo> {
        // A pid of 0 and a max count of 0 request every recorded exit of this package. A missing
        // service or any throwable yields an empty list, so callers never see null or an
        // exception.
        return try {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            manager?.getHistoricalProcessExitReasons(context.packageName, 0, 0)
                ?: emptyList()
        } catch (t: Throwable) {
            emptyList<ApplicationExitInfo>()
        }
    }

    @JvmStatic
    fun launchApp(context: Context, packageName: String, componentName: ComponentName?) {
        // Returns silently when there is no package manager or the package has no launch intent.
        val packageManager = context.packageManager ?: return
        val homeIntent =
            packageManager.getLaunchIntentForPackage(packageName) ?: return
        // The given component replaces the one that was resolved; passing null clears it.
        homeIntent.component = componentName
        context.startActivity(homeIntent)
    }

    @JvmStatic
    fun launchSafeLauncher(context: Context?) {
        Log.w("SafeModeUtil", "launchSafeLauncher: ")
        // The check runs only with a non-null context; a null context falls through to the return
        // below.
        if (context != null && currentIsOrWillIsSuperPowerSaveMode(context)) {
            Log.w("SafeModeUtil", "current is SuperPowerMode, give up")
            return
        }
        val intent = Intent(context ?: return, SafeLauncher::class.java)
        // NEW_TASK lets a non-activity context start the activity, and NO_ANIMATION suppresses the
        // transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        context?.startActivity(intent)
    }

    @JvmStatic
    fun launchBugReport(context: Context?) {
        if (context == null) {
            return
        }
        // Only non-tablet devices send the bug-report intent; on tablets this call does nothing.
        if (!Build.IS_TABLET) {
            val intent = Intent()
            intent.action = "miui.intent.action.BUGREPORT"
            intent.putExtra("packageName", context.packageName)
            intent.putExtra("extra_problem_type", 643)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * All three matchers search the text from reasonCodeToString, so the match is effectively on
     * the exit description. A null description becomes the text "null" and matches nothing.
     */
    private fun exitForInstall(it: ApplicationExitInfo) = reasonCodeToString(it).contains("installPackageLI")

    private fun exitForClearData(it: ApplicationExitInfo) =
        reasonCodeToString(it).let { it.contains("clear data") || it.contains("clearApplicationUserData") }

    private fun exitForUninstall(it: ApplicationExitInfo) =
        reasonCodeToString(it).let { it.contains("deletePackageX") || it.contains("pkg removed") }

    /**
     * 判断是否是因为某些需要重置桌面的行为导致
     */
    fun exitForRescueSelf(it: ApplicationExitInfo): Boolean =
        exitForClearData(it) || exitForInstall(it) || exitForUninstall(it)

    @JvmStatic
    fun reasonCodeToString(it: ApplicationExitInfo): String {
        // Builds a reason label followed by the description. For example, REASON_ANR with
        // description "foo" gives "ANR foo", and an unlisted code 99 gives "UNKNOWN reason:99
        // foo".
        return when (it.reason) {
            ApplicationExitInfo.REASON_EXIT_SELF -> "EXIT_SELF ${it.description}"
            ApplicationExitInfo.REASON_SIGNALED -> "SIGNALED ${it.description}"
            ApplicationExitInfo.REASON_LOW_MEMORY -> "LOW_MEMORY ${it.description}"
            ApplicationExitInfo.REASON_CRASH -> "APP CRASH(EXCEPTION) ${it.description}"
            ApplicationExitInfo.REASON_CRASH_NATIVE -> "APP CRASH(NATIVE) ${it.description}"
            ApplicationExitInfo.REASON_ANR -> "ANR ${it.description}"
            ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "INITIALIZATION FAILURE ${it.description}"
            ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "PERMISSION CHANGE ${it.description}"
            ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "EXCESSIVE RESOURCE USAGE ${it.description}"
            ApplicationExitInfo.REASON_USER_REQUESTED -> "USER REQUESTED ${it.description}"
            ApplicationExitInfo.REASON_USER_STOPPED -> "USER STOPPED ${it.description}"
            ApplicationExitInfo.REASON_DEPENDENCY_DIED -> "DEPENDENCY DIED ${it.description}"
            ApplicationExitInfo.REASON_OTHER -> "OTHER KILLS BY SYSTEM ${it.description}"
            else -> "UNKNOWN reason:${it.reason} ${it.description}"
        }
    }

    @JvmStatic
    fun loadAllAppsByProvider(context: Context?, adapter: SafeAppListAdapter?, hideLauncher: Boolean = false) {
        // The Throwable records the caller's stack trace in the log on every call.
        Log.e("loadAllAppsByProvider", "loadAllAppsByProvider: ${adapter}", Throwable())
        if (context == null || adapter == null) {
            Log.e("SafeModeUtil", "loadAllAppsByProvider: context == null || adapter == null")
            return
        }
        handler.let {
            // Removing every pending message and reposting debounces the load. If calls arrive at
            // 0 ms and 40 ms, only the second LoadAppTask runs, at 100 ms.
            it.removeCallbacksAndMessages(null)
            it.postDelayed(LoadAppTask(context, adapter, hideLauncher), 60L)
        }
    }

    @JvmStatic
    fun registerPackageChange(context: Context?, receiver: BroadcastReceiver) {
        if (null != context) {
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_PACKAGE_ADDED)
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED)
            // Package broadcasts carry a package: data URI, so the filter matches them only when
            // this scheme is added.
            filter.addDataScheme("package")
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    @JvmStatic
    fun isSafeProcess(context: Context): Boolean {
        // Requires a non-null process name. For example, "<package>:safe_mode" returns true, while
        // the bare package name returns false.
        val currentProcessName = ProcessUtil.getCurrentProcessName(context)!!
        return currentProcessName.contains("safe_mode") && currentProcessName != context.packageName
    }

    @JvmStatic
    fun resetRescuePartyLevel(context: Context) {
        Log.d("SafeModeUtil", "resetRescuePartyLevel: ")
        try {
            // Writes level 0; any exception is logged and swallowed.
            Settings.Global.putInt(context.contentResolver, "sys.rescueparty.home.level", 0)
        } catch (e: java.lang.Exception) {
            Log.e("SafeModeUtil", "resetRescueParty failed: ", e)
        }
    }

    @JvmStatic
    fun registerShutdownBroadcast(context: Context) {
        // On shutdown, resets the rescue level and deletes the dialog-dismissed flag by writing
        // null.
        registerBroadcast(context, Intent.ACTION_SHUTDOWN) {
            resetRescuePartyLevel(context)
            putGlobalSettingsString(context, "has_safe_mode_dialog_dismissed", null)
        }
    }

    @JvmStatic
    fun registerBroadcast(context: Context, action: String, callback: Runnable) {
        try {
            context.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    Log.d("SafeModeUtil", "onReceive: action ${intent?.action}")
                    // Catching here keeps a failing callback from propagating out of onReceive.
                    try {
                        callback.run()
                    } catch (e: Throwable) {
                        Log.e("SafeModeUtil", "onReceive: ", e)
                    }
                }
            }, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        } catch (e: Throwable) {
            Log.e("SafeModeUtil", "registerFinishBroadcast: ", e)
        }
    }

    @JvmStatic
    fun registerFinishBroadcast(context: Context, action: String, callback: BroadcastReceiver) {
        try {
            // The caller keeps the receiver instance, so it can unregister it later.
            context.registerReceiver(callback, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        } catch (e: Throwable) {
            Log.e("SafeModeUtil", "registerFinishBroadcast: ", e)
        }
    }

    @JvmStatic
    fun tryCheckUpdate(context: Context?) {
        Log.d("SafeModeUtil", "tryCheckUpdate: ")
        // The agent is configured even when context is null: debug output on, no automatic popup,
        // any network allowed, and results sent to AppVersionUpdateListener. Only the update
        // request itself needs a context.
        XiaomiUpdateAgent.enableDebug(true)
        XiaomiUpdateAgent.setUpdateAutoPopup(false)
        XiaomiUpdateAgent.setCheckUpdateOnlyWifi(false)
        XiaomiUpdateAgent.setUpdateListener(AppVersionUpdateListener)
        if (context != null) {
            XiaomiUpdateAgent.update(context, false)
        }
    }

    fun getRescueParty(context: Context, default: Int): Int {
        try {
            // Returns default when the key is unset or the read throws.
            return Settings.Global.getInt(context.contentResolver, "sys.rescueparty.home.level", default)
        } catch (e: Exception) {
            Log.e("SafeModeUtil", "getRescueParty: sys.rescueparty.home.level ", e)
        }
        return default
    }

    fun getGlobalSettingsString(context: Context, key: String): String? {
        return try {
            // Returns null both when the key is absent and when the read fails.
            Settings.Global.getString(context.contentResolver, key)
        } catch (e: Exception) {
            Log.e("SafeModeUtil", "getGlobalSettingsString: $key", e)
            null
        }
    }

    fun putGlobalSettingsString(context: Context, key: String, value: String?) {
        try {
            Settings.Global.putString(context.contentResolver, key, value)
        } catch (e: Exception) {
            Log.e("SafeModeUtil", "putGlobalSettingsString: $key  $value", e)
        }
    }

    fun loadIcon(context: Context, icon: Drawable?, userId: Int): Drawable? {
        if (icon == null) {
            return null
        }
        var result = icon
        try {
            // Asks the platform class, by reflection, whether userId belongs to that user space. A
            // null result fails the !! check and is caught like any other exception, so the
            // original icon is kept.
            if (ReflectUtils.callStaticMethod(
                    Class.forName("miui.securityspace.XSpaceUserHandle"),
                    Boolean::class.java,
                    "isXSpaceUserId",
                    arrayOf<Class<*>>(Int::class.java),
                    userId
                )!!
            ) {
                // The returned drawable replaces the icon, even if it is null.
                result = ReflectUtils.callStaticMethod(
                    Class.forName("miui.securityspace.XSpaceUserHandle"),
                    Drawable::class.java,
                    "getXSpaceIcon",
                    arrayOf<Class<*>>(Context::class.java, Drawable::class.java),
                    context,
                    icon
                )
            }
        } catch (e: Exception) {
            Log.e("SafeModeUtil", "loadIcon Failed: ", e)
        }


        return result
    }

    @JvmStatic
    fun initCurrentScreenMode(newConfig: Configuration): Boolean {
        // Masks out the size class. The result is true only on a fold device whose size class is
        // LARGE or XLARGE.
        val sizeLevel = newConfig.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return isFoldDevice() && (sizeLevel == Configuration.SCREENLAYOUT_SIZE_LARGE || sizeLevel == Configuration.SCREENLAYOUT_SIZE_XLARGE)
    }

    @JvmStatic
    fun isFoldDevice(): Boolean {
        return try {
            // An unset property reads as the default 0 and gives false; only the value 2 gives
            // true.
            SystemProperties.getInt("persist.sys.muiltdisplay_type", 0) == 2
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun clearSettingsTask(context: Context) {
        // Checks at most 5 running tasks.
        val runningTasks = ProcessUtil.getRunningTasks(context, 5)!!
        for (i in runningTasks.indices) {
            val item = runningTasks[i]
            val id = item.taskId
            // The package name comes from baseActivity, then origActivity, then topActivity,
            // whichever is first non-null.
            var activityName = if (item.baseActivity != null) item.baseActivity?.packageName else null
            activityName =
                activityName ?: if (item.origActivity != null) item.origActivity?.packageName
                else null
            activityName =
                activityName ?: if (item.topActivity != null) item.topActivity?.packageName
                else null
            Log.e("SafeModeUtil", "clearSettingsTask:$i taskId:$id  $activityName")

            if ("com.android.settings" == activityName) {
                // Each matching task is cleaned in its own call, with its id and two empty lists.
                ProcessUtil.doOneKeyClean(
                    listOf(id), ArrayList<Int>(), ArrayList<Int>()
                )
            }
        }
    }

    @JvmStatic
    fun getStatusBarHeight() = Resources.getSystem().run {
        // If the system has no such dimen, getIdentifier returns 0, and getDimensionPixelSize then
        // throws Resources.NotFoundException.
        getDimensionPixelSize(getIdentifier("status_bar_height", "dimen", "android"))
    }


    @JvmStatic
    fun modifySafeLauncherAttribute(window: Window) {
        window.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the status and navigation bar colors
        // set below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Content is laid out under the status bar, with stable insets so the layout does not
        // shift when bars change.
        window.decorView.systemUiVisibility =
            (SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or SYSTEM_UI_FLAG_LAYOUT_STABLE)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.BLACK
        window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    }

    fun clearTask(context: Context) {
        try {
            // Int.MAX_VALUE asks for every running task. All ids are collected and cleaned in one
            // call, and an empty list skips the call.
            val runningTasks = ProcessUtil.getRunningTasks(context,  Int.MAX_VALUE)!!
            if (runningTasks.isNotEmpty()) {
                val taskList = java.util.ArrayList<Int>(runningTasks.size)
                for (task in runningTasks) {
                    taskList.add(task.taskId)
                }
                ProcessUtil.doOneKeyClean(taskList, java.util.ArrayList<Int>(), java.util.ArrayList<Int>())
            }
        } catch (e: java.lang.Exception) {
            // Any exception, including the NullPointerException from a null task list, is logged
            // rather than thrown.
            Log.e("SafeModeUtil", "clearTask failed ", e)
        }
    }

    private fun currentIsOrWillIsSuperPowerSaveMode(context: Context): Boolean {
        try {
            // A setting value of 1 means the mode is already on.
            if (Settings.System.getInt(
                    context.contentResolver, "power_supersave_mode_open", 0
                ) == 1
            ) {
                return true
            }

            // Also treats the mode as pending when any default home activity resolves to the
            // package checked below. Any exception gives false.
            val home = Intent(Intent.ACTION_MAIN)
            home.addCategory(Intent.CATEGORY_HOME)
            val resolveInfo = context.packageManager
                .queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY)

            for (i in resolveInfo.indices) {
                if ("com.miui.securityadd" == resolveInfo[i].activityInfo.packageName) {
                    return true
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return false
    }
}
