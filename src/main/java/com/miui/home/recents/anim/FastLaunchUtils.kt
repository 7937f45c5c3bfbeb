/*
 * Decides whether a launcher tap may take the fast-launch path, and picks the shader colour for
 * the floating launch surface. isSupportFastLaunch runs a fixed chain of gates over the device,
 * the view type, the launcher state and the target package. The first gate that fails logs its
 * reason and returns false. getFloatingShaderColor lets package lists override a caller-supplied
 * colour. Both functions sit in a companion object and keep no state, so callers use them as
 * static helpers.
 */
package com.miui.home.recents.anim

import android.content.Intent
import android.graphics.Color
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.Process
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.sfanim.SfAnimCapability
import com.miui.home.common.utils.AndroidVersionUtils
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.common.utils.PackageResourceUtils
import com.miui.home.folder.api.IFolderPreviewIconView
import com.miui.home.isolate.AnimatorDurationScaleHelper
import com.miui.home.launcher.Application
import com.miui.home.launcher.LauncherSoscController
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.ShortcutIcon
import com.miui.home.model.api.ItemInfo
import com.miui.home.launcher.anim.WidgetTypeAnimTarget
import com.miui.home.recents.FastLaunchData
import com.miui.home.recents.QuickstepAppTransitionManagerImpl
import com.miui.home.smallwindow.SmallWindowStateHelper
import com.miui.launcher.utils.LauncherUtils
import miui.os.Build

class FastLaunchUtils {
    companion object {
        /**
         * Returns true only when every gate passes. The first failing gate returns at once, so the
         * later checks never run. A null intent does not reject the tap on its own; it only skips
         * the app-pair and package checks further down.
         */
        fun isSupportFastLaunch(intent: Intent?, view: View?): Boolean {
            if (view == null) { //判断调用快启接口时的View是否合法
                Log.i(
                    "FastLaunchUtils",
                    "view is error v=$view"
                )
                return false
            }
            if (!AndroidVersionUtils.ATLEAST_U) {
                Log.i(
                    "FastLaunchUtils",
                    "not ATLEAST_U"
                )
                return false
            }
            if (!DeviceConfigs.IS_FRAMEWORK_SUPPORT_QUICK_START) {
                Log.i(
                    "FastLaunchUtils",
                    "IS_FRAMEWORK_SUPPORT_QUICK_START not support"
                )
                return false
            }
            // Low-level or lite devices are rejected unless isQ17 is set.
            if (DeviceLevelUtils.isLowLevelOrLiteDevice() && !DeviceConfigs.isQ17) {
                Log.i(
                    "FastLaunchUtils",
                    "isLowLevelOrLiteDevice"
                )
                return false
            }
            // Simple-animation devices are rejected only when isQ17 is off and either SF animation
            // is not in use or this is an international build. For example, a simple-animation,
            // non-Q17, domestic build that uses SF animation passes this gate.
            if (DeviceLevelUtils.isUseSimpleAnim() && !DeviceConfigs.isQ17 &&
                (!SfAnimCapability.shouldUseSfAnim || Build.IS_INTERNATIONAL_BUILD)
            ) {
                Log.i(
                    "FastLaunchUtils",
                    "isUseSimpleAnim"
                )
                return false
            }
            if (DeviceConfigs.isInMultiWindowMode()) {
                Log.i(
                    "FastLaunchUtils",
                    "isInMultiWindowMode"
                )
                return false
            }
            // ShortcutIcon views go through the extra checks below. WidgetTypeAnimTarget and
            // IFolderPreviewIconView views pass straight on, and any other view type is rejected.
            if (view is ShortcutIcon) {
                val pairPackageName = intent?.getStringExtra("app_pair_package_name")
                if (!TextUtils.isEmpty(pairPackageName)) { //判断快捷方式图标的intent是否包含app pair信息
                    Log.i(
                        "FastLaunchUtils",
                        "has pairPackageName or is ITEM_TYPE_DEEP_SHORTCUT"
                    )
                    return false
                }
                // The safe cast turns a tag that is not an ItemInfo into null, which skips the
                // item-type test instead of throwing.
                val info = view.tag as? ItemInfo
                // Item type 14 is rejected under the same log message as the app-pair case.
                if (info != null && info.itemType == 14) { //判断快捷方式图标的类型是否为深度快捷方式
                    Log.i(
                        "FastLaunchUtils",
                        "has pairPackageName or is ITEM_TYPE_DEEP_SHORTCUT"
                    )
                    return false
                }
            } else if (view !is WidgetTypeAnimTarget && view !is IFolderPreviewIconView) {
                Log.i("FastLaunchUtils", "v type is error v=$view")
                return false
            }
            // This applies to any view that implements the interface, whatever branch it took
            // above. A big icon is rejected only while simple animation is on.
            if (view is LaunchAppAndBackHomeAnimTarget) {
                if (view.isBigIcon() && DeviceLevelUtils.isUseSimpleAnim()) {
                    Log.i("FastLaunchUtils", "is BIG_SHORTCUT")
                    return false
                }
            }
            // The null checks on the launcher and its state manager come first in the || chain, so
            // short-circuiting keeps getState() from running on a null launcher or state manager.
            if (Application.getLauncher() == null ||
                Application.getLauncher().getStateManager() == null ||
                SoscSplitScreenController.getInstance().isHalfSplitMode() ||
                AnimatorDurationScaleHelper.isCloseAnimator() ||  //判断是否处于动画关闭状态
                Application.getLauncher().getStateManager().getState() != LauncherState.NORMAL ||  //判断Launcher界面是否处于页面，不是页面就不支持快启
                LauncherSoscController.getInstance().getSoscEvent().isSoscSplit()
            ) {
                Log.i("FastLaunchUtils", "state is error")
                return false
            }
            // packageName stays empty when the intent or its component is missing. Both package
            // checks below are then skipped, which lets fast launch proceed.
            var packageName = ""
            if (intent?.component != null && !TextUtils.isEmpty(intent.component!!.packageName)) {
                packageName = intent.component!!.packageName
            }
            if (!TextUtils.isEmpty(packageName)) {
                if (QuickstepAppTransitionManagerImpl.TRANSLUCENT_PACKAGE.contains(packageName)) {
                    Log.i(
                        "FastLaunchUtils",
                        "Current package is translucent, not support fastLaunch."
                    )
                    return false
                }
                // The small-window rejection applies only while SDK_INT is below 36, and it checks
                // the user of the current process.
                if (SmallWindowStateHelper.getInstance()
                        .isPkgInSmallWindowMode(packageName, LauncherUtils.getUserId(Process.myUserHandle()))
                    && VERSION.SDK_INT < 36
                ) {
                    Log.i(
                        "FastLaunchUtils",
                        "Current package is in small window mode, not support fastLaunch."
                    )
                    return false
                }
            }
            Log.i("FastLaunchUtils", "use Fastlaunch")
            return true
        }

        /**
         * Precedence is: warm-start black list, consulted only when isHasSFAnim is 1 (the default
         * of -1 skips it); then the white list; then the black list; otherwise the given colour.
         * For example, a package on both the white and black lists, called with the default flag,
         * gets WHITE.
         */
        fun getFloatingShaderColor(packageName: String?, color: Int, isHasSFAnim: Int = -1): Int {
            if (isHasSFAnim == 1 && blackColorPackageOfWarmStart(packageName)) {
                return Color.BLACK
            } else if (whiteColorPackage(packageName)) {
                return Color.WHITE
            } else if (blackColorPackage(packageName)) {
                return Color.BLACK
            }
            return color
        }

        /**
         * Null or empty names return false before the lookup, so they never match a list; the two
         * black-list helpers below behave the same way.
         */
        private fun whiteColorPackage(packageName: String?): Boolean {
            if (TextUtils.isEmpty(packageName)) {
                return false
            }
            return FastLaunchData.WHITW_COLOR_APPS.contains(packageName)
        }

        private fun blackColorPackage(packageName: String?): Boolean {
            if (TextUtils.isEmpty(packageName)) {
                return false
            }
            return PackageResourceUtils.getInstance()
                .getBlackColorApps().contains(packageName)
        }

        /**
         * This list is consulted only through the isHasSFAnim == 1 branch above.
         */
        private fun blackColorPackageOfWarmStart(packageName: String?): Boolean {
            if (TextUtils.isEmpty(packageName)) {
                return false
            }
            return PackageResourceUtils.getInstance()
                .getBlackColorAppsOfWarmStart().contains(packageName)
        }
    }
}
