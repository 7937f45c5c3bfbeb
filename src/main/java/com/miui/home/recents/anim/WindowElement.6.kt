package com.miui.home.recents.anim

import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Rect
import android.os.Trace
import android.util.Log
import android.view.SurfaceControl
import android.view.View
import android.window.RemoteTransition
import com.android.systemui.shared.recents.system.ActivityOptionsCompat
import com.android.systemui.shared.recents.system.RemoteAnimationAdapterCompat
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat
import com.android.systemui.shared.recents.system.SurfaceControlUtils
import com.android.systemui.shared.recents.system.WindowTransitionCompat
import com.android.systemui.shared.system.RemoteTransitionCompat
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.common.utils.newThrowableIfDebug
import com.miui.home.launcher.AppIcon
import com.miui.home.launcher.Application
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.ShortcutIcon
import com.miui.home.launcher.anim.StatusBarIconTypeAnimHelper
import com.miui.home.recents.FastLaunchData
import com.miui.home.recents.FloatingIconInterface
import com.miui.home.recents.TaskViewUtils
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.anim.windowanim.WindowAnimContextImpl
import com.miui.home.recents.anim.windowanim.WindowAnimImplementorDispatcher
import com.miui.home.recents.anim.windowanim.WindowAnimListener
import com.miui.home.recents.util.ClipAnimationHelper
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.util.RectFSpringAnim.AnimType
import com.miui.home.recents.views.FloatingIconView2
import com.miui.home.recents.views.TaskView

open class WindowElement<T> : Element<T> {

    val windowAnimContext = WindowAnimContextImpl()

    private val mTAG = javaClass.simpleName

    private val windowAnimImplementorDispatcher =
        WindowAnimImplementorDispatcher(this)
    var windowTransitionCompat: WindowTransitionCompat? = null

    private var clipAnimationHelper: ClipAnimationHelper? = null
    private var mUserAnimListener: WindowAnimListener<T>? = null

    private var launcherTargetView: View? = null

    private var clickedView: View? = null
    private var iconLoc: Rect? = null
    private var launchPosition = 0

    private var mDisableStateManagerListener = false

    private var mFloatingIconLayerLeash: SurfaceControl? = null


    private var notifyPackage: String? = null

    private var offsetHelper: WindowElementOffsetHelper? = null

    private var bindLeashFinishedListener: OnBindLeashFinishedListener? = null

    @Volatile
    private var mIsLeashBindFinished = false

    interface OnBindLeashFinishedListener {
        fun onLeashReady()
    }

    override fun setTo(target: T) {
        val params = target as RectFParams
        updateCurrentDisplayRotation(params)
        MiuiHomeLog.debug(
            mTAG,
            "$this setTo params.ignoreIcon = ${params.ignoreIcon} floatingIcon.isInit() = ${windowAnimContext.floatingIcons.firstOrNull()?.isInit()}  needFinish=${params.needFinishOnAnimEnd}",
            newThrowableIfDebug()
        )
        windowAnimContext.currentRectFParams = params
        windowAnimContext.setCurrentRectFParamsInThread(params)
        windowAnimImplementorDispatcher.setTo(target, windowAnimContext)
    }

    private fun updateCurrentDisplayRotation(params: RectFParams) {
        Application.getLauncher()?.let {
            params.currentDisplayRotation = it.currentDisplayRotation
        }
    }

    fun resetFloatingIcon(){
        resetFloatingIcon(currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_HOME, windowAnimContext.floatingIcons)
    }

    fun resetFloatingIcon(result:Boolean, icons:  Array<FloatingIconInterface>){
        // Posted to the main thread because showing the icon and recycling floating icons touch
        // views; the caller may be on an animation thread.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            icons.firstOrNull()?.run {
                if (isInit() && launcherTargetView is LaunchAppAndBackHomeAnimTarget) {
                    (launcherTargetView as LaunchAppAndBackHomeAnimTarget).showIcon()
                }
            }
            // Every icon is recycled with the same result flag, true only when the finished
            // animation was a close-to-home.
            for (floatingIcon in icons) {
                floatingIcon.recycle(result)
            }
            // Only clear the shared array if it still holds these icons; a newer set assigned
            // while this task was queued on the main thread must survive.
            if (windowAnimContext.floatingIcons.contentEquals(icons)) {
                windowAnimContext.floatingIcons = arrayOf()
            }
        }
    }

    open fun makeRemoteAnimationForActivityOptions(
        launcherTargetView: View?,
        windowTransition: RemoteTransition?,
        fastLaunchData: FastLaunchData?,
        launchingFromRecents: Boolean,
        remoteAnimationAdapterCompat: RemoteAnimationAdapterCompat
    ): ActivityOptions {
        // An explicit transition wins; otherwise the shared open transition is used, which may be
        // null.
        val transition = (windowTransition
            ?: windowTransitionCompat?.openRemoteTransition)
        return ActivityOptionsCompat.makeRemoteAnimation(
            remoteAnimationAdapterCompat,
            RemoteTransitionCompat(transition)
        )!!
    }

    fun getActivityOptions(
        launcherTargetView: View?,
        windowTransition: RemoteTransition? = null,
        fastLaunchData: FastLaunchData? = null
    ): ActivityOptions {
        // Targets are not known yet, so the check relies only on the view and launcher state.
        val launchingFromRecents = isLaunchingFromRecents(launcherTargetView, null)
        // Open block and the stored view, clicked view and icon rect are set before the options
        // are built, since the remote animation reads them later.
        Application.getInstance().startOpenBlock()
        launchPosition = TaskViewUtils.getPreSoscLaunchPosition(launcherTargetView)
        this.launcherTargetView = launcherTargetView
        this.clickedView = launcherTargetView
        this.iconLoc = getIconRect(launcherTargetView)

        // Launches from recents use a fixed 350 ms regardless of device level.
        val duration = if ( launchingFromRecents ){
            350L
        } else {
            if (DeviceLevelUtils.isLowLevelOrLiteDevice()) {
                ANIM_REMOTE_ANIMATION_DURATION_LOW_END_DEVICE
            } else {
                ANIM_REMOTE_ANIMATION_DURATION
            }
        }
        // With bar follow the status bar moves with no delay; otherwise it starts before the
        // window anim ends, e.g. 600 - 120 - 96 = 384 ms on regular devices, 230 - 216 = 14 ms on
        // low-end ones.
        val statusBarTransitionDelay =  if (DeviceConfigs.isSupportBarFollow()) 0L else duration - 120 - 96
        return this.makeRemoteAnimationForActivityOptions(
            launcherTargetView,
            windowTransition,
            fastLaunchData,
            launchingFromRecents,
            RemoteAnimationAdapterCompat(
                null,
                duration, statusBarTransitionDelay
            )
        )
    }



    private fun getPairRemoteTransition(isPair: Boolean): RemoteTransition? {
        return windowTransitionCompat?.getPairRemoteTransition(isPair)
    }

    fun isLaunchingFromRecents(
        v: View?,
        targets: kotlin.Array<RemoteAnimationTargetCompat>?
    ): Boolean {
        // Without a launcher no launch counts as from recents.
        Application.getLauncher()?.also {
            return v is TaskView && it.stateManager.state == LauncherState.OVERVIEW &&
                    TaskViewUtils.findTaskViewToLaunch(it, v, targets) != null
        }
        return false
    }



    companion object {
        private const val ANIM_REMOTE_ANIMATION_DURATION_LOW_END_DEVICE: Long = 230

        private const val ANIM_REMOTE_ANIMATION_DURATION: Long = 600

    }

    fun checkTypeValid(params: RectFParams): Boolean {
        // An app-to-app animation that keeps running past its end must not be replaced by a
        // drag-close request; such params are dropped.
        if (windowAnimContext.currentRectFParamsInThread?.animType == AnimType.APP_TO_APP &&
            windowAnimContext.currentRectFParamsInThread?.needFinishOnAnimEnd == false &&
            params.animType == AnimType.CLOSE_TO_DRAG
        ) {
            Log.i(mTAG, "Illegal Anim Params,Abort.")
            return false
        }
        return true
    }

    fun animClear(params: RectFParams) {
        val launcher = Application.getLauncher() ?: return
        initTargetView(launcher, params)
        if (params.clearLastListener) {
            mUserAnimListener = null
        }
        // An animation that does not finish on end stops state manager callbacks for this element.
        if (!params.needFinishOnAnimEnd) {
            mDisableStateManagerListener = true
        }

        // Reset first so anim types without a helper leave none from the previous animation.
        offsetHelper = null
        when (params.animType) {
            AnimType.CLOSE_TO_RECENTS -> {
                notifyPackage = null
                offsetHelper =
                    CloseToRecentWindowElementOffsetHelper.createWindowElementHelper(
                        launcher.taskStackView,
                        params.currentTaskIndex
                    )
            }
            AnimType.CLOSE_TO_HOME -> {
                notifyPackage = null
                offsetHelper = WindowElementOffsetHelper(
                    params.targetView,
                    launcher.shortcutMenuLayer
                )
            }
            AnimType.CLOSE_TO_ELEMENT ->
                offsetHelper =
                    WindowElementOffsetHelper(StatusBarIconTypeAnimHelper.mRect)

            AnimType.APP_TO_APP ->
                notifyPackage = null
            else ->{}

        }
        // A listener in the params replaces the stored one; with none, the previous listener stays
        // unless clearLastListener is set.
        params.animListener?.let {
            mUserAnimListener = it as WindowAnimListener<T>
        }
    }

    fun updateCurrentRectFParams(params: RectFParams) {
        windowAnimContext.currentRectFParams = params
    }

    fun updateCurrentRectInThread(params: RectFParams) {
        // Drag updates arrive continuously, so they get no trace section or jank tracking.
        if (params.animType != AnimType.CLOSE_TO_DRAG) {
            Trace.beginAsyncSection("MHWAnimation# ${params.animType.name}", 0)
            interactionJank(params, true)
        }
        windowAnimContext.setCurrentRectFParamsInThread(params)
    }

    fun changeLayers(params: RectFParams) {
        val stateManager = StateManager.getInstance()
        if (stateManager.readyToChangeLayer && isOpenFromIconOrElement(params.animType)) {
            stateManager.changeWindowElementLayers()
        }
    }

    override fun animTo(target: T) {
        val params = target as RectFParams
        Log.d(mTAG, "animTo, params=$params, isRunning()=${isRunning()}", newThrowableIfDebug())

        updateCurrentDisplayRotation(params)
        if (!checkTypeValid(params)) {
            return
        }

        initShortcutData(params)

        // Layers change before animClear so the layer order is settled before target views and
        // floating icons are rebuilt.
        changeLayers(params)
        animClear(params)
        val pendingIconViewWeakRef = StateManager.getInstance().pendingIconViewWeakRef
        // The pending icon reference is dropped once this element is animating toward that same
        // icon.
        if (pendingIconViewWeakRef != null && isSameElement(pendingIconViewWeakRef)) {
            StateManager.getInstance().pendingIconViewWeakRef = null
        }
        updateCurrentRectFParams(params)
        params.targetApps?.let {
            windowAnimContext.setRemoteAnimationTargetSet(it)
        }

        // A running animation keeps the helper it started with; a new helper is taken only while
        // idle.
        if (!windowAnimImplementorDispatcher.isRunning() && params.clipAnimationHelper != null) {
            clipAnimationHelper = params.clipAnimationHelper
        }
        // The icon layer leash is bound before dispatch so implementors see it when the animation
        // starts.
        bindIconLayerLeashIfNeeded()
        windowAnimImplementorDispatcher.animTo(target, windowAnimContext)
    }

    fun initTargetView(launcher: BaseLauncher, params: RectFParams) {
        // Quick-switch returns home via a view, so the target view's surface is captured once and
        // kept while non-null.
        if (params.animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME && params.isQuickSwitchMode ){
            if(mFloatingIconLayerLeash == null){
                mFloatingIconLayerLeash = SurfaceControlUtils.getSurfaceControlCompat(params.targetView)?.mSurfaceControl
            }
        }
        launcherTargetView = params.targetView
        updateFloatingIconView(launcher, params)
    }

    fun updateFloatingIconView(launcher: BaseLauncher, params: RectFParams) {
        Log.d(mTAG, "updateFloatingIconView, animType=${params.animType}")
        resetIsDrawIconIfNeed(params)
        // Drag keeps the current floating icons untouched.
        if (params.animType == RectFSpringAnim.AnimType.CLOSE_TO_DRAG) {
            return
        }
        val oldTargetView = windowAnimContext.floatingIcons.firstOrNull()?.animTarget
        Log.d(mTAG, "updateFloatingIconView, oldTargetView=$oldTargetView, params.targetView=${params.targetView}")
        // Same target means the existing floating icons can be reused without reinit.
        if (oldTargetView == params.targetView) {
            Log.d(mTAG, "updateFloatingIconView, targetView is same")
            return
        }
        // An app icon pointing at the same component counts as the same target
        if (oldTargetView is AppIcon && (params.targetView as? ShortcutIcon)?.shortcutInfo?.componentInfo == (oldTargetView as? ShortcutIcon)?.shortcutInfo?.componentInfo){
            Log.d(mTAG, "updateFloatingIconView, ALL_APPS and targetView is same")
            return
        }

        if (params.targetView == null) {
            handleFloatingIconViewWhenNewTargetViewNull(params, oldTargetView)
            Log.d(mTAG, "updateFloatingIconView, handleFloatingIconViewWhenNewTargetViewNull handled")
            return
        }

        // Non-home targets hide the icons first so they vanish before reset runs on the main
        // thread.
        if (params.targetView !is LaunchAppAndBackHomeAnimTarget) {
            windowAnimContext.floatingIcons.forEach { it.hideFloatingIcon() }
            handleFloatingIconViewWhenNotHomeAnimTarget(params)
            Log.d(mTAG, "updateFloatingIconView, handleFloatingIconViewClass handled")
            return
        }
        replaceFloatingIconViewContent(oldTargetView, launcher, params)
    }

    open fun handleFloatingIconViewWhenNewTargetViewNull(params: RectFParams, oldTargetView: LaunchAppAndBackHomeAnimTarget?) {
        Log.d(mTAG, "handleFloatingIconViewWhenNewTargetViewNull, reset")
        resetFloatingIcon()
    }

    open fun handleFloatingIconViewWhenNotHomeAnimTarget(params: RectFParams) {
        Log.d(mTAG, "handleFloatingIconViewWhenNotHomeAnimTarget, reset")
        resetFloatingIcon()
    }

    fun replaceFloatingIconViewContent(oldTargetView: LaunchAppAndBackHomeAnimTarget?,launcher: BaseLauncher,params: RectFParams) {
        if (oldTargetView != null) {
            Log.d(mTAG, "replaceFloatingIconViewContent, reset oldTargetView")
            resetFloatingIcon()
            // Reset is posted, so the icons are still present here; only FloatingIconView2 entries
            // keep the array from being cleared now.
            val oldFloatingIcons = windowAnimContext.floatingIcons
            val iconViewInterfaces = ArrayList<FloatingIconInterface>()
            oldFloatingIcons.forEach {
                if (it is FloatingIconView2){
                    iconViewInterfaces.add(it)
                }
            }
            if (iconViewInterfaces.isEmpty()){
                windowAnimContext.floatingIcons = arrayOf()
            }
        }
        //QuickSwitch force use view instead of layer
        if (params.animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME && params.isQuickSwitchMode  ){
            Log.d(mTAG, "replaceFloatingIconViewContent, using view instead of layer for quick switch")
            windowAnimContext.floatingIcons = arrayOf(FloatingIconView2(Application.getInstance()))
        }
        Log.d(mTAG, "replaceFloatingIconViewContent, init floatingIconView if needed floatingIcon = " + windowAnimContext.floatingIcons + " params = " + params + " isInit ")
        initFloatingIconIfNeeded(launcher, params)
    }

    fun isUpdate(params: RectFParams): Boolean{
        // Icons are updated only when not ignored and the target supports launch and back-home
        // animation.
        return !params.ignoreIcon && params.targetView != null && params.targetView is LaunchAppAndBackHomeAnimTarget
    }

    fun setBindLeashFinishedListener(listener: OnBindLeashFinishedListener?) {
        synchronized(this) {
            // Checked and assigned under the same lock so a listener registered just as binding
            // finishes is either called now or stored, never lost.
            if (mIsLeashBindFinished) {
                // Binding already finished, so the listener fires at once and is not kept.
                listener?.onLeashReady()
            } else {
                bindLeashFinishedListener = listener
            }
        }
    }

    fun earlyInitFloatingIconLayer(intent: Intent?, icon: View) {
        // Preload only when no floating icon exists; with an empty array the shade color line sets
        // nothing.
        if (windowAnimContext.floatingIcons.isEmpty() && icon is LaunchAppAndBackHomeAnimTarget) {
            windowAnimContext.floatingIcons.firstOrNull()?.shadeColor = FastLaunchUtils.getFloatingShaderColor(intent?.component?.packageName, -1)
            StateManager.getInstance().preLoadFloatIconLayers(icon)
        }
    }

    fun updateAnimTypeForNavStub(animType: AnimType?) {
        Application.getInstance()
            ?.recentsImpl
            ?.navStubView
            ?.setWindowAnimType(animType)
    }

}
