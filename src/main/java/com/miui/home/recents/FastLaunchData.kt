/*
 * Captures the data a launch animation needs when an app is opened from the home screen: the
 * package from the intent's component, the tapped icon's on-screen rect and the user id. Task and
 * starting-window fields are set by callers later. isOpen starts true, and the constructor turns
 * it false when the view is neither LauncherAble nor WidgetTypeAnimTarget; iconLoc then stays
 * null. The two translucency queries combine the package name with static package lists and device
 * checks to choose a translucent or opaque window animation.
 */
package com.miui.home.recents

import android.content.Intent
import android.graphics.Rect
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.common.utils.PackageResourceUtils
import com.miui.home.data.LauncherAble
import com.miui.home.launcher.Application
import com.miui.home.launcher.anim.WidgetTypeAnimTarget
import com.miui.home.launcher.util.WidgetTypeIconAnimHelper
import java.lang.ref.WeakReference

/**
 * 记录应用启动动画需要的数据
 */
class FastLaunchData(launchIntent: Intent, view: View?, userId: Int?) {
    var rotation = 0
    var bounds: Rect? = null
    var isOpen: Boolean = false // 是否从桌面打开
        private set
    /**
     * Falls back to -1 when the constructor was given a null userId.
     */
    val userId: Int
        get() = userIdValue ?: -1 // 当前用户的 id
    private var userIdValue: Int? = null

    /**
     * These start at -1 and are only filled in by callers after construction.
     */
    var taskId = -1
    var startingWindowType = -1
    var startingWindowColor = -1

    private val TAG = "OpenUseQuickStep"

    var packageName // 点击的应用图标的包名
            : String? = null
        set(packageName) {
            Log.i(TAG, "packageName= $packageName")
            if (TextUtils.isEmpty(packageName)) {
                return
            }
            field = packageName
        }

    /**
     * 桌面图标在屏幕上的位置
     */
    private var iconLoc: Rect? = null
        private set
    /**
     * Held weakly so this data does not keep the animation target view alive.
     */
    private var viewWeakReference: WeakReference<LaunchAppAndBackHomeAnimTarget?>? = null

    fun getIconLoc(): Rect? {
        return iconLoc
    }

    init {
        userIdValue = userId
        setOpen() // 设置当前状态为打开整体动画，取决打开动画是否执行
        // An intent without a component leaves packageName null.
        if (launchIntent.component != null) { // 设置点击的图标包名
            val component = launchIntent.component
            packageName = component!!.packageName
        }
        // A view with neither location source leaves iconLoc null and undoes the setOpen call
        // above.
        if (view is LauncherAble) {
            iconLoc = (view as LauncherAble).iconLocation // 读取到 app 点击位置
        } else if (view is WidgetTypeAnimTarget) {
            iconLoc = (view as WidgetTypeAnimTarget).animTargetOriginalLocation // 读取到 app 点击位置
        } else {
            setClose()
        }
        if (view is LaunchAppAndBackHomeAnimTarget) {
            MiuiHomeLog.debug(TAG, "set LaunchAppAndBackHomeAnimTarget view=$view")
            viewWeakReference = WeakReference(view)
        }
    }

    fun setOpen() { //设置当前状态为打开整体动画，取决打开动画是否执行
        Log.i(TAG, "setOpen")
        isOpen = true
    }

    fun setClose() {
        // The Exception is created only so the log records the caller's stack trace; it is not
        // thrown.
        Log.i(TAG, "setClose", Exception())
        isOpen = false
    }

    /**
     * Decision order: a package in TRANSLUCENT_PACKAGE is always translucent. Otherwise a
     * statically translucent app counts as translucent unless whiteListPackage accepts it; for
     * example, staticAppTranslucent true with a name in forceFastLaunchWhiteList gives false.
     * Anything else is opaque.
     */
    fun getAppTranslucentState(staticAppTranslucent: Boolean): Boolean { // 是否是透明角窗口
        if (!TextUtils.isEmpty(packageName) && QuickstepAppTransitionManagerImpl.TRANSLUCENT_PACKAGE.contains(
                packageName
            )
        ) {
            return true
        } else if (staticAppTranslucent) {
            if (whiteListPackage(packageName)) {
                return false
            }
            return true
        } else {
            return false
        }
    }

    /**
     * 小部件打开透明窗口应用时是否使用透明动画，FIT_PARENT_AND_TRANSLUCENT_PACKAGE 中的应用除外
     */
    fun getUseTranslucentState(appTanslucent: Boolean, view: View?): Boolean {
        // The view must be both kinds of anim target, so only widget-type targets qualify, and low
        // or lite devices never get the translucent animation.
        var translucentAnim =
            view is LaunchAppAndBackHomeAnimTarget && !DeviceLevelUtils.isLowLevelOrLiteDevice() && view is WidgetTypeAnimTarget
        translucentAnim = appTanslucent && translucentAnim
        Log.i(TAG, "getUseTranslucentState appTanslucent=$appTanslucent translucentAnim=$translucentAnim")
        if (translucentAnim) {
            // 针对透明打开窗口应用的动画策略，有些包需要非透明打开窗口
            for (pkg in WidgetTypeIconAnimHelper.FIT_PARENT_AND_TRANSLUCENT_PACKAGE) {
                if (TextUtils.equals(pkg, packageName)) {
                    Log.i(TAG, "getUseTranslucentState false")
                    return false
                }
            }
        }
        return translucentAnim
    }

    /**
     * Empty names are rejected first. Otherwise it accepts names in the forced fast-launch white
     * list, and XIAOAI_PROXY_PACKAGE only when the device is not in fold large-screen mode.
     */
    private fun whiteListPackage(packageName: String?): Boolean {
        if (TextUtils.isEmpty(packageName)) return false

        for (whiteListPackageName in PackageResourceUtils.getInstance().forceFastLaunchWhiteList) {
            if (TextUtils.equals(whiteListPackageName, packageName)) return true
        }
        //小爱同学代理应用的透明启动动画白名单
        return (XIAOAI_PROXY_PACKAGE == packageName) && !DeviceConfigs.isInFoldDeviceLargeScreenMode(
            Application.getLauncher()
        )
    }

    companion object {
        /**
         * Capacity 11 is only an initial size; the list holds one entry after the companion init.
         */
        val WHITW_COLOR_APPS: ArrayList<String> = ArrayList(11)

        private var XIAOAI_PROXY_PACKAGE = "com.miui.voiceassistProxy"
        init {
            WHITW_COLOR_APPS.add("cmb.pb")
        }
    }
}
