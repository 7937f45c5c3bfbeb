/*
 * Builds the parameter bundles that drive window open and close animations between the launcher,
 * its recents view, home icons, widgets, element targets and app windows. Public builders read
 * launcher state, device and split-screen mode and the remote animation targets. They choose a
 * start rectangle, end rectangle, corner radii and alphas, and wrap them in RectFParams together
 * with a listener and, where targets exist, a ClipAnimationHelper. Most builders then add
 * wallpaper, shortcut-menu, home-layer, recent-blur and task-view parameters and return them as
 * one AllElementParams tagged with the destination state. Window bounds come from
 * getWindowTargetBounds, which prefers the live rectangle of a running break animation when
 * closing, and several builders record the chosen open type in DynamicIslandAnimInterruptHelper.
 */
package com.miui.home.recents.anim

import android.app.ActivityManager
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.WindowManager

import com.android.systemui.shared.notification.dynamicisland.DynamicIslandAnimInterruptInfo
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat
import com.android.systemui.shared.recents.utilities.CornerRadii
import com.android.systemui.shared.recents.utilities.CornerRadiiMode
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.utils.AndroidVersionUtils
import com.miui.home.common.utils.CommonRecentAndGestUtils
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.common.utils.DeviceTypeUtils
import com.miui.home.common.utils.RadiusUtils
import com.miui.home.isolate.AnimatorDurationScaleHelper
import com.miui.home.launcher.Application
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.PathDataIconUtil
import com.miui.home.launcher.RecentsAndFSGestureUtils
import com.miui.home.launcher.anim.DynamicIslandAnimInterruptHelper
import com.miui.home.launcher.anim.WidgetTypeAnimTarget
import com.miui.home.launcher.util.AppHandleGestureManager
import com.miui.home.launcher.util.CoordinateTransforms
import com.miui.home.launcher.util.WidgetTypeIconAnimHelper
import com.miui.home.launcher.util.noword.NoWordSettingHelper
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.home.recents.CloseShortcutIconUtils
import com.miui.home.recents.FastLaunchData
import com.miui.home.recents.GestureSoscController
import com.miui.home.recents.QuickstepAppTransitionFeedModeHelper
import com.miui.home.recents.QuickstepAppTransitionManagerImpl
import com.miui.home.recents.RecentsWindowController
import com.miui.home.recents.TaskStackViewLayoutStyle
import com.miui.home.recents.TaskViewUtils
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.anim.windowanim.WindowAnimListener
import com.miui.home.recents.anim.windowanim.sfanim.AnimStatusParam
import com.miui.home.recents.util.ClipAnimationHelper
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.util.RectUtil
import com.miui.home.recents.util.RemoteAnimationTargetSet
import com.miui.home.recents.util.RotationHelper
import com.miui.home.recents.util.StateNotifyUtils
import com.miui.home.recents.util.Utilities
import com.miui.home.recents.util.VelocityParams
import com.miui.home.recents.util.WindowAnimParams
import com.miui.home.recents.util.WindowCornerRadiusUtil
import com.miui.home.recents.views.RecentsView
import com.miui.home.recents.views.TaskView
import com.miui.launcher.utils.BoostRtHelper
import com.miui.launcher.utils.LauncherUtils
import com.miui.launcher.utils.MiuiSettingsUtils

import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref
import kotlin.math.max

/**
 * The object keeps no mutable state besides the log tag. Each call reads the launcher, device and
 * split-screen singletons afresh, so the same call can return different parameters at different
 * moments.
 */
object WindowAnimParamsProvider {
    private const val TAG = "WindowAnimParamsProvider"

    /**
     * Recents-launch variant that finds the task view itself and then delegates with launch
     * position 1 and a RecentLaunchPairAnimListener. Returns null when the duration scale turns
     * animations off, when there is no launcher, or when no task view matches the targets. The
     * target set is built before the task-view check, so it is created even on that null return.
     */
    fun getRecentLaunchPairAnimParams(
        remoteAnimationTargetCompats: Array<RemoteAnimationTargetCompat>,
        wallpapers: Array<RemoteAnimationTargetCompat>?
    ): AllElementParams? {
        if (AnimatorDurationScaleHelper.isCloseAnimator()) return null
        val launcher = Application.getLauncher() ?: return null
        val findTaskView = TaskViewUtils.findTaskViewToLaunch(
            launcher,
            null,
            remoteAnimationTargetCompats
        )
        // The set is built with mode 0, and a null wallpaper array is replaced by an empty one so
        // the set receives an array in both cases.
        var openingTargets = RemoteAnimationTargetSet(
            remoteAnimationTargetCompats,
            0, wallpapers ?: emptyArray<RemoteAnimationTargetCompat>()
        )
        if (findTaskView == null) {
            Log.d(TAG, "getRecentLaunchPairAnimParams error:taskView == null")
            return null
        }
        return getRecentLaunchAnimParams(
            launcher,
            remoteAnimationTargetCompats,
            findTaskView,
            openingTargets,
            1,
            RecentLaunchPairAnimListener(launcher)
        )
    }

    /**
     * Entry point for app-open animations. The branches are tried in a fixed order: an element
     * target in the set wins outright; next, a TaskView launched while the launcher is in OVERVIEW
     * takes the recents path; everything else takes the home path, where hasContentAnimation
     * decides which home layers animate. The gesture boost is requested here before the recents
     * and home paths, while the element builder requests it itself. A null launcher reaches the
     * home builder, which then returns null.
     */
    fun getOpeningAnimParams(
        remoteAnimationTargetCompats: Array<RemoteAnimationTargetCompat>,
        openingTargets: RemoteAnimationTargetSet,
        target: View?,
        launchPosition: Int,
        iconLoc: Rect?
    ): AllElementParams? {
        val launcher = Application.getLauncher()
        // Element launches skip the boost below and the recents check, so an element target takes
        // precedence even over a TaskView source.
        if (openingTargets.elementTarget != null) {
            return getOpeningWindowsFromElementAnimParams(launcher, openingTargets)
        }

        if (launcher != null) {
            boostGesture(launcher, true)
        }

        if (isLaunchingFromRecents(launcher, target, remoteAnimationTargetCompats) && target != null) {
            return getRecentLaunchAnimParams(
                launcher,
                remoteAnimationTargetCompats,
                target,
                openingTargets,
                launchPosition
            )
        }
        val hasContentAnimation = hasContentAnimation(remoteAnimationTargetCompats, launcher)
        return getOpeningWindowsAnimParams(
            launcher,
            target,
            openingTargets,
            hasContentAnimation,
            launchPosition,
            iconLoc
        )
    }

    /**
     * True when the launcher itself is a target with mode 1 or when the launch came from a widget.
     * A widget launch is then vetoed on non-phone devices in fold large-screen state, even if the
     * launcher also matched mode 1. For example, a widget launch on such a device returns false,
     * while the same launch on a phone returns true.
     */
    private fun hasContentAnimation(
        remoteAnimationTargetCompats: Array<RemoteAnimationTargetCompat>,
        launcher: BaseLauncher?
    ): Boolean {
        val launchAppFromWidget = isLaunchAppFromWidget(remoteAnimationTargetCompats, launcher)
        var hasContentAnimation = launcherIsATargetWithMode(
            launcher, remoteAnimationTargetCompats,
            1
        ) || launchAppFromWidget
        // The veto only runs for widget launches, so a plain launcher match on a large-screen fold
        // still yields true.
        if (launchAppFromWidget) {
            hasContentAnimation = hasContentAnimation
                    && !(!DeviceTypeUtils.isPhone() && Application.getInstance().isInFoldLargeScreen)
        }
        return hasContentAnimation
    }

    /**
     * Grows a window out of an element target. Returns null when animations are off, when the set
     * has no first target, or when the launcher is null. The caller must only reach this with a
     * non-null elementTarget, which getOpeningAnimParams checks first. The start geometry comes
     * from the element's startBounds and cornerRadius. In simple open/close mode the window
     * instead starts from a 0.92-scaled copy of its final rectangle, with the final radius.
     */
    private fun getOpeningWindowsFromElementAnimParams(
        launcher: BaseLauncher?,
        openingTargets: RemoteAnimationTargetSet
    ): AllElementParams? {
        if (AnimatorDurationScaleHelper.isCloseAnimator()) return null
        val closingTarget = openingTargets.firstTarget
        val target = closingTarget
        val launchAppAndBackHomeAnimTarget = openingTargets.elementTarget
        if (closingTarget == null || launcher == null) return null
        boostGesture(launcher, true)
        val currentDisplayRotation = launcher.getCurrentDisplayRotation()
        val defaultDisplay =
            (launcher.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val homeRotation = defaultDisplay.rotation

        // Passing false selects the opening branch, which reads each app's sourceContainerBounds
        // instead of startBounds or a running break animation.
        val windowTargetBounds: Rect = getWindowTargetBounds(openingTargets, false)
        // The helper gets the source stack, the source bounds and the home bounds, is prepared
        // with true, and then receives the target rectangle. The other window builders in this
        // object use the same sequence.
        val clipAnimationHelper = ClipAnimationHelper()
        clipAnimationHelper.updateSourceStack(target)
        clipAnimationHelper.updateSourceStackBounds(openingTargets)
        clipAnimationHelper.updateHomeStack(getHomeStackBound())
        clipAnimationHelper.prepareAnimation(true)
        clipAnimationHelper.updateTargetRect(windowTargetBounds)

        val targetRectF = RectF(windowTargetBounds)
        var startRectF = RectF()
        if (DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
            startRectF.set(targetRectF)
            Utilities.scaleRectAboutCenter(startRectF, 0.92f)
        } else {
            startRectF.set(launchAppAndBackHomeAnimTarget.startBounds)
        }
        var startRadius = launchAppAndBackHomeAnimTarget.cornerRadius
        // getEndRadius(1) gives the system window corner radius, unless TaskViewUtils treats
        // position 1 as a Sosc position, in which case it is 22.
        val endRadius = getEndRadius(1)
        if (DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
            startRadius = endRadius
        } else if (DynamicIslandAnimInterruptHelper.useSfAnim) {
            getStartRectFCenter(startRectF, windowTargetBounds)
        }
        // withoutContentAnim drops the shortcut-menu and home-layer parameters when simple
        // animation is active and the launcher sits in ASSISTANT_OVERLAY_STATE. Wallpaper and
        // recent blur are not affected by it.
        val withoutContentAnim =
            (DeviceLevelUtils.isUseSimpleAnim() && launcher.isInState(LauncherState.ASSISTANT_OVERLAY_STATE))


        Log.i(
            TAG,
            "getOpeningWindowsFromElementAnimParams, currentDisplayRotation=, startRectF=" + startRectF + ", endRectF=" + targetRectF + ", windowTargetBounds=" + windowTargetBounds + ", startRadius = " + startRadius + ", endRadius = " + endRadius + ", withoutContentAnim = " + withoutContentAnim
        )
        // The task's user id comes from the recent-task lookup, which retries once. It falls back
        // to 0 and is handed to the listener.
        val targetUserId = getUserIdFromRemoteTarget(launcher, closingTarget)
        var openingWindowAnimListener: WindowAnimListener<*> =
            OpeningElementAnimListener(launcher, closingTarget, targetUserId)
        // Wallpaper, shortcut-menu and home-layer parameters are built on phones, or on other
        // devices only outside fold large-screen state. Recent blur is built in both cases.
        val showAppStateParams = DeviceTypeUtils.isPhone() || !Application.getInstance().isInFoldLargeScreen
        // Both rectangles are moved into home coordinates with the launcher's own rotation, and
        // alpha runs from 0 to 1.
        val windowAnimParams = WindowAnimParams(
            CoordinateTransforms.transformCoordinateOpenFromHome(launcher, startRectF),
            CoordinateTransforms.transformCoordinateOpenFromHome(launcher, targetRectF),
            startRadius,
            endRadius,
            0f,
            1f
        )
        // The extra spring bundle named appLeashBlurRadius is requested only while the interrupt
        // helper is enabled.
        if (DynamicIslandAnimInterruptHelper.isEnable) {
            windowAnimParams.extraSpringsBundles = listOf("appLeashBlurRadius")
        }
        val openAppAnimParams = RectFParams(
            openingTargets,
            windowAnimParams,
            RectFSpringAnim.AnimType.OPEN_FROM_ELEMENT,
            false,
            false,
            false,
            null,
            openingWindowAnimListener as WindowAnimListener<RectFParams>?,
            clipAnimationHelper,
            false,
            currentDisplayRotation,
            defaultDisplay.rotation
        )
        // Stores OPEN_FROM_ELEMENT as the last open type in DynamicIslandAnimInterruptHelper; the
        // other open builders store their own types the same way.
        DynamicIslandAnimInterruptHelper.setLastOpenAnimType(openAppAnimParams.animType)
        val wallpaperParams = if (showAppStateParams) WallpaperParam.getAppStateParams() else null
        val shortcutMenuLayerParams = if (showAppStateParams && !withoutContentAnim)
            ShortcutMenuLayerParams.getAppStateParams(true) else null
        val homeLayerParams = if (showAppStateParams && !withoutContentAnim)
            HomeLayerParams.appStateParams else null
        val recentBlurParams = RecentBlurParams.appStateParams
        // Result is tagged STATE_APP; the slots this path does not animate are passed as null.
        return AllElementParams(
            openAppAnimParams,
            null,
            shortcutMenuLayerParams,
            null,
            wallpaperParams,
            null,
            StateType.STATE_APP,
            null,
            recentBlurParams,
            homeLayerParams
        )
    }

    /**
     * Overwrites startRectF in place with the middle half of the bounds, measured from the origin
     * and ignoring the bounds' own left and top. For example, 1080x2400 bounds give (270, 600,
     * 810, 1800). A null rectangle is left untouched.
     */
    private fun getStartRectFCenter(startRectF: RectF?, windowTargetBounds: Rect) {
        startRectF?.set(
            windowTargetBounds.width() * 0.25f,
            windowTargetBounds.height() * 0.25f,
            windowTargetBounds.width() * 0.75f,
            windowTargetBounds.height() * 0.75f
        )
    }

    /**
     * Builds an open animation from an icon view and an app rectangle supplied by the caller,
     * without remote targets. Returns null when no view is given; otherwise all the work happens
     * in getQuickOpeningWindowsAnimParams.
     */
    fun getQuickOpeningAnimParams(
        iconView: View?,
        appTranslucent: Boolean,
        useTranslucentState: Boolean,
        appRect: Rect,
        iconLoc: Rect?,
        currentDisplayRotation: Int
    ): AllElementParams? {
        val launcher = Application.getLauncher()
        return if (iconView != null) {
            getQuickOpeningWindowsAnimParams(
                launcher, iconView,
                appTranslucent, useTranslucentState, appRect, iconLoc, currentDisplayRotation
            )
        } else {
            null
        }
    }

    /**
     * Unlike the other open builders, this path has no RemoteAnimationTargetSet. appRect stands in
     * for the window bounds, the clip helper only receives source bounds, and RectFParams gets
     * null targets. It returns null only when there is no launcher.
     */
    private fun getQuickOpeningWindowsAnimParams(
        launcher: BaseLauncher?,
        target: View?,
        appTranslucent: Boolean,
        useTranslucentState: Boolean,
        appRect: Rect,
        iconLoc: Rect?,
        currentDisplayRotation: Int
    ): AllElementParams? {
        if (launcher == null) return null
        val windowTargetBounds: Rect = appRect
        Log.i(TAG, "getQuickOpeningWindowsAnimParams iconLoc: $target $iconLoc")
        boostGesture(launcher, true)
        val homeRotation = (launcher.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .defaultDisplay.rotation
        var launchAppAndBackHomeAnimTarget: LaunchAppAndBackHomeAnimTarget? = null
        // The view serves as an animation target only if it implements
        // LaunchAppAndBackHomeAnimTarget and simple open/close mode is off. Otherwise the default
        // radius of 20 and the fallback start rectangle apply.
        if (target is LaunchAppAndBackHomeAnimTarget) {
            if (!DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
                launchAppAndBackHomeAnimTarget =
                    target
            }
        }
        val targetRectF = RectF(windowTargetBounds)
        var startRectF = RectF()
        if (DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
            startRectF.set(targetRectF)
            Utilities.scaleRectAboutCenter(startRectF, 0.92f)
        } else {
            startRectF = getQuickOpeningRectF(
                iconLoc,
                currentDisplayRotation,
                homeRotation,
                windowTargetBounds,
                launchAppAndBackHomeAnimTarget
            )
        }
        val isInMultiWindowMode = DeviceConfigs.isInMultiWindowMode()
        // Multi-window mode or a translucent app sets the fourth RectFParams flag, the same flag
        // the remote-target path sets from target translucency.
        val isMultiWindowOrTranslucent = isInMultiWindowMode || appTranslucent
        // Icon targets start with a radius estimated from the icon path; any other view starts at
        // 20.
        var startRadius =
            if (launchAppAndBackHomeAnimTarget != null) {
                PathDataIconUtil.getCornerRadiusEstimate(
                    launchAppAndBackHomeAnimTarget
                )
            } else {
                20f
            }
        // The launch position is read from the view through TaskViewUtils. A Sosc position
        // switches the end radius to 22 through getEndRadius.
        val launchPosition = TaskViewUtils.getPreSoscLaunchPosition(target)
        val endRadius = getEndRadius(launchPosition)
        if (DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
            startRadius = endRadius
        }
        val clipAnimationHelper = ClipAnimationHelper()
        clipAnimationHelper.updateSourceStackBounds(windowTargetBounds)

        Log.i(
            TAG,
            "getQuickOpeningWindowsAnimParams startOpeningWindowAnimators, currentDisplayRotation=" + currentDisplayRotation + ", homeRotation=" + homeRotation + ", startRectF=" + startRectF + ", iconLoc=" + iconLoc + ", endRectF=" + targetRectF + ", windowTargetBounds=" + windowTargetBounds + ", startRadius = " + startRadius + ", endRadius = " + endRadius + ", launchPosition = " + launchPosition + ", useTranslucentState = " + useTranslucentState + ", appTranslucent=" + appTranslucent + ", isInMultiWindowMode=" + isInMultiWindowMode
        )
        // In translucent state the window begins at its final size and radius, so apart from the
        // translucency flags only alpha changes, going from 0 to 1. This override runs after the
        // log above, so the log shows the icon-based start.
        if (useTranslucentState) {
            startRectF = RectF(targetRectF)
            startRadius = endRadius
        }
        // The Ref is shared with QuickOpeningAnimListener and holds the icon target, or null when
        // none was chosen.
        val iconViewWeakReference = Ref.ObjectRef<LaunchAppAndBackHomeAnimTarget?>()
        iconViewWeakReference.element = launchAppAndBackHomeAnimTarget
        var openingWindowAnimListener: WindowAnimListener<*>? = QuickOpeningAnimListener(
            iconViewWeakReference
        )
        val showAppStateParams =
            DeviceTypeUtils.isPhone() || !Application.getInstance().isInFoldLargeScreen
        // Both rectangles are transformed with the caller's currentDisplayRotation, not the
        // rotation the launcher reports.
        val windowAnimParams = WindowAnimParams(
            CoordinateTransforms.transformCoordinateOpenFromHome(
                Application.getLauncher(),
                startRectF,
                currentDisplayRotation
            ),
            CoordinateTransforms.transformCoordinateOpenFromHome(
                Application.getLauncher(),
                targetRectF,
                currentDisplayRotation
            ),
            startRadius,
            endRadius,
            0f,
            1f
        )
        // OPEN_FROM_HOME is built with the view itself as target view, even when it did not
        // qualify as an icon target above.
        val openAppAnimParams = RectFParams(
            null,
            windowAnimParams,
            RectFSpringAnim.AnimType.OPEN_FROM_HOME,
            isMultiWindowOrTranslucent,
            false,
            false,
            target,
            openingWindowAnimListener as WindowAnimListener<RectFParams>?,
            clipAnimationHelper,
            false, currentDisplayRotation,
            homeRotation
        )
        DynamicIslandAnimInterruptHelper.setLastOpenAnimType(openAppAnimParams.animType)
        val wallpaperParams = if (showAppStateParams) WallpaperParam.getAppStateParams() else null
        val shortcutMenuLayerParams = if (showAppStateParams) ShortcutMenuLayerParams.getAppStateParams(true) else null
        val homeLayerParams = if (showAppStateParams) HomeLayerParams.appStateParams else null
        val recentBlurParams = RecentBlurParams.appStateParams

        return AllElementParams(
            openAppAnimParams,
            null,
            shortcutMenuLayerParams,
            null,
            wallpaperParams,
            null,
            StateType.STATE_APP,
            null,
            recentBlurParams,
            homeLayerParams
        )
    }

    /**
     * Maps iconLoc from home rotation to the current rotation, replaces an empty result with the
     * middle half of the window bounds, and trims the icon's transparent edge from every side. For
     * example, a 200x200 icon with a 10 px edge becomes a 180x180 start rectangle.
     */
    private fun getQuickOpeningRectF(
        iconLoc: Rect?, currentRotation: Int,
        homeRotation: Int, windowTargetBounds: Rect?,
        iconView: LaunchAppAndBackHomeAnimTarget?
    ): RectF {
        val rect = CoordinateTransforms.transformCoordinate(
            homeRotation, currentRotation,
            iconLoc
        )
        // Kotlin's index-assignment form calls Rect.set(left, top, right, bottom), so with
        // 1080x2400 bounds a zero-size icon becomes (270, 600, 810, 1800). windowTargetBounds must
        // be non-null whenever this branch or the offset below runs.
        if (rect.width() == 0 || rect.height() == 0) {
            rect[(windowTargetBounds!!.width() * 0.25f).toInt(), (windowTargetBounds.height() * 0.25f).toInt(), (windowTargetBounds.width() * 0.75f).toInt()] =
                (windowTargetBounds.height() * 0.75f).toInt()
        }
        if (iconView != null) {
            rect.inset(iconView.iconTransparentEdge, iconView.iconTransparentEdge)
        }
        val startRectF = RectF(rect)
        rect.offset(-windowTargetBounds!!.left, -windowTargetBounds.top)
        return startRectF
    }

    /**
     * Builds the reverse of a running remote open. The start rectangle is left null. The end is
     * the icon's original location minus its transparent edge, or the old start rectangle when the
     * target view is not an icon target. If neither is available, the old target rectangle is
     * kept. Radii and alphas swap ends, and the result is a CLOSE_TO_HOME RectFParams with no
     * target set and no listener passed.
     */
    fun getRemoteAbortParams(curParams: RectFParams): RectFParams {
        val windowAnimParams: WindowAnimParams = curParams.windowAnimParams
        var newEndRect: RectF = windowAnimParams.targetRect
        val target = curParams.targetView
        val curRect = windowAnimParams.startRect
        if (target is LaunchAppAndBackHomeAnimTarget) {
            // isSingleSideBack is false here, so if reading the icon location throws, the default
            // disappear rect is taken with orientation 0.
            val iconRect = getIconRect(
                target as LaunchAppAndBackHomeAnimTarget,
                false, Rect()
            )
            iconRect.inset(
                (target as LaunchAppAndBackHomeAnimTarget).iconTransparentEdge,
                (target as LaunchAppAndBackHomeAnimTarget).iconTransparentEdge
            )
            newEndRect = RectF(iconRect)
        } else if (curRect != null) {
            newEndRect = curRect
        }
        // Passing end values in the start slots and start values in the end slots makes radius and
        // alpha run backwards, e.g. alpha 0→1 becomes 1→0.
        val newAnimParams = WindowAnimParams(
            null, newEndRect,
            windowAnimParams.endRadii,
            windowAnimParams.startRadii,
            windowAnimParams.endAlpha,
            windowAnimParams.startAlpha
        )
        return RectFParams(
            null, newAnimParams,
            RectFSpringAnim.AnimType.CLOSE_TO_HOME, false,
            false, false, curParams.targetView
        )
    }

    /**
     * Home-to-app open for icons, widgets and other views. Returns null without a launcher, with
     * animations off, or when the set has no first target. The window grows from the icon
     * location, or from the middle of the screen when no location is known, to its bounds.
     * Translucent and multi-window launches, gallery-picker tasks and Sosc positions adjust flags,
     * radii and the companion layers.
     */
    private fun getOpeningWindowsAnimParams(
        launcher: BaseLauncher?,
        target: View?,
        openingTargets: RemoteAnimationTargetSet,
        hasContentAnimation: Boolean,
        launchPosition: Int,
        iconLoc: Rect?
    ): AllElementParams? {
        if (launcher == null) {
            return null
        }
        if (AnimatorDurationScaleHelper.isCloseAnimator()) return null
        // With horizontal interrupt support the launcher's own rotation reading is used; otherwise
        // the default display of the application context is read, the same source homeRotation
        // uses below.
        var currentDisplayRotation: Int
        currentDisplayRotation = if (DeviceConfigs.isSupportHorizontalInterrupt()) {
            launcher.getCurrentDisplayRotation()
        } else {
            (Application.getInstance().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
        }

        val defaultDisplay =
            (launcher.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val homeRotation = defaultDisplay.rotation
        val closingTarget = openingTargets.firstTarget ?: return null
        // For a task that AppHandleGestureManager reports as a gallery picker, the wallpaper,
        // shortcut-menu and recent-blur parameters are dropped further down.
        val ignoreBlurAndShortcutElementForOpening =
            isIgnoreBlurAndShortcutElementForOpening(openingTargets.appTaskInfo)
        val windowTargetBounds: Rect = getWindowTargetBounds(openingTargets, false)
        val clipAnimationHelper = ClipAnimationHelper()
        clipAnimationHelper.updateSourceStack(closingTarget)
        clipAnimationHelper.updateSourceStackBounds(openingTargets)
        clipAnimationHelper.updateHomeStack(getHomeStackBound())
        clipAnimationHelper.prepareAnimation(true)
        clipAnimationHelper.updateTargetRect(windowTargetBounds)
        // The Ref carries the icon target to the listener and to RectFParams. It stays null in
        // simple open/close mode even though iconView below is still set, so the radius and target
        // view fall back to defaults.
        val launchAppAndBackHomeAnimTargetWeakReference = Ref.ObjectRef<LaunchAppAndBackHomeAnimTarget?>()
        if (target is LaunchAppAndBackHomeAnimTarget) {
            if (!DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
                launchAppAndBackHomeAnimTargetWeakReference.element =
                    target
            }
        }
        val iconView =
            if (target is LaunchAppAndBackHomeAnimTarget) target as LaunchAppAndBackHomeAnimTarget?
            else null
        // Source bounds for this launch position come from the clip helper. Their top shifts the
        // end rectangle below.
        val targetRect =
            clipAnimationHelper.getSourceStackBounds(launchPosition)
        val targetRectF = RectF(windowTargetBounds)
        // Every position other than 4 and 5 moves the end rectangle up by the source bounds' top.
        // For example, a top of 120 turns (0, 120, 1080, 2400) into (0, 0, 1080, 2280).
        if (launchPosition != 4 &&
            launchPosition != 5
        ) {
            targetRectF.offset(0f, -targetRect.top.toFloat())
        }
        var startRectF = RectF()
        if (DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
            startRectF.set(targetRectF)
            Utilities.scaleRectAboutCenter(startRectF, 0.92f)
        } else {
            // The icon location is mapped from home rotation to display rotation. An empty result
            // falls back to the middle half of the window bounds, and the icon's transparent edge
            // is trimmed before the rectangle is copied into startRectF.
            val iconRect: Rect = CoordinateTransforms.transformCoordinate(
                homeRotation,
                currentDisplayRotation,
                iconLoc
            )
            if (iconRect.width() == 0 || iconRect.height() == 0) {
                iconRect[(windowTargetBounds.width() * 0.25f).toInt(), (windowTargetBounds.height() * 0.25f).toInt(), (windowTargetBounds.width() * 0.75f).toInt()] =
                    (windowTargetBounds.height() * 0.75f).toInt()
            }
            if (iconView != null) {
                iconRect.inset(iconView.iconTransparentEdge, iconView.iconTransparentEdge)
            }
            startRectF.set(iconRect)
            iconRect.offset(-targetRect.left, -targetRect.top)
        }
        // Only the end rectangle is transformed here. The start rectangle is transformed when
        // WindowAnimParams is built, after the translucent-widget override.
        val endRectF =
            CoordinateTransforms.transformCoordinateOpenFromHome(launcher, targetRectF, currentDisplayRotation)
        // A window counts as translucent when the target says so or when its non-empty package
        // appears in TRANSLUCENT_PACKAGE.
        val isTranslucent: Boolean = closingTarget.isTranslucent ||
                (!TextUtils.isEmpty(closingTarget.packageName)
                        && QuickstepAppTransitionManagerImpl.TRANSLUCENT_PACKAGE.contains(closingTarget.packageName))
        val isMultiWindowOrTranslucent: Boolean =
            DeviceConfigs.isInMultiWindowMode() || isTranslucent
        // The start radius is estimated from the icon path when an icon target is held, and is 20
        // otherwise.
        var startRadius =
            if (launchAppAndBackHomeAnimTargetWeakReference.element != null) {
                PathDataIconUtil.getCornerRadiusEstimate(
                    launchAppAndBackHomeAnimTargetWeakReference.element as LaunchAppAndBackHomeAnimTarget?
                )
            } else {
                20f
            }
        val endRadius = getEndRadius(launchPosition)
        // Radii are kept as CornerRadii so that split windows on fold devices can get unequal
        // corners. In simple mode the start radii are then replaced by the end radii.
        var openingWindowAnimStartRadius = getOpeningWindowAnimStartRadii(startRadius, openingTargets)
        val openingWindowAnimEndRadius = getOpeningWindowAnimEndRadii(launchPosition, openingTargets, endRectF)

        if (DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
            startRadius = endRadius
            openingWindowAnimStartRadius = openingWindowAnimEndRadius
        }
        ClipAnimationHelper.TransformParams().launcherStateNormal = launcher.isInState(LauncherState.NORMAL)
        ClipAnimationHelper.TransformParams()
        // A translucent window launched from a widget uses the translucent animation, unless its
        // package appears in FIT_PARENT_AND_TRANSLUCENT_PACKAGE. The loop stops at the first
        // match.
        var isUseTranslucentAnim: Boolean =
            isTranslucent && launchAppAndBackHomeAnimTargetWeakReference.element is WidgetTypeAnimTarget
        if (isUseTranslucentAnim) {
            for (pkg in WidgetTypeIconAnimHelper.FIT_PARENT_AND_TRANSLUCENT_PACKAGE) {
                if (TextUtils.equals(pkg, closingTarget.packageName)) {
                    isUseTranslucentAnim = false
                    break
                }
            }
        }
        val isMultiWindow = openingTargets.isMultiWindow()
        Log.i(
            TAG,
            "getOpeningWindowsAnimParams startOpeningWindowAnimators, currentDisplayRotation=" + currentDisplayRotation + ", homeRotation=" + homeRotation + ", iconLoc=" + iconLoc + ", startRectF=" + startRectF + ", endRectF=" + targetRectF + ", windowTargetBounds=" + windowTargetBounds + ", startRadius = " + startRadius + ", endRadius = " + endRadius + ", launchPosition = " + launchPosition + ", isUseTranslucentAnim = " + isUseTranslucentAnim + ", isMultiWindow = " + isMultiWindow
        )
        // A translucent widget launch starts from the full target rectangle.
        if (isUseTranslucentAnim) {
            startRectF = RectF(targetRectF)
        }
        // The listener receives the translucency flag, the icon Ref, the icon view (set even in
        // simple mode) and the launcher.
        val openingAnimListener = OpeningAnimListener(
            isMultiWindowOrTranslucent,
            launchAppAndBackHomeAnimTargetWeakReference,
            iconView,
            launcher
        )
        val windowAnimParams1 = WindowAnimParams(
            CoordinateTransforms.transformCoordinateOpenFromHome(launcher, startRectF, currentDisplayRotation),
            endRectF,
            openingWindowAnimStartRadius,
            openingWindowAnimEndRadius, 0f, 1f
        )
        // Beyond the shared fields, this call passes currentDisplayRotation, homeRotation and, in
        // the last position, isUseTranslucentAnim.
        val openAppAnimParams = RectFParams(
            openingTargets,
            windowAnimParams1, RectFSpringAnim.AnimType.OPEN_FROM_HOME, isMultiWindowOrTranslucent, false, false,
                launchAppAndBackHomeAnimTargetWeakReference.element as View?, openingAnimListener, clipAnimationHelper, false, currentDisplayRotation, homeRotation, null, false, 0, false, isUseTranslucentAnim
        )
        DynamicIslandAnimInterruptHelper.setLastOpenAnimType(openAppAnimParams.animType)
        // Wallpaper and the shortcut menu need both content animation and a task that is not
        // ignored. The home layer needs only content animation, and recent blur needs only a task
        // that is not ignored.
        val wallpaperParams = if (hasContentAnimation && !ignoreBlurAndShortcutElementForOpening) WallpaperParam.getAppStateParams() else null
        val shortcutMenuLayerParams = if (hasContentAnimation && !ignoreBlurAndShortcutElementForOpening) ShortcutMenuLayerParams.getAppStateParams(true) else null
        val homeLayerParams = if (hasContentAnimation) HomeLayerParams.appStateParams else null
        val recentBlurParams = if (!ignoreBlurAndShortcutElementForOpening) RecentBlurParams.appStateParams else null

        // When no source view exists and the launcher shows OVERVIEW, task views receive
        // TaskViewsParams(18).
        val taskViewsParams = if (target == null && launcher.isInState(LauncherState.OVERVIEW)) TaskViewsParams(18) else null
        val allElementParams = AllElementParams(
            openAppAnimParams,
            null,
            shortcutMenuLayerParams,
            null,
            wallpaperParams,
            taskViewsParams, StateType.STATE_APP,
            null,
            recentBlurParams, homeLayerParams
        )
        return allElementParams
    }

    /**
     * Recents-to-app open. target must be a TaskView, since the cast throws otherwise. Returns
     * null when animations are off, when the set is missing or has no apps, when filtering leaves
     * unfilteredApps null, or when no start rectangle can be derived. The end rectangle comes from
     * the clip helper after split bounds are applied, and the start from the task view's place in
     * recents. Alpha starts from a rectangle that RectUtil builds from both.
     */
    private fun getRecentLaunchAnimParams(
        launcher: BaseLauncher?,
        remoteAnimationTargetCompats: Array<RemoteAnimationTargetCompat>,
        target: View,
        openingTargets: RemoteAnimationTargetSet?,
        launchPosition: Int,
        callback: RectFSpringAnim.RectFSpringUserCallBack? = null
    ): AllElementParams? {
        if (AnimatorDurationScaleHelper.isCloseAnimator()) return null
        val taskView = target as TaskView
        val clipAnimationHelper = ClipAnimationHelper()
        clipAnimationHelper.prepareAnimation(true)
        val homeStackBounds: Rect? = launcher?.rootViewRect
        val recentsView =
            if (launcher == null) null else launcher.recentsView
        val taskStackView =
            if (recentsView == null) null else recentsView.taskStackView
        // A null set, a null app array and an empty app array all end here, before apps[0] is
        // read.
        if (openingTargets == null || openingTargets.apps == null || openingTargets.apps.size == 0) {
            Log.e(TAG, "openingTargets.apps size is 0")
            return null
        }
        clipAnimationHelper.updateSourceStack(openingTargets.apps[0])
        clipAnimationHelper.updateSourceStackBounds(openingTargets)
        clipAnimationHelper.updateHomeStack(homeStackBounds)
        // The target rectangle is the helper's own source stack bounds, read right after
        // updateSourceStackBounds sets them.
        clipAnimationHelper.updateTargetRect(clipAnimationHelper.sourceStackBounds)
        // TaskViewUtils filters the set by launch position, and the filtered set then updates the
        // helper's split source bounds before the end rectangle is read from it.
        val filterOpeningTargets: RemoteAnimationTargetSet =
            TaskViewUtils.filtOpeningTargets(
                launchPosition, openingTargets,
                remoteAnimationTargetCompats
            )
        if (filterOpeningTargets.unfilteredApps == null) {
            Log.d(TAG, "getRecentsWindowAnimatorNew: filterOpeningTargets.unfilteredApps == null")
            return null
        }
        clipAnimationHelper.updateSplitSourceStackBounds(
            filterOpeningTargets,
            launchPosition
        )
        val endRectF =
            TaskViewUtils.getEndRectF(
                clipAnimationHelper,
                launchPosition
            )
        val startRectF =
            TaskViewUtils.initStartRectF(
                launcher, recentsView, taskView,
                endRectF, 0, launchPosition
            )
        if (startRectF == null) {
            Log.d(TAG, "getRecentsWindowAnimatorNew: startRectF is null")
            return null
        }
        val endRadius: Float =
            TaskViewUtils.getEndRadius(
                openingTargets,
                launchPosition
            ).toFloat()
        val startRadii: CornerRadii =
            TaskViewUtils.getRecentLaunchAnimStartRadii(openingTargets)
        val alphaStartRect: RectF = RectUtil.generateLeastWrapBoundWithRatio(startRectF, endRectF, 0.1f)
        val openingWindowAnimListener: WindowAnimListener<RectFParams> = RecentLaunchAnimListener(
            target, launcher
        )
        // Both rotations fall back to 0 when Application has no launcher, independently of the
        // launcher argument used for the transforms.
        val currentDisplayRotation = Application.getLauncher()?.currentDisplayRotation ?: 0
        val homeRotation = Application.getLauncher()?.run {
            (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
        } ?: 0
        // alphaEnd drops just below 1 only for a stacked layout at launch position 1 when the task
        // view is not the first visible one. It is passed in the first alpha slot, ahead of 1f.
        val alphaEnd =
            if (TaskStackViewLayoutStyle.isStackLayout() &&
                launchPosition == 1 &&
                taskStackView != null && !taskStackView.isTaskViewFirstVisible(taskView)) {
                0.999f
            } else {
                1f
            }
        val windowAnimParams = WindowAnimParams(
            CoordinateTransforms.transformCoordinateOpenFromHome(launcher, alphaStartRect),
            CoordinateTransforms.transformCoordinateOpenFromHome(launcher, endRectF),
            startRadii,
            CornerRadii(endRadius),
            alphaEnd, 1f
        )
        val openAppAnimParams = RectFParams(
            openingTargets, windowAnimParams,
            RectFSpringAnim.AnimType.OPEN_FROM_RECENTS,
            true, true, false,
            target, openingWindowAnimListener, clipAnimationHelper, false, currentDisplayRotation, homeRotation
        )
        val wallpaperParams = WallpaperParam.getAppStateParams()
        // Task views receive TaskViewsParams(11) with the launched view. No shortcut, home-layer
        // or blur parameters are built for this path.
        val taskViewsParams =
            TaskViewsParams(11, null, target)
        return AllElementParams(
            openAppAnimParams,
            null,
            null,
            null,
            wallpaperParams,
            taskViewsParams, StateType.STATE_APP
        )
    }

    /**
     * Second split task launch without any window rectangle animation: only wallpaper and
     * TaskViewsParams(11) for the task view are returned, in STATE_APP.
     */
    fun getLaunchSecondSplitTaskAnimParams(target: TaskView): AllElementParams? {
        val wallpaperParams = WallpaperParam.getAppStateParams()
        val taskViewsParams =
            TaskViewsParams(11, null, target)
        return AllElementParams(null, null, null, null, wallpaperParams, taskViewsParams, StateType.STATE_APP)
    }

    /**
     * Entry point for app-close animations. Returns null without a launcher; otherwise it drops
     * the gesture boost and picks one of three builders. When the transition manager holds a
     * remote animation provider, that provider is cleared and the window closes into recents. The
     * window closes to the feed when the launcher is a mode-0 target, the targets come from the
     * new home with mode 1, and the new home view or overlay is ready. Every other case is an
     * ordinary close to home.
     */
    fun getClosingAnimParams(
        remoteAnimationTargetCompats: Array<RemoteAnimationTargetCompat>,
        closingTargets: RemoteAnimationTargetSet,
        nonApps: Array<RemoteAnimationTargetCompat>,
        fastLaunchData: FastLaunchData?,
        view: View?
    ): AllElementParams? {
        val launcher = Application.getLauncher() ?: return null
        boostGesture(launcher, false)
        val appTransitionManager = launcher.appTransitionManager
        if (appTransitionManager is QuickstepAppTransitionManagerImpl && appTransitionManager.getRemoteAnimationProvider() != null) {
            launcher.clearRemoteAnimationProvider()
            return getClosingWindowToRecentAnimParams(launcher, remoteAnimationTargetCompats, closingTargets, nonApps)
        }
        Log.d(
            TAG,
            "getClosingAnimParams, sosc.isHalfSplitMode=" + SoscSplitScreenController.getInstance().isHalfSplitMode + ", sosc.isMinimized=" + GestureSoscController.getInstance().isMinimized + ", sosc.preIsMinimized=" + GestureSoscController.getInstance().isMinimizedWhenPreSoScChanged
        )
        // Overview is left on the main thread unless split is in half mode with Sosc neither
        // minimized now nor minimized when it last changed.
        if (!SoscSplitScreenController.getInstance()
                .isHalfSplitMode || (GestureSoscController.getInstance()
                .isMinimized || GestureSoscController.getInstance().isMinimizedWhenPreSoScChanged)
        ) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute { launcher.stateManager.exitOverviewStateIfNeed(false, false) }
        }
        if (launcherIsATargetWithMode(launcher, remoteAnimationTargetCompats, 0)) {
            if (isModeFromNewHome(launcher, remoteAnimationTargetCompats, 1)
                && (isNewHomeViewAdded() || isNewHomeOverlayAttachedAndEnable())
            ) {
                return getClosingWindowFromFeedAnimParams(remoteAnimationTargetCompats, nonApps, fastLaunchData, view)
            }
        }
        return getClosingWindowAnimParams(launcher, remoteAnimationTargetCompats, closingTargets, nonApps, fastLaunchData, view)
    }

    /**
     * Full-screen rectangle at the origin for the given rotation; which size source it uses
     * depends on where the Sosc touch landed.
     */
    fun getScreenRectF(currentRotation: Int): RectF {
        val isLandscape = RotationHelper.isLandscapeRotation(currentRotation)
        val sizeByOrientation: Pair<Float, Float> =
            if (GestureSoscController.getInstance().isTouchCenterRange) {
                // the point of soscing finger touch down is in center range
                getDeviceSizeByOrientation(isLandscape)
            } else {
                // the point of soscing finger touch down is in edge range, to ensure using actual width and height of screen
                getDesktopDisplaySizeByOrientation(isLandscape)
            }

        return RectF(
            0f,
            0f,
            sizeByOrientation.first,
            sizeByOrientation.second
        )
    }

    /**
     * Reads the system width and height for the orientation and swaps them for landscape. Readings
     * of 1080 and 2400 give (2400, 1080) in landscape and (1080, 2400) in portrait.
     */
    private fun getDeviceSizeByOrientation(isLandscape: Boolean): Pair<Float, Float> {
        val screenWidth = DeviceConfig.getSystemScreenWidth(isLandscape);
        val screenHeight = DeviceConfig.getSystemScreenHeight(isLandscape);
        return if (isLandscape) {
            Pair(screenHeight.toFloat(), screenWidth.toFloat())
        } else {
            Pair(screenWidth.toFloat(), screenHeight.toFloat())
        }
    }

    /**
     * Pairs the plain screen width with the real screen height and swaps them for landscape. A
     * width of 1080 and a real height of 2400 give (2400, 1080) in landscape.
     */
    private fun getDesktopDisplaySizeByOrientation(isLandscape: Boolean): Pair<Float, Float> {
        return if (isLandscape) {
            Pair(
                DeviceConfigs.getRealScreenHeight().toFloat(),
                DeviceConfigs.getScreenWidth().toFloat()
            )
        } else {
            Pair(
                DeviceConfigs.getScreenWidth().toFloat(),
                DeviceConfigs.getRealScreenHeight().toFloat()
            )
        }
    }
    /**
     * Integer counterpart built from the same width and real-height readings. A landscape rotation
     * puts the real height first, e.g. (0, 0, 2400, 1080).
     */
    fun getScreenRect(currentRotation: Int): Rect {
        return if (RotationHelper.isLandscapeRotation(currentRotation)) {
            Rect(0, 0, DeviceConfigs.getRealScreenHeight(), DeviceConfigs.getScreenWidth())
        } else {
            Rect(0, 0, DeviceConfigs.getScreenWidth(), DeviceConfigs.getRealScreenHeight())
        }
    }

    /**
     * When the default display sits at ROTATION_0 the screen rect is built for that rotation;
     * otherwise it is built for the launcher's current rotation.
     */
    private fun getRecentOpenTargetRect(homeRotation: Int, currentRotation: Int): RectF {
        return if (homeRotation == Surface.ROTATION_0) {
            getScreenRectF(homeRotation)
        } else {
            getScreenRectF(currentRotation)
        }
    }

    /**
     * Builds only the window RectFParams for an open started from home or from recents. The start
     * is iconLoc in home coordinates, or null when absent, and the end is the full screen from
     * getRecentOpenTargetRect. The radius runs from 0 to default CornerRadii in vertical split
     * mode, or to the left-right split radii otherwise, and alpha runs from 0 to 1. Fast launch
     * clears the fourth flag, and opening from recents sets the fifth.
     */
    fun getRecentOpeningWindowParams(
        isOpenFromHome: Boolean,
        target: View?,
        iconLoc: RectF?
    ): RectFParams {
        Log.i(TAG, "getRecentOpeningWindowParams")
        // Both rotations default to 0 when no launcher exists.
        val currentDisplayRotation = Application.getLauncher()?.currentDisplayRotation ?: 0
        val homeRotation = Application.getLauncher()?.run {
            (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
        } ?: 0
        Log.d(TAG, "homeRotation:$homeRotation, disp:$currentDisplayRotation")
        val startRectF = iconLoc?.run { CoordinateTransforms.transformCoordinateOpenFromHome(
            Application.getLauncher(),
            iconLoc
        ) }
        val windowAnimParams = WindowAnimParams(
            startRectF,
            getRecentOpenTargetRect(homeRotation, currentDisplayRotation),
            CornerRadii(0f),
            if (GestureSoscController.getInstance()
                    .isVerticalSplitMode
            ) CornerRadii() else CornerRadii(CornerRadiiMode.RADII_FULLSCREEN_SPLIT_LEFT_RIGHT),
            0f,
            1f
        )
        val openAppAnimParams = RectFParams(
            null,
            windowAnimParams,
            if (isOpenFromHome) RectFSpringAnim.AnimType.OPEN_FROM_HOME else RectFSpringAnim.AnimType.OPEN_FROM_RECENTS,
            !StateManager.instance.isFastLaunch(),
            !isOpenFromHome,
            false,
            target,
            RecentOpeningRectFParamsCallback(isOpenFromHome),
            null,
            false,
            currentDisplayRotation,
            homeRotation
        )
        DynamicIslandAnimInterruptHelper.setLastOpenAnimType(openAppAnimParams.animType)
        return openAppAnimParams
    }

    /**
     * Turns a DynamicIslandAnimInterruptInfo snapshot into an OPEN_FROM_ELEMENT animation.
     * Position, size and alpha come from the parsed AnimStatusParam, and so do all seven
     * velocities; the extra springs it lists are requested as well. The end geometry matches
     * getRecentOpeningWindowParams.
     */
    fun getOpeningWindowParamsFromInterruptInfo(
        interruptInfo: DynamicIslandAnimInterruptInfo,
        openingTargets: RemoteAnimationTargetSet?
    ): RectFParams {
        Log.i(TAG, "getOpeningWindowParamsFromInterruptInfo")
        val animStatusParam = InterruptInfoParserManager.getAnimStatusParam(interruptInfo)
        val wrappedAnimParam: AnimStatusParam = animStatusParam.animStatusParam
        val extraSprings: List<String> = animStatusParam.extraSprings
        val launcher = Application.getLauncher()
        val currentDisplayRotation = launcher?.currentDisplayRotation ?: 0
        val homeRotation = launcher?.run {
            (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
        } ?: 0
        Log.d(TAG, "homeRotation:$homeRotation, disp:$currentDisplayRotation")
        // The snapshot stores a centre and a size. For example, centre (540, 1200) with size
        // 200x100 gives (440, 1150, 640, 1250) before the home-coordinate transform.
        val left = wrappedAnimParam.centerX - wrappedAnimParam.width / 2
        val top = wrappedAnimParam.centerY - wrappedAnimParam.height / 2
        val startRectF = CoordinateTransforms.transformCoordinateOpenFromHome(
            launcher,
            RectF(left, top, left + wrappedAnimParam.width, top + wrappedAnimParam.height)
        )
        // The start radius is computed from interruptInfo's own radius ratio, width and height,
        // not from the parsed status values.
        val radius =
            RadiusUtils.getRadiusByRatio(interruptInfo.radiusRatio, interruptInfo.width, interruptInfo.height)
        val endRadii = if (GestureSoscController.getInstance()
                .isVerticalSplitMode
        ) CornerRadii() else CornerRadii(CornerRadiiMode.RADII_FULLSCREEN_SPLIT_LEFT_RIGHT)
        // The user id is 0 when there is no launcher; a null set or a missing first target also
        // yields 0 inside getUserIdFromRemoteTarget.
        val targetUserId =
            if (launcher != null) getUserIdFromRemoteTarget(launcher, openingTargets?.firstTarget) else 0
        val windowAnimParams = WindowAnimParams(
            startRectF,
            getRecentOpenTargetRect(homeRotation, currentDisplayRotation),
            CornerRadii(radius),
            endRadii,
            wrappedAnimParam.alpha,
            1f,
            VelocityParams(
                wrappedAnimParam.centerXVelocity,
                wrappedAnimParam.centerYVelocity,
                wrappedAnimParam.widthVelocity,
                wrappedAnimParam.heightVelocity,
                wrappedAnimParam.ratioVelocity,
                wrappedAnimParam.radiusRatioVelocity,
                wrappedAnimParam.alphaVelocity
            ),
            extraSprings
        )
        val openAppAnimParams: RectFParams = RectFParams(
            null,
            windowAnimParams,
            RectFSpringAnim.AnimType.OPEN_FROM_ELEMENT,
            !StateManager.instance.isFastLaunch(),
            false,
            false,
            null,
            InterruptInfoRectFCallback(
                interruptInfo,
                targetUserId,
                openingTargets,
                launcher
            ),
            null,
            false,
            currentDisplayRotation,
            homeRotation
        )
        DynamicIslandAnimInterruptHelper.setLastOpenAnimType(openAppAnimParams.animType)
        return openAppAnimParams
    }

    /**
     * Base for closing listeners. It keeps the icon target only through a WeakReference, and
     * weakTarget itself is null when no target was given, so subclasses must handle both the null
     * reference and a cleared one.
     */
    open class ClosingWindowAnimListener<T>(target: LaunchAppAndBackHomeAnimTarget?) :
        WindowAnimListener<T> {
        protected val weakTarget: WeakReference<LaunchAppAndBackHomeAnimTarget?>?
        init {
            weakTarget = if (target != null) WeakReference<LaunchAppAndBackHomeAnimTarget?>(target) else null
        }
    }

    /**
     * App-to-recents close. Returns null when the set has no first target. It scrolls the task
     * stack to the running task and measures that task view. The window shrinks from its bounds to
     * the view's rectangle, or to a 0.4-scaled centre rectangle when no view is found or centring
     * is required. The result is tagged STATE_RECENTS.
     */
    private fun getClosingWindowToRecentAnimParams(launcher: BaseLauncher, remoteAnimationTargetCompats: Array<RemoteAnimationTargetCompat>, closingTargets: RemoteAnimationTargetSet, nonApps: Array<RemoteAnimationTargetCompat>): AllElementParams? {
        Log.i(TAG, "getClosingWindowToRecentAnimParams")
        ClipAnimationHelper.TransformParams().launcherStateNormal = launcher.isInState(LauncherState.NORMAL)
        val closingTarget = closingTargets.getFirstTarget()
        if (closingTarget == null) return null
        // On magic-window devices, the secure setting gesture_home_animator is set to 1 before any
        // geometry is built.
        if (DeviceConfigs.IS_SUPPORT_MAGIC_WINDOW) {
            MiuiSettingsUtils.putIntToSecure(
                launcher.contentResolver,
                "gesture_home_animator", 1
            )
        }
        // On Android U and later, the dock divider among the non-app targets is hidden through
        // TaskViewUtils.
        if (com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidU()) {
            TaskViewUtils.hideDockDivider(nonApps)
        }
        val tmpRect = Rect()
        val overViewPanel = launcher.getOverviewPanel<RecentsView>()
        val taskView = findTargetTaskView(overViewPanel, remoteAnimationTargetCompats)
        val windowTargetBounds = getWindowTargetBounds(closingTargets, true)
        val taskStackView = overViewPanel.taskStackView
        val runningTaskIndex = overViewPanel.runningTaskIndex
        // A runningTaskIndex of -1 becomes 0, so the first task view is scrolled to and measured.
        // Stacked layouts scroll to targetIndex + 1, and other layouts re-centre on the default
        // task view.
        val targetIndex = max(0, runningTaskIndex)
        val isStackLayout = TaskStackViewLayoutStyle.isStackLayout()
        if (isStackLayout) {
            taskStackView.scrollTaskStackViewToPosition(targetIndex + 1)
        } else {
            taskStackView.scrollToDefaultCenterTaskViewIndex()
        }
        val taskViewWithoutHeaderRectF =
            overViewPanel.taskStackView.getTaskViewWithoutHeaderRectF(
                targetIndex
            )
        // When no rectangle is returned, tmpRect stays empty and falls back to the middle half of
        // the window bounds, e.g. (270, 600, 810, 1800) for 1080x2400.
        taskViewWithoutHeaderRectF?.roundOut(tmpRect)
        if (tmpRect.width() == 0 || tmpRect.height() == 0) {
            tmpRect[(windowTargetBounds.width() * 0.25f).toInt(), (windowTargetBounds.height() * 0.25f).toInt(), (windowTargetBounds.width() * 0.75f).toInt()] =
                (windowTargetBounds.height() * 0.75f).toInt()
        }
        val clipAnimationHelper = ClipAnimationHelper()
        clipAnimationHelper.updateSourceStack(closingTarget)
        clipAnimationHelper.updateSourceStackBounds(closingTargets, true)
        clipAnimationHelper.updateHomeStack(getHomeStackBound())
        clipAnimationHelper.prepareAnimation(false)
        clipAnimationHelper.updateTargetRect(windowTargetBounds)
        var startRadii = CornerRadii()
        var endRadii: CornerRadii = CornerRadii(CornerRadiiMode.RADII_RECENTS_SPLIT_TOP_BOTTOM)
        Log.i(TAG, "startClosingWindowToRecentsAnimators:startRect=" + windowTargetBounds + "   targetRect=" + tmpRect)
        val appStartRectF = RectF(windowTargetBounds)
        val taskViewTargetRect = RectF(tmpRect)
        // The second alpha is 0.999 for a stacked layout whose target is not index 0, and 1
        // otherwise; it is reset to 0 when the window animates to the centre.
        var isUseRecentsWrapperAlpha = if (isStackLayout && targetIndex != 0) 0.999f else 1f
        val isAppToRecentsAnimToCenter = shouldAppToRecentsAnimToCenter(launcher)
        // The centred case moves the start rectangle to the origin and ends on the same rectangle
        // scaled by 0.4 about its centre, going from full-screen radii to recents radii.
        if (isAppToRecentsAnimToCenter || taskView == null) {
            isUseRecentsWrapperAlpha = 0f
            appStartRectF.offsetTo(0f, 0f)
            taskViewTargetRect.set(appStartRectF)
            Utilities.scaleRectAboutCenter(taskViewTargetRect, 0.4f)
            startRadii = CornerRadii(CornerRadiiMode.RADII_FULLSCREEN)
            endRadii = CornerRadii(CornerRadiiMode.RADII_RECENTS)
        }
        // The horizontal animation is used for stacked layouts, or when RecentsAndFSGestureUtils
        // accepts it for a panel that is wider than tall.
        val isUseTaskStackLayoutHorizontalAnim: Boolean =
            isStackLayout || RecentsAndFSGestureUtils.isUseTaskStackLayoutStyleHorizontalAnim(
                overViewPanel.height < overViewPanel.width
            )
        // Fading is enabled only for the horizontal animation when the window is not heading to
        // the centre.
        val enableFading =
            !isAppToRecentsAnimToCenter && isUseTaskStackLayoutHorizontalAnim
        val currentDisplayRotation = launcher.currentDisplayRotation
        // Track ratio is ignored for multi-task sets when Sosc is not supported.
        val isIgnoreTrackRatio: Boolean =
            closingTargets.hasMultiTask() && !SoscSplitScreenController.getInstance().isSupportSosc
        getUserIdFromRemoteTarget(launcher, closingTarget)
        val closingWindowAnimListener =
            ClosingToRecentAnimListener(
                taskView,
                isAppToRecentsAnimToCenter,
                isIgnoreTrackRatio,
                launcher,
                closingTargets,
                isUseTaskStackLayoutHorizontalAnim,
                currentDisplayRotation,
                targetIndex,
                overViewPanel
            )
        // Rectangles are moved from current to home coordinates, the reverse direction of the open
        // paths. RectFParams then receives rotations 0 and 0 and targetIndex.
        val windowAnimParams = WindowAnimParams(
            CoordinateTransforms.transformCoordinateFromCurrentToHome(launcher, appStartRectF),
            CoordinateTransforms.transformCoordinateFromCurrentToHome(
                launcher,
                taskViewTargetRect
            ), startRadii, endRadii,
            1f, isUseRecentsWrapperAlpha
        )
        val closeAnimParams = RectFParams(
            closingTargets,
            windowAnimParams,
            RectFSpringAnim.AnimType.CLOSE_TO_RECENTS,
            true,
            enableFading,
            false,
            taskView,
            closingWindowAnimListener,
            clipAnimationHelper, false, 0, 0,
            null, false, targetIndex
        )
        // TaskViewsParams(16) is built only when the horizontal animation is not used, and points
        // at the task view unless the window animates to the centre. The result carries
        // recents-state shortcut parameters and no wallpaper.
        val taskViewsParams =
            if (!isUseTaskStackLayoutHorizontalAnim) TaskViewsParams(16,
                null, if (isAppToRecentsAnimToCenter) null else taskView
            ) else null
        val shortcutMenuLayerParams =
            ShortcutMenuLayerParams.getRecentStateParams()
        return AllElementParams(closeAnimParams, null, shortcutMenuLayerParams, null, null, taskViewsParams, StateType.STATE_RECENTS)
    }

    /**
     * True in multi-window mode. Otherwise it is true when recents is not kept portrait and the
     * display rotation differs from the default display's; for example, current 1 against home 0
     * without keep-portrait gives true.
     */
    private fun shouldAppToRecentsAnimToCenter(launcher: BaseLauncher): Boolean {
        if (DeviceConfigs.isInMultiWindowMode()) return true
        val currentDisplayRotation = launcher.currentDisplayRotation
        val homeRotation =
            (launcher.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
        return !(DeviceConfig.isKeepRecentsViewPortrait()
                || currentDisplayRotation == homeRotation)
    }

    /**
     * Returns the task view for the first target with mode 1 that is not an element. -1 marks no
     * match, so the panel lookup is skipped and null is returned.
     */
    private fun findTargetTaskView(
        overViewPanel: RecentsView,
        remoteAnimationTargetCompats: Array<RemoteAnimationTargetCompat>
    ): TaskView? {
        var targetTaskId = -1
        for (targetCompat in remoteAnimationTargetCompats) {
            if (targetCompat.mode == 1
                && !targetCompat.isElement
            ) {
                targetTaskId = targetCompat.taskId
                break
            }
        }
        return if (targetTaskId == -1) {
            null
        } else overViewPanel.getTaskView(targetTaskId)
    }

    /**
     * Closing to the feed: the window slides sideways by one window width, so (0, 0, 1080, 2400)
     * ends at (1080, 0, 2160, 2400). Because the target is a shifted copy with the same width,
     * endRadius comes to 1080 × 20 / 1080 = 20. Both rectangles are converted by
     * modifyRectFToSource. The result is tagged STATE_IDLE with home-state shortcut, wallpaper and
     * blur parameters.
     */
    private fun getClosingWindowFromFeedAnimParams(
        remoteAnimationTargetCompats: Array<RemoteAnimationTargetCompat>,
        nonApps: Array<RemoteAnimationTargetCompat>,
        fastLaunchData: FastLaunchData?,
        view: View?
    ): AllElementParams? {
        Log.i(TAG, "getClosingWindowFromFeedAnimParams")
        //compute startRect, targetRect
        val closingTargets = RemoteAnimationTargetSet(remoteAnimationTargetCompats, 1, nonApps)
        val target = closingTargets.getFirstTarget()
        val closingTarget = target ?: return null
        val windowTargetBounds = getWindowTargetBounds(closingTargets, true)
        val targetRect = Rect(windowTargetBounds)
        targetRect.offsetTo(targetRect.left + windowTargetBounds.width(), targetRect.top)
        val clipAnimationHelper = ClipAnimationHelper()
        clipAnimationHelper.updateSourceStack(closingTarget)
        clipAnimationHelper.updateHomeStack(getHomeStackBound())
        clipAnimationHelper.prepareAnimation(false)
        clipAnimationHelper.updateTargetRect(windowTargetBounds)
        val windowCornerRadius: Float = WindowCornerRadiusUtil.getCornerRadius().toFloat()
        val endRadius = windowTargetBounds.width() * 20f / targetRect.width()
        val startRectF = RectF(windowTargetBounds)
        val targetRectF = RectF(targetRect)
        clipAnimationHelper.modifyRectFToSource(startRectF)
        clipAnimationHelper.modifyRectFToSource(targetRectF)
        Log.e(TAG, "startClosingWindowFromFeedAnimators:startRect=" + windowTargetBounds + "   targetRect=" + targetRect)
        val closeAppAnimParam = WindowAnimParams(startRectF, targetRectF, windowCornerRadius, endRadius, 1f, 1f)
        val rectFParams = RectFParams(closingTargets, closeAppAnimParam, RectFSpringAnim.AnimType.CLOSE_FROM_FEED, true, false, false, null, null, clipAnimationHelper, false, 0, 0)
        val shortcutMenuLayerParams = ShortcutMenuLayerParams.getHomeStateParams()
        val wallpaperParams = WallpaperParam.getHomeStateParams()
        val recentBlurParams = RecentBlurParams.homeStateParams
        return AllElementParams(rectFParams, null, shortcutMenuLayerParams, null, wallpaperParams, null, StateType.STATE_IDLE, null, recentBlurParams)
    }

    /**
     * Ordinary app-to-home close. Returns null without a first target or with animations off. It
     * decides between the element path, single-side split back and the plain close, looks up an
     * icon or widget to land on unless the close should behave like an opening, and shrinks the
     * window from its bounds to that target with alpha 1→0. App-state and home-state variants of
     * the wallpaper, shortcut and blur parameters are returned together in STATE_HOME.
     */
    private fun getClosingWindowAnimParams(
        launcher: BaseLauncher, remoteAnimationTargetCompats: Array<RemoteAnimationTargetCompat>,
        closingTargets: RemoteAnimationTargetSet, nonApps: Array<RemoteAnimationTargetCompat>,
        fastLaunchData: FastLaunchData?, view: View?
    ): AllElementParams? {
        val closingTarget = closingTargets.firstTarget
        val closingTargetsSecondTarget = closingTargets.elementTarget
        val closingTargetsHomeTarget = closingTargets.homeTarget
        val secondTarget = closingTargets.elementTarget

        Log.i(
            TAG, "getClosingWindowAnimParams" +
                    " closingTarget=" + closingTarget + ", closingTargets.homeTarget=" +
                    closingTargetsHomeTarget + ", closingTargets.secondTarget=" + secondTarget
        )
        if (closingTarget == null) {
            return null
        }
        if (AnimatorDurationScaleHelper.isCloseAnimator()) return null
        // The element path needs an element target, a single task, and no interrupted
        // open-from-home.
        val isElementParam = closingTargetsSecondTarget != null && !closingTargets.hasMultiTask()
                && !DynamicIslandAnimInterruptHelper.isOpenFromHomeInterrupted()
        val isHalfSplitMode = SoscSplitScreenController.getInstance().isHalfSplitMode
        // Single-side back means split mode with exactly one closing app, half split mode, or
        // pre-half-split mode, and never the element path. It blocks gestures and split launches
        // here, and later drops wallpaper, blur and shortcut parameters.
        val isSingleSideBack = (SoscSplitScreenController.getInstance().isSplitMode && closingTargets.apps.size == 1
                || isHalfSplitMode || SoscSplitScreenController.getInstance()
            .isPreHalfSplitMode) && !isElementParam
        // The pair-animation flag in ConnectAnimManager is set whenever more than one task closes,
        // and cleared otherwise.
        ConnectAnimManager.getInstance().setIsAppPairAnim(closingTargets.hasMultiTask())
        if (isSingleSideBack) {
            GestureSoscController.getInstance().startForbidGesture()
            GestureSoscController.getInstance().startForbidLaunchSplit()
        }
        // The state closeWindow is sent for navigation_bar before any geometry is computed.
        StateNotifyUtils.sendStateToRemote(launcher, "closeWindow", "navigation_bar")
        if (DeviceConfigs.IS_SUPPORT_MAGIC_WINDOW) {
            MiuiSettingsUtils.putIntToSecure(launcher.contentResolver, "gesture_home_animator", 1)
        }
        if (com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidU()) {
            TaskViewUtils.hideDockDivider(nonApps)
        }
        val currentDisplayRotation = launcher.currentDisplayRotation
        val defaultDisplay =
            (launcher.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val homeRotation = defaultDisplay.rotation

        // Closing bounds use the live rectangle of a running remote open break animation when
        // there is one, so a close that cuts an open short starts where the window currently is.
        // The bounds are then mapped from current to home rotation.
        val screenRect = getWindowTargetBounds(closingTargets, true)
        val windowRect = CoordinateTransforms.transformCoordinate(
            currentDisplayRotation,
            homeRotation, screenRect
        )
        // Exact package-name match; a null package name is not equal to it.
        val isStartLockScreen = TextUtils.equals("com.celltick.lockscreen", closingTarget.packageName)
        // This flag, logged as isIgnoreAnimTarget, skips the icon and widget lookup. It is set for
        // the compared package, for multi-task sets, for single-side back at a non-zero rotation
        // outside fold large-screen mode, while a user-present animation shows, and on the element
        // path.
        var isCloseLikeOpening = (isStartLockScreen
                || closingTargets.hasMultiTask()
                || (isSingleSideBack && currentDisplayRotation != 0 && !Application.getInstance()
            .isInFoldLargeScreenMode)
                || launcher.isShowingUserPresentAnimation
                || isElementParam)
        val hasMultiTask = closingTargets.hasMultiTask()
        val isShowingUserPresentAnimation = launcher.isShowingUserPresentAnimation
        Log.i(
            TAG,
            "getClosingWindowAnimParams isIgnoreAnimTarget=" + isCloseLikeOpening + ", isStartLockScreen=" + isStartLockScreen + ", hasMultiTask=" + hasMultiTask + ", isSingleSideBack=" + isSingleSideBack + ", currentRotation=" + currentDisplayRotation + ", isElementParam=" + isElementParam + ", isShowingUserPresentAnimation=" + isShowingUserPresentAnimation
        )
        var launchAppAndBackHomeAnimTarget: LaunchAppAndBackHomeAnimTarget? = null
        if (!isCloseLikeOpening) {
            launchAppAndBackHomeAnimTarget = findClosingAnimTarget(launcher, closingTarget)
        }
        Log.i(
            TAG, "getClosingWindowAnimParams" +
                    " secondTarget=" + secondTarget + ", launchAppAndBackHomeAnimTarget=" + launchAppAndBackHomeAnimTarget
        )
        val targetRectRef = Ref.ObjectRef<LaunchAppAndBackHomeAnimTarget?>()
        targetRectRef.element = launchAppAndBackHomeAnimTarget
        // The element path ends on the element's source container bounds; secondTarget is non-null
        // there because isElementParam requires it. Otherwise getIconRect gives the icon's
        // location or a default disappear rectangle.
        val targetRect = if (isElementParam) secondTarget!!.sourceContainerBounds else getIconRect(
            launchAppAndBackHomeAnimTarget,
            isSingleSideBack, screenRect
        )
        val clipAnimationHelper = ClipAnimationHelper()
        clipAnimationHelper.updateSourceStack(closingTarget)
        clipAnimationHelper.updateSourceStackBounds(closingTargets, true)
        clipAnimationHelper.updateHomeStack(getHomeStackBound())
        clipAnimationHelper.prepareAnimation(false)
        clipAnimationHelper.updateTargetRect(windowRect)
        ClipAnimationHelper.TransformParams().launcherStateNormal = launcher.isInState(LauncherState.NORMAL)
        ClipAnimationHelper.TransformParams()
        val windowStartRadii = CornerRadii()
        // Icon targets lose their transparent edge on every side; for example, 200x200 with an
        // edge of 12 becomes 176x176.
        if (targetRectRef.element != null) {
            targetRect.inset(
                (targetRectRef.element as LaunchAppAndBackHomeAnimTarget?)!!.iconTransparentEdge,
                (targetRectRef.element as LaunchAppAndBackHomeAnimTarget?)!!.iconTransparentEdge
            )
        }
        // The end radius is the icon-path estimate for icon targets, the element's corner radius
        // on the element path, and 20 otherwise.
        var targetRadius: Float = if (targetRectRef.element != null) {
            PathDataIconUtil.getCornerRadiusEstimate(targetRectRef.element as LaunchAppAndBackHomeAnimTarget?)
        } else {
            if (isElementParam) {
                secondTarget!!.cornerRadius
            } else {
                20f
            }
        }

        val startRectF = RectF(windowRect)
        val endRectF = RectF(targetRect)
        // On the element path with useSfAnim, the end radii are the start radii scaled by end
        // width over start width, e.g. 270 / 1080 = 0.25. Otherwise every corner gets
        // targetRadius.
        val windowEndRadii = if (isElementParam && DynamicIslandAnimInterruptHelper.useSfAnim) {
            val scale = endRectF.width() / startRectF.width()
            windowStartRadii.scaledCopy(scale)
        } else {
            CornerRadii(targetRadius)
        }
        // CLOSE_TO_ELEMENT on the element path; otherwise CLOSE_TO_HOME when an icon or widget
        // target was found, and CLOSE_TO_HOME_CENTER when none was.
        val animType = if (isElementParam) {
            RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT
        } else {
            if (targetRectRef.element != null) {
                RectFSpringAnim.AnimType.CLOSE_TO_HOME
            } else {
                RectFSpringAnim.AnimType.CLOSE_TO_HOME_CENTER
            }
        }
        // Shortcut-menu animation is dropped for single-side back, for simple animation in
        // ASSISTANT_OVERLAY_STATE, and in FEED_OVERLAY_STATE.
        val withoutShortcutAnim = (isSingleSideBack
                || (DeviceLevelUtils.isUseSimpleAnim()
                && launcher.isInState(LauncherState.ASSISTANT_OVERLAY_STATE))
                || launcher.isInState(LauncherState.FEED_OVERLAY_STATE))

        Log.i(
            TAG, "startClosingWindowAnimators:" +
                    "startRect=" + startRectF +
                    ", targetRect=" + targetRect +
                    ", startRadius=" + Arrays.toString(windowStartRadii.convertToAnimCornerRadii()) +
                    ", endRadius=" + targetRadius +
                    ", animType==" + animType +
                    ", isMultiProcessMinusScreenShowing=" + launcher.isGoogleMinusScreenShowing() +
                    ", currentRotation=" + currentDisplayRotation +
                    ", homeRotation=" + homeRotation +
                    ", isUseSimpleAnim=" + DeviceLevelUtils.isUseSimpleAnim() +
                    ", isSingleSideBack= " + isSingleSideBack +
                    ", withoutShortcutAnim= " + withoutShortcutAnim
        )
        // The listener receives the target Ref, the element flag, the closing target and its user
        // id from a second recent-task lookup.
        var closingWindowAnimListener: WindowAnimListener<*> =
            ClosingAnimListener(
                targetRectRef, isElementParam, closingTarget,
                getUserIdFromRemoteTarget(launcher, closingTarget)
            )
        // On fold devices in large-screen mode with home not at ROTATION_0, both rectangles are
        // transformed from current to home rotation; elsewhere they are used as computed.
        val isFoldRotated = (DeviceTypeUtils.isFoldDevice()
                && Application.getInstance().isInFoldLargeScreenMode && homeRotation != Surface.ROTATION_0)
        val closingWindowAnimParams = WindowAnimParams(
            if (isFoldRotated) CoordinateTransforms.transformCoordinateFromCurrentToHome(
                launcher, startRectF
            ) else startRectF, if (isFoldRotated) CoordinateTransforms.transformCoordinateFromCurrentToHome(
                launcher, endRectF
            ) else endRectF, windowStartRadii, windowEndRadii, 1f, 0f
        )
        // The last argument is true exactly when an icon or widget target was found, and
        // isSingleSideBack is passed in its own slot.
        val closeAppAnimParams = RectFParams(
            closingTargets,
            closingWindowAnimParams,
            animType,
            false,
            false,
            false,
            targetRectRef.element as? View,
            closingWindowAnimListener as WindowAnimListener<RectFParams>?,
            clipAnimationHelper,
            false, currentDisplayRotation, homeRotation,
            null, false, 0, isSingleSideBack,
            false, 0, 0,
            targetRectRef.element != null
        )
        // Single-side back keeps the window animation but drops wallpaper, recent blur and both
        // shortcut variants. The app-state shortcut also goes under simple animation.
        val wallpaperParams = if (isSingleSideBack) null else WallpaperParam.getAppStateParams()
        val wallpaperHomeParams = if (isSingleSideBack) null else WallpaperParam.getHomeStateParams()
        val shortcutMenuLayerParams = if (withoutShortcutAnim || isSingleSideBack || DeviceLevelUtils.isUseSimpleAnim()) null else ShortcutMenuLayerParams.getAppStateParams(true)
        val shortcutHomeLayerParams = if (withoutShortcutAnim) null else ShortcutMenuLayerParams.getHomeStateParams(true)
        val recentBlurParams = if (isSingleSideBack) null else RecentBlurParams.appStateParams
        val recentHomeBlurParams = if (isSingleSideBack) null else RecentBlurParams.homeStateParams
        // The home layer is skipped while the launcher is in FEED_OVERLAY_STATE.
        val homeLayerParams =
            if (launcher.isInState(LauncherState.FEED_OVERLAY_STATE)) null else HomeLayerParams.homeStateParams
        // Element closes are stored as currentRectFParams in DynamicIslandAnimInterruptHelper, and
        // with the helper enabled they request the appLeashBlurRadius spring.
        if (isElementParam) {
            DynamicIslandAnimInterruptHelper.currentRectFParams = closeAppAnimParams
            if (DynamicIslandAnimInterruptHelper.isEnable) {
                closeAppAnimParams.windowAnimParams.extraSpringsBundles = listOf("appLeashBlurRadius")
            }
        }
        return AllElementParams(closeAppAnimParams, shortcutMenuLayerParams, shortcutHomeLayerParams, wallpaperParams, wallpaperHomeParams, null, StateType.STATE_HOME, recentBlurParams, recentHomeBlurParams, homeLayerParams)
    }

    /**
     * True only for a TaskView, while the launcher's state is OVERVIEW, when TaskViewUtils finds a
     * task view to launch for these targets.
     */
    private fun isLaunchingFromRecents(
        launcher: BaseLauncher?,
        target: View?,
        remoteAnimationTargetCompats: Array<RemoteAnimationTargetCompat>
    ): Boolean {
        return (target is TaskView && launcher != null && launcher.stateManager.state == LauncherState.OVERVIEW
                && TaskViewUtils.findTaskViewToLaunch(
            launcher, target,
            remoteAnimationTargetCompats
        ) != null)
    }

    /**
     * Requests or releases the gesture boost on the launcher's root view, using the gesture
     * priority thread when configured. It does nothing without a launcher.
     */
    private fun boostGesture(launcher: BaseLauncher?, boost: Boolean) {
        if (launcher != null) {
            BoostRtHelper.getInstance().boostGesture(
                launcher.rootView,
                boost,
                CommonRecentAndGestUtils.isUseGesturePriorityThread(),
                CommonRecentAndGestUtils.getPriorityThreadId()
            )
        }
    }

    /**
     * False when the launcher or its widget icon helper is null; otherwise the helper decides from
     * the targets.
     */
    private fun isLaunchAppFromWidget(
        remoteAnimationTargetCompats: Array<RemoteAnimationTargetCompat>,
        launcher: BaseLauncher?
    ): Boolean {
        return launcher?.widgetTypeIconAnimHelper?.isOpenAppFromWidget(remoteAnimationTargetCompats)
            ?: false
    }

    /**
     * On Android U and later a target matches by mode and home activity type, and the array must
     * be non-null. Earlier versions need a launcher and a non-empty array. If the first target has
     * a package name, targets match by mode and the launcher's package; otherwise they match by
     * mode and the launcher task id. An empty array returns false.
     */
    private fun launcherIsATargetWithMode(
        launcher: BaseLauncher?,
        remoteAnimationTargetCompats: Array<RemoteAnimationTargetCompat>?,
        expectMode: Int
    ): Boolean {
        if (AndroidVersionUtils.ATLEAST_U) {
            for (targetCompat in remoteAnimationTargetCompats!!) {
                if (targetCompat.mode == expectMode && targetCompat.isHomeActivityType) {
                    return true
                }
            }
        } else if (launcher != null && remoteAnimationTargetCompats != null && remoteAnimationTargetCompats.size > 0) {
            if (remoteAnimationTargetCompats[0].packageName != null) {
                for (targetCompat in remoteAnimationTargetCompats) {
                    if (targetCompat.mode == expectMode && TextUtils.equals(
                            targetCompat.packageName,
                            launcher.packageName
                        )
                    ) {
                        return true
                    }
                }
            } else {
                val launcherTaskId =
                    getLauncherTaskId(WeakReference<BaseLauncher?>(launcher))
                for (targetCompat in remoteAnimationTargetCompats) {
                    if (targetCompat.mode == expectMode && (targetCompat.taskId == launcherTaskId)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    // Reads the launcher task id on a worker thread, waiting at most 500 ms; -1 on failure
    private fun getLauncherTaskId(launcher: WeakReference<BaseLauncher?>): Int {
        // The task holds the launcher only weakly, so a queued lookup does not keep it alive. A
        // null id or a cleared reference fails the non-null assertion, and like a timeout it ends
        // in the catch, which cancels the task with interruption and returns -1.
        val getTaskIdTask = FutureTask<Int?> { launcher.get()?.getTaskId() }
        AsyncTaskExecutorHelper.getParallelExecutor().execute(getTaskIdTask)
        try {
            return getTaskIdTask.get(500, TimeUnit.MILLISECONDS)!!
        } catch (e: Exception) {
            Log.e(TAG, "getLauncherTaskId: exception: $e")
            getTaskIdTask.cancel(true)
            return -1
        }
    }

    /**
     * Window bounds for a target set. A null set gives the full screen from the plain width and
     * real height. Multi-task sets return the union of all usable app bounds, and single-task sets
     * return the first usable app bounds. Closing reads startBounds, or the live break-animation
     * rectangle, while opening reads sourceContainerBounds. set.apps must be non-null for a
     * non-null set.
     */
    fun getWindowTargetBounds(set: RemoteAnimationTargetSet?, isClosingType: Boolean): Rect {
        //get global windowAndScreenFactorBounds
        val defaultBounds = Rect(0, 0, DeviceConfigs.getScreenWidth(), DeviceConfigs.getRealScreenHeight())
        if (set == null) {
            return defaultBounds
        }
        //get windowAndScreenFactorBounds from remote
        val bounds = Rect(0, 0, 0, 0)
        if (set.hasMultiTask()) {
            //multiWindows
            for (app in set.apps!!) {
                var appBounds: Rect?
                if (isClosingType) {
                    val remoteOpenBreakAnim: RectFSpringAnim? =
                        ConnectAnimManager.getInstance().remoteOpenBreakAnim
                    if (remoteOpenBreakAnim != null && remoteOpenBreakAnim.isRunning) {
                        val currentRect: RectF = remoteOpenBreakAnim.getCurrentRectF()
                        // Float edges are truncated by toInt, e.g. 10.7 becomes 10.
                        appBounds = Rect(
                            currentRect.left.toInt(),
                            currentRect.top.toInt(),
                            currentRect.right.toInt(),
                            currentRect.bottom.toInt()
                        )
                    } else {
                        // Outside the break animation, bounds are cropped to the screen before
                        // they join the union.
                        appBounds = Utilities.cropRectInsideScreenBounds(app.startBounds)
                    }
                } else {
                    appBounds = Utilities.cropRectInsideScreenBounds(app.sourceContainerBounds)
                }
                // Only positive-size bounds join. For example, (0, 0, 1080, 1200) and (0, 1200,
                // 1080, 2400) unite into (0, 0, 1080, 2400). An empty union falls back to the
                // default.
                if (appBounds != null && appBounds.width() > 0 && appBounds.height() > 0) {
                    bounds.union(appBounds)
                }
            }
            if (!bounds.isEmpty()) {
                Log.e(TAG, "getWindowTargetBounds    hasMultiTask    bounds=$bounds")
                return bounds
            } else {
                Log.e(TAG, "getWindowTargetBounds    hasMultiTask    defaultBounds=$defaultBounds")
                return defaultBounds
            }
        } else {
            //singleWindow
            for (app in set.apps!!) {
                var appBounds: Rect?
                if (isClosingType) {
                    val remoteOpenBreakAnim: RectFSpringAnim? =
                        ConnectAnimManager.getInstance().remoteOpenBreakAnim
                    // Single-task bounds are not cropped to the screen, unlike the multi-task
                    // branch.
                    appBounds = if (remoteOpenBreakAnim != null && remoteOpenBreakAnim.isRunning) {
                        val currentRect: RectF = remoteOpenBreakAnim.getCurrentRectF()
                        Rect(
                            currentRect.left.toInt(),
                            currentRect.top.toInt(),
                            currentRect.right.toInt(),
                            currentRect.bottom.toInt()
                        )
                    } else {
                        app.startBounds
                    }
                } else {
                    appBounds = app.sourceContainerBounds
                }
                // The first app with positive width and height wins; if none qualifies, the
                // default full-screen rectangle is returned.
                if (appBounds != null && appBounds.width() > 0 && appBounds.height() > 0) {
                    bounds.set(appBounds)
                    bounds.offsetTo(appBounds.left, appBounds.top)
                    Log.e(TAG, "getWindowTargetBounds    bounds=$bounds")
                    return bounds
                }
            }
            Log.e(TAG, "getWindowTargetBounds    defaultBounds=$defaultBounds")
            return defaultBounds
        }
    }

    /**
     * Like getWindowTargetBounds, but the default is the ROTATION_0 screen rect, and for
     * multi-task sets only the app with the given task id counts. The taskId is ignored for
     * single-task sets.
     */
    fun getWindowTargetBoundsForStartRect(
        set: RemoteAnimationTargetSet?, taskId: Int,
        isClosingType: Boolean
    ): Rect {
        //get global windowAndScreenFactorBounds
        val defaultBounds: Rect = getScreenRect(Surface.ROTATION_0)
        if (set == null) {
            return defaultBounds
        }
        //get windowAndScreenFactorBounds from remote
        val bounds = Rect(0, 0, 0, 0)
        if (set.hasMultiTask()) {
            //multiWindows
            for (app in set.apps!!) {
                // Each app with a matching taskId overwrites bounds, so the last match wins. Its
                // startBounds are used without cropping or the break animation, and a missing id
                // leaves the default.
                if (app.taskId == taskId) {
                    bounds.set(app.startBounds)
                }
            }
            if (!bounds.isEmpty()) {
                Log.e(TAG, "getWindowTargetBounds    hasMultiTask    bounds=$bounds")
                return bounds
            } else {
                Log.e(TAG, "getWindowTargetBounds    hasMultiTask    defaultBounds=$defaultBounds")
                return defaultBounds
            }
        } else {
            //singleWindow
            for (app in set.apps!!) {
                var appBounds: Rect?
                if (isClosingType) {
                    val remoteOpenBreakAnim: RectFSpringAnim? =
                        ConnectAnimManager.getInstance().remoteOpenBreakAnim
                    appBounds = if (remoteOpenBreakAnim != null && remoteOpenBreakAnim.isRunning) {
                        val currentRect: RectF = remoteOpenBreakAnim.getCurrentRectF()
                        Rect(
                            currentRect.left.toInt(),
                            currentRect.top.toInt(),
                            currentRect.right.toInt(),
                            currentRect.bottom.toInt()
                        )
                    } else {
                        app.startBounds
                    }
                } else {
                    appBounds = app.sourceContainerBounds
                }
                if (appBounds != null && appBounds.width() > 0 && appBounds.height() > 0) {
                    bounds.set(appBounds)
                    bounds.offsetTo(appBounds.left, appBounds.top)
                    Log.e(TAG, "getWindowTargetBounds    bounds=$bounds")
                    return bounds
                }
            }
            Log.e(TAG, "getWindowTargetBounds    defaultBounds=$defaultBounds")
            return defaultBounds
        }
    }

    /**
     * The launcher's root view rectangle, which must be non-null when a launcher exists; without a
     * launcher, the device width and height at the origin.
     */
    fun getHomeStackBound(): Rect {
        val launcher = Application.getLauncher()
        return if (launcher != null) launcher.rootViewRect!!
            else Rect(0, 0, DeviceConfigs.getDeviceWidth(),DeviceConfigs.getDeviceHeight())
    }

    /**
     * A Sosc launch position ends with radius 22; any other position ends with the system window
     * corner radius.
     */
    private fun getEndRadius(launchPosition: Int): Float {
        val radius: Float = WindowCornerRadiusUtil.getCornerRadius().toFloat()
        if (TaskViewUtils.isSoscLaunchPosition(launchPosition)) {
            return 22f
        }
        return radius
    }

    /**
     * Uniform radius unless a fold device animates a multi-window set. In that case two corners
     * use 4.1% of the radius, e.g. 20 gives 0.82. The fold large-screen mode puts the small value
     * in the second and third arguments, and other modes put it in the third and fourth.
     */
    private fun getOpeningWindowAnimStartRadii(
        startRadius: Float,
        openingTargets: RemoteAnimationTargetSet
    ): CornerRadii {
        if (isNonFoldOrNotSplitScreen(openingTargets)) {
                return CornerRadii(startRadius)
            } else {
                val splitRadius = startRadius * 0.041f
                return when {
                    isFoldLargeScreenMode() -> {
                        CornerRadii(
                            startRadius, splitRadius, splitRadius, startRadius
                        )
                    }

                    else -> {
                        CornerRadii(
                            startRadius, startRadius, splitRadius, splitRadius
                        )
                    }
                }
            }
    }

    /**
     * For Sosc positions, full-screen radii apply when the end rectangle equals the Sosc root
     * bounds, and Sosc split radii otherwise. For other positions, full-screen radii apply unless
     * a fold device animates a multi-window set; that case uses left-right split radii in fold
     * large-screen mode and top-bottom split radii otherwise.
     */
    private fun getOpeningWindowAnimEndRadii(
        launchPosition: Int, openingTargets: RemoteAnimationTargetSet,
        openingEndRectF: RectF
    ): CornerRadii {
        if (TaskViewUtils.isSoscLaunchPosition(launchPosition)) {
            return if (openingEndRectF == RectF(
                    GestureSoscController.getInstance().rootBounds
                )
            ) {
                CornerRadii(CornerRadiiMode.RADII_FULLSCREEN)
            } else CornerRadii(CornerRadiiMode.RADII_SOSC_LAUNCH_SPLIT)
        } else {
            return if (isNonFoldOrNotSplitScreen(openingTargets)) {
                    CornerRadii(CornerRadiiMode.RADII_FULLSCREEN)
            } else {
                return when {
                            isFoldLargeScreenMode() -> {
                                CornerRadii(CornerRadiiMode.RADII_FULLSCREEN_SPLIT_LEFT_RIGHT)
                            }
                            else -> {
                                CornerRadii(CornerRadiiMode.RADII_DEFAULT_FULLSCREEN_SPLIT_TOP_BOTTOM)
                            }
                        }
            }
        }
    }

    /**
     * True unless the device is a fold and the set is multi-window.
     */
    private fun isNonFoldOrNotSplitScreen(openingTargets: RemoteAnimationTargetSet): Boolean {
        return !DeviceTypeUtils.isFoldDevice() || !openingTargets.isMultiWindow()
    }

    /**
     * Asks DeviceConfigs about large-screen mode with the current launcher, which may be null.
     */
    private fun isFoldLargeScreenMode(): Boolean {
        return DeviceConfigs.isInFoldDeviceLargeScreenMode(Application.getLauncher())
    }

    /**
     * Thin pass-through to QuickstepAppTransitionFeedModeHelper.
     */
    private fun isModeFromNewHome(
        context: Context?,
        remoteAnimationTargetCompats: Array<RemoteAnimationTargetCompat>?,
        mode: Int
    ): Boolean {
        return QuickstepAppTransitionFeedModeHelper.isModeFromNewHome(
            context,
            remoteAnimationTargetCompats, mode
        )
    }

    /**
     * False without a launcher; otherwise true when the new home view exists.
     */
    private fun isNewHomeViewAdded()
    : Boolean {
        val launcher = Application.getLauncher() ?: return false
        return launcher.getNewHomeView() != null
    }

    /**
     * Requires a launcher, an attached feed overlay and a slide-up gesture with its content
     * centred.
     */
    private fun isNewHomeOverlayAttachedAndEnable()
    : Boolean {
        val launcher = Application.getLauncher()
        return (launcher != null && launcher.getFeedOverlayController().isOverlayAttached()
                && launcher.getLauncherGestureController().isSlideUpContentCenter())
    }

    /**
     * Early exits return null, so the close falls back to the default disappear rect: an app that
     * should exit to the screen centre, the minus screen showing, half split or split mode, a
     * no-word model switch, or Sosc icon layout. Otherwise a matching widget view is preferred
     * over the shortcut icon.
     */
    private fun findClosingAnimTarget(launcher: BaseLauncher, closingTarget: RemoteAnimationTargetCompat?): LaunchAppAndBackHomeAnimTarget? {
        if (RecentsWindowController.shouldAppExitToScreenCenter(launcher.stateManager)) {
            return null
        }
        if (isCloseFromGoogleAssistant(launcher)) {
            return null
        }
        if (SoscSplitScreenController.getInstance().isHalfSplitMode
            || SoscSplitScreenController.getInstance().isSplitMode
        ) {
            return null
        }
        if (NoWordSettingHelper.switchingNoWordModel) {
            return null
        }
        if (isIconLayoutFromSoscChange(launcher)) {
            return null
        }
        val launchAppAndBackHomeAnimTarget: LaunchAppAndBackHomeAnimTarget? =
            findClosingWidgetView(launcher, closingTarget)
        return launchAppAndBackHomeAnimTarget ?: getClosingShortcutIcon(launcher, closingTarget)
    }

    /**
     * Returns null in multi-window mode, in simple open/close mode, or for a null target.
     * Otherwise it finds the task by id, retrying once if the first lookup fails, and asks
     * CloseShortcutIconUtils for the icon of the task's component and user.
     */
    private fun getClosingShortcutIcon(
        launcher: BaseLauncher,
        target: RemoteAnimationTargetCompat?
    ): LaunchAppAndBackHomeAnimTarget? {
        Log.i(TAG, "getClosingWindowAnimParams getClosingShortcutIcon target= $target")
        if (DeviceConfigs.isInMultiWindowMode() || DeviceLevelUtils.isUseSimpleOpenCloseAnim() || target == null) {
            Log.i(TAG, "getClosingWindowAnimParams getClosingShortcutIcon data invalid return null ")
            return null
        }

        var systemTask = getTask(launcher, target)
        Log.i(
            TAG,
            "getClosingWindowAnimParams getClosingShortcutIcon task before=  " + if (systemTask != null) systemTask
                .toString() else null
        )
        if (systemTask == null) {
            //task not ready have retry
            systemTask = getTask(launcher, target)
        }
        Log.i(
            TAG,
            "getClosingWindowAnimParams getClosingShortcutIcon task after=  " + if (systemTask != null) systemTask
                .toString() else null
        )
        if (systemTask != null) {
            val cn = systemTask.key.component
            val userId = systemTask.key.userId
            val currentUserId = LauncherUtils.getCurrentUserId()
            Log.d(
                TAG, "getClosingShortcutIcon:CloseShortcutIconUtils.getCloseShortcutIcon " +
                        " cn=" + cn +
                        " userId=" + userId +
                        " currentUserId=" + currentUserId
            )
            // A user other than the current one is accepted only when isXSpaceUserId says so; any
            // other foreign user yields null without a lookup.
            var appUserId: Int? = userId
            if (currentUserId != userId && !LauncherUtils.isXSpaceUserId(userId)) {
                appUserId = null
            }
            return appUserId?.let {
                CloseShortcutIconUtils.getCloseShortcutIcon(
                    cn,
                    it,
                    launcher
                )
            }
        }
        Log.d(TAG, "getClosingShortcutIcon:null")
        return null
    }

    /**
     * User id of the target's recent task, retried once. It returns 0 for a null target or when no
     * task is found, so callers cannot tell the primary user from a failed lookup.
     */
    fun getUserIdFromRemoteTarget(launcher: BaseLauncher,
                                  target: RemoteAnimationTargetCompat?
    ): Int {
        Log.i(TAG, "getUserIdFromRemoteTarget target= $target")
        if (target == null) {
            Log.i(TAG, "getUserIdFromRemoteTarget data invalid return 0 ")
            return 0
        }
        var systemTask: Task? = getTask(launcher, target)
        Log.i(
            TAG,
            "getUserIdFromRemoteTarget task before=  " + if (systemTask != null) systemTask.toString() else null
        )
        if (systemTask == null) {
            //task not ready have retry
            systemTask = getTask(launcher, target)
        }
        Log.i(
            TAG,
            "getUserIdFromRemoteTarget task after=  " + if (systemTask != null) systemTask.toString() else null
        )
        if (systemTask != null) {
            val cn = systemTask.key.component
            val userId = systemTask.key.userId

            Log.d(
                TAG, "getUserIdFromRemoteTarget " +
                        " cn=" + cn +
                        "   userId=" + userId
            )
            return userId
        }
        Log.d(TAG, "getUserIdFromRemoteTarget:0")
        return 0
    }


    /**
     * Queries recent tasks for the target's task id and returns the first entry whose key id
     * matches, or null.
     */
    private fun getTask(context: Context, target: RemoteAnimationTargetCompat?): Task? {
        if (target == null) return null
        val tasks = QuickstepAppTransitionManagerImpl.getRecentTasks(
            context,
            target.taskId
        )
        for (task in tasks) {
            if (task.key.id == target.taskId) {
                return task
            }
        }
        return null
    }

    /**
     * Reports whether the launcher is currently Sosc-ing; a null launcher gives false.
     */
    private fun isIconLayoutFromSoscChange(launcher: BaseLauncher?): Boolean {
        if (launcher == null) {
            Log.e(TAG, "isIconLayoutFromSoscChange: launcher is null, return false")
            return false
        }
        val isIconLayout = launcher.isInSoscing()
        Log.d(TAG, "isIconLayoutFromSoscChange: isIconLayout = $isIconLayout")
        return isIconLayout
    }

    /**
     * Finds the widget view that started the closing app. The package name of a recent task with
     * the same id replaces the target's, with the last match winning. Returns null for an empty
     * package, in multi-window mode, or without widget info. A view is returned only when the
     * workspace shows the widget's screen, the package matches, and simple open/close mode is off.
     */
    private fun findClosingWidgetView(
        launcher: BaseLauncher,
        target: RemoteAnimationTargetCompat?
    ): LaunchAppAndBackHomeAnimTarget? {
        Log.i(TAG, "getClosingWindowAnimParams target =$target")
        if (target == null) return null
        var targetPackageName = target.packageName
        val tasks = QuickstepAppTransitionManagerImpl.getRecentTasks(
            launcher,
            target.taskId
        )
        for (task in tasks) {
            val key = task.key
            if (key.id == target.taskId) {
                targetPackageName = key.component.packageName
            }
        }
        if (TextUtils.isEmpty(targetPackageName)) {
            Log.i(TAG,
                "getClosingWindowAnimParams findClosingWidgetView targetPackageName =$targetPackageName"
            )
            return null
        }
        if(DeviceConfigs.isInMultiWindowMode()){
            Log.i(TAG,
                "getClosingWindowAnimParams findClosingWidgetView isInMultiWindowMode =" + DeviceConfigs.isInMultiWindowMode()
            )
            return null
        }
        val widgetViewInfo: WidgetTypeIconAnimHelper.LaunchAppWidgetViewInfo? =
            launcher.widgetTypeIconAnimHelper.widgetViewInfo
                ?: return null
        val workspace = launcher.getWorkspace()
        var widgetView: LaunchAppAndBackHomeAnimTarget? = null
        if (workspace.currentScreenId == widgetViewInfo!!.screenId && widgetViewInfo.isMatchClosingAppPackage(
                targetPackageName
            )
            && !DeviceLevelUtils.isUseSimpleOpenCloseAnim()
        ) {
            widgetView = widgetViewInfo.startActivityWidgetView
        } else {
            Log.i(TAG,
                "getClosingWindowAnimParams findClosingWidgetView return null"
            )
        }
        return widgetView
    }

    /**
     * Returns the target's original location when it can be read, and the default disappear rect
     * otherwise. For that fallback, orientation is 0 unless this is single-side back. Then it is 1
     * when the window sits at or beyond the top-left corner, e.g. (0, 0, 540, 2400), and 2 for any
     * other position, e.g. (540, 0, 1080, 2400).
     */
    private fun getIconRect(launchAppAndBackHomeAnimTarget: LaunchAppAndBackHomeAnimTarget?, isSingleSideBack: Boolean, screenRect: Rect): Rect {
        var orientation = 0
        if (isSingleSideBack) {
            orientation = if (screenRect.left <= 0 && screenRect.top <= 0) {
                1
            } else {
                2
            }
        }
        if (launchAppAndBackHomeAnimTarget != null) {
            try {
                // A throwing read is logged and falls through to the default rect instead of
                // failing the close.
                return launchAppAndBackHomeAnimTarget.animTargetOriginalLocation
            } catch (e: Exception) {
                Log.d(TAG, "can't get icon location", e)
            }
        }
        return DeviceConfig.getClosingAppDefaultDisappearRect(2, orientation)
    }

    /**
     * Delegates to AppHandleGestureManager's gallery-picker check on the running task.
     */
    private fun isIgnoreBlurAndShortcutElementForOpening(task: ActivityManager.RunningTaskInfo): Boolean {
        return AppHandleGestureManager.instance.isGalleryPicker(task)
    }

    /**
     * False without a launcher; otherwise whether the launcher reports its minus screen showing.
     */
    private fun isCloseFromGoogleAssistant(launcher: BaseLauncher?): Boolean {
        if (launcher == null) return false
        return launcher.isGoogleMinusScreenShowing()
    }
}
