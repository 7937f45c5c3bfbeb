/*
 * Decides whether the navigation-bar shortcut feature is offered and whether a gesture must be
 * blocked, and reads manifest metadata from other packages. Subclasses implement the two gesture
 * callbacks. The companion helpers are stateless: each call reads the launcher, device
 * configuration or PackageManager afresh. isSceneForbid runs its checks in sequence and stops at
 * the first one that matches. The two isMatchAppMetaData overloads turn a missing package, a
 * missing metadata bundle or a lookup exception into false.
 */
package com.miui.home.recents.cts

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.home.recents.GestureSoscController
import com.miui.home.recents.gesture.KeyShortcutConfigManager
import com.miui.home.recents.util.Utilities
import miui.os.Build

/**
 * Subclasses decide what a long press and a double tap do. XiaoAiStarter sends both to
 * startXiaoAiService.
 */
abstract class NavBarEventListener {

    abstract fun onLongPress(context: Context)

    abstract fun onDoubleTap(context: Context)

    companion object {

        // Every branch requires the framework version check. International builds also need
        // CircleToSearchStarter's V1 setting check. When circle-to-search itself is unsupported
        // there, a forced full-screen-gesture nav bar also turns the feature off. Other builds
        // need both voice-assist metadata checks instead.
        @JvmStatic
        fun isShowNavShortcutFeature(): Boolean {
            val application = Application.getInstance()
            val isSupportXiaoAiFwk = KeyShortcutConfigManager.isFwkVersionMatched()
            val isSupportXiaoAi = (XiaoAiStarter.isSupportXiaoAi(application!!)
                    && XiaoAiStarter.isSupport3rd(application))

            return if (Build.IS_INTERNATIONAL_BUILD) {
                if (CircleToSearchStarter.isSupport(application)) {
                    CircleToSearchStarter.isSettingSupportV1(application) && isSupportXiaoAiFwk
                } else {
                    !Utilities.isForceFSGNavBar(application) && CircleToSearchStarter.isSettingSupportV1(application) && isSupportXiaoAiFwk
                }
            } else {
                isSupportXiaoAi && isSupportXiaoAiFwk
            }
        }

        @JvmStatic
        fun isThirdHome(context: Context): Boolean {
            // TextUtils.equals is null-safe, so if no default home package is found, the result is
            // true.
            return !TextUtils.equals(
                com.miui.home.launcher.common.Utilities.getDefaultHomePackageName(context),
                context.packageName
            )
        }

        val TAG = "NavBarEventListener"

        val XIAOAI_META_DATA_KEY = "ShortcutKeyWakeUpVersion"

        // This is the minimum value of XIAOAI_META_DATA_KEY, compared with >= in isSupport3rd.
        val XIAOAI_META_DATA_VALUE_V3 = 3
        val CIRCLE_TO_SEARCH_SETTING_META_DATA_KEY =
            "home.supportCircleToSearchSwitch"

        val CIRCLE_TO_SEARCH_SETTING_META_DATA_VALUE_V1 = 1
        // Checks run in sequence, and the first match logs its reason and returns true. Only when
        // every check fails is false returned. Reordering the checks changes only which reason
        // gets logged.
        fun isSceneForbid(context: Context): Boolean {
            // A null launcher counts as not being in laptop mode.
            if (Application.getLauncher()?.isLapTopMode == true) {
                Log.d(TAG, "isSceneForbid isLapTopMode")
                return true
            }
            val systemUiStateFlags = getSystemUiStateFlags()
            // Only an exact match on the whole flags value blocks the gesture here. Any other
            // value falls through to the later checks.
            if (systemUiStateFlags == 1342177284) {
                Log.d(
                    TAG,
                    "isSceneForbid controlPanelExpanded systemUiStateFlags=$systemUiStateFlags"
                )
                return true
            }
            if (DeviceConfig.isLockScreen()) {
                Log.d(TAG, "isSceneForbid lockScreen")
                return true
            }
            if (DeviceConfig.isControlPanelExpanded()) {
                Log.d(TAG, "isSceneForbid controlPanelExpanded")
                return true
            }
            if (GestureSoscController.getInstance().isSplitMode) {
                Log.d(TAG, "isSceneForbid splitMode")
                return true
            }
            if (GestureSoscController.getInstance().isHalfSplitMode) {
                Log.d(TAG, "isSceneForbid halfSplitMode")
                return true
            }
            if (isThirdHome(context)) {
                Log.d(TAG, "isSceneForbid isThirdHome")
                return true
            }
            Log.d(TAG, "isSceneForbid false")
            return false
        }

        // Returns 0 when the launcher application or its recents impl is absent, so the
        // exact-match check in isSceneForbid does not fire.
        fun getSystemUiStateFlags(): Int = Application.getLauncherApplication()
            ?.recentsImpl
            ?.systemUiStateFlags
            ?: 0

        fun isCN() : Boolean{
            // The comparison ignores case, so both "cn" and "CN" match.
            return DeviceConfig.BUILD_REGION.equals("cn", true)
        }

        // defaultValue applies only when the metadata bundle exists but lacks metaKey. A missing
        // package, a null bundle or any thrown exception such as NameNotFoundException returns
        // false.
        fun isMatchAppMetaData(
            context: Context,
            pkgName: String,
            metaKey: String,
            defaultValue: Boolean
        ): Boolean {
            try {
                val appInfo = context.packageManager?.getApplicationInfo(
                    pkgName,
                    PackageManager.GET_META_DATA
                )
                appInfo?.metaData?.let {
                    return it.getBoolean(metaKey, defaultValue)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        // Example: with defaultValue -1 and minValue 3, a missing key gives -1 >= 3, which is
        // false. A stored 3 or 4 gives true.
        fun isMatchAppMetaData(
            context: Context,
            pkgName: String,
            metaKey: String,
            defaultValue: Int,
            minValue: Int
        ): Boolean {
            try {
                val appInfo = context.packageManager?.getApplicationInfo(
                    pkgName,
                    PackageManager.GET_META_DATA
                )
                appInfo?.metaData?.let {
                    return it.getInt(metaKey, defaultValue) >= minValue
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }
    }
}
