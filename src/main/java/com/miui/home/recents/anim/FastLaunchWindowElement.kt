/*
 * Drives a window animation element that can open an app through a fast-launch path, and falls
 * back to the inherited behaviour whenever the current FastLaunchData is absent or not open.
 * requestRemoteTransition starts the activity with options that carry a HyperRemoteTransition.
 * When the system reports the start through startActivityFinished, checkDataValid decides between
 * closing fast launch and calling startFastLaunch. startFastLaunch builds quick-opening params and
 * hands them to StateManager on the main thread. Most overrides branch on useFastLaunch(), so
 * mFastLaunchData decides which implementation runs, and the main-thread executor orders the
 * transition callbacks against the animation state.
 */
package com.miui.home.recents.anim

import android.app.ActivityManager
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import android.view.SurfaceControl
import android.view.View
import android.view.WindowManager
import android.window.ActivityStartInfo
import android.window.IHyperRemoteTransitionFinishedCallback
import android.window.RemoteTransition
import com.android.systemui.shared.recents.system.ActivityOptionsCompat
import com.android.systemui.shared.recents.system.RemoteAnimationAdapterCompat
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat
import com.android.systemui.shared.recents.system.SurfaceControlCompat
import com.android.systemui.shared.recents.system.SurfaceControlUtils
import com.android.systemui.shared.recents.utilities.WindowTransitionCallbackHelper
import com.android.systemui.shared.system.RemoteTransitionCompat
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.launcher.common.BackgroundThread
import com.miui.home.common.sfanim.SfAnimCapability
import com.miui.home.common.utils.newThrowableIfDebug
import com.miui.home.launcher.Application
import com.miui.home.launcher.BaseLauncher
import com.miui.home.model.api.ItemInfo
import com.miui.home.recents.FastLaunchData
import com.miui.home.recents.FloatingIconInterface
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.anim.windowanim.WindowAnimListener
import com.miui.home.recents.event.GestureAppAbortEventInfo
import com.miui.home.recents.event.RecentTransitionInfo
import com.miui.home.recents.event.RemoteShellAbortEvent
import com.miui.home.recents.util.ClipAnimationHelper
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.util.RotationHelper
import com.miui.launcher.utils.BoostHelper
import com.miui.launcher.utils.ReflectUtils
import java.lang.ref.WeakReference

class FastLaunchWindowElement<T>(listener: WindowAnimListener<T>) : WindowElement<T>(listener) {

    /**
     * The instance's hex hash code is appended in init, so log lines from different elements can
     * be told apart.
     */
    internal var TAG = "FastLaunchWindowElement"

    private var mHasRemoteOpeningCallback = false
    /**
     * Holds -1 until a valid fast launch records the transition sync id in startActivityFinished,
     * and resetWindowElement sets it back to -1; only this class can write it.
     */
    var mCurRemoteSyncId = -1
        private set

    /**
     * startFastLaunch sets this back to true; while it is true and the first floating icon is
     * initialised, the floating-icon handlers below stop drawing the icons instead of deferring to
     * the parent.
     */
    var mUseSurfaceShade = true


    init {
        TAG += Integer.toHexString(hashCode())
    }

    /**
     * Prefers the clip helper's bounds when there is a valid surface and those bounds have
     * non-zero width, then the fast-launch bounds, then a full-device rect. For example, a helper
     * width of 0 on a 1080x2400 device with no data gives Rect(0, 0, 1080, 2400).
     */
    override fun getSourceStackBounds(): Rect {
        if (hasValidSurface()) {
            if ((clipAnimationHelper?.getSourceStackBounds()?.width() ?: 0) != 0) {
                return clipAnimationHelper?.getSourceStackBounds()!!
            }
        }
        return mFastLaunchData?.bounds ?: Rect(0, 0, DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight())
    }

    override fun openingWindowTransitionStart(
        targets: Array<RemoteAnimationTargetCompat>,
        helper: WindowTransitionCallbackHelper,
        info: ActivityManager.RunningTaskInfo?,
        compats: Array<RemoteAnimationTargetCompat>?
    ) {
        Log.i(TAG,"openingWindowTransitionStart fastWindowElement")
        // The work runs on the main thread, so a cancel that lands before it runs is caught by the
        // mCanceled check, which finishes the transition with false.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            if (mCanceled) {
                Log.d(TAG, "onOpeningWindowTransitionStart end,already canceled.")
                finishTransition(false)
                return@execute
            }

            val set = refreshTransitionCallbackHelper(targets,helper,compats)
            set.appTaskInfo = info

            windowAnimContext.remoteAnimationTargetSet = set

            //判断是否转入fast
            if(useFastLaunch()){
                if (clipAnimationHelper == null) {
                    clipAnimationHelper = ClipAnimationHelper()
                }
                clipAnimationHelper!!.updateSourceStack(set.firstTarget)
                clipAnimationHelper!!.updateSourceStackBounds(set)
                clipAnimationHelper!!.updateHomeStack(WindowAnimParamsProvider.getHomeStackBound())
                clipAnimationHelper!!.prepareAnimation(true)
                clipAnimationHelper!!.updateTargetRect(WindowAnimParamsProvider.getWindowTargetBounds(set, false))
                windowAnimImplementorDispatcher.appSurfaceAppeared(false)
                windowAnimContext.isAppAppeared = true

            }else{
                startRemoteAnimation(targets,set)
            }
            // This is not reached when the transition was already cancelled; resetWindowElement
            // clears it.
            mHasRemoteOpeningCallback = true
        }
    }


    override val isRunning: Boolean get() {
        if (!this.useFastLaunch()) {
            return super.isRunning
        }
        return windowAnimImplementorDispatcher.isRunning()
    }

    /**
     * True only while fast launch is active, the dispatcher is running and the last animation type
     * is one of the two opening types.
     */
    override fun isFastOpeningAnimRunning(): Boolean {
        Log.i(TAG, "isFastOpeningAnimRunning mAnim.isRunning=" + windowAnimImplementorDispatcher.isRunning() + ", mAnim.lastAminType=" + currentAnimType);
        return useFastLaunch() && windowAnimImplementorDispatcher.isRunning() &&
                (currentAnimType == RectFSpringAnim.AnimType.OPEN_FROM_HOME
                        || currentAnimType == RectFSpringAnim.AnimType.OPEN_FROM_RECENTS)
    }
    /**
     * In fast mode, reuse requires both a running dispatcher and an initialised recents
     * transition.
     */
    override val isReusefulAnimRunning: Boolean get() {
        if (!useFastLaunch()) {
            return super.isReusefulAnimRunning;
        }
        MiuiHomeLog.debug(TAG, "$this isReusefulAnimRunning hasRecentInit = ${hasRecentInit()} isRunning() = ${isRunning}")
        return isRunning && hasRecentInit();
    }

    /**
     * The user id comes from the tag only when it is an ItemInfo and is -1 otherwise. If there is
     * no launcher, nothing is started.
     */
    override fun requestRemoteTransition(intent: Intent, tag: Any?, view: View?) {
        Log.i(
            TAG,
            "requestRemoteTransition package=" + intent.component?.packageName
        );
        val launcher = Application.getInstance().getLauncher(Application.getInstance());
        var userId = -1;
        if (tag is ItemInfo) {
            userId = tag.userId;
        }
        launcher?.startActivity(
            intent,
            tag,
            view,
            getActivityOptions(
                view,
                null,
                FastLaunchData(intent, view, userId)
            ));
    }

    /**
     * For any animation type other than the two closing ones, the nav stub screenshot is taken at
     * the front of the background queue. mNeedRunningBitmap is checked again there because it can
     * change while the task waits in the queue.
     */
    fun screenShotRefresh() {
        Log.i(TAG, "screenShotRefresh mAnim.lastAminType=" + currentAnimType + " mNeedRunningBitmap:" + mNeedRunningBitmap);
        if (currentAnimType != RectFSpringAnim.AnimType.CLOSE_TO_HOME
            && currentAnimType != RectFSpringAnim.AnimType.CLOSE_TO_WORLD_CIRCLE
        ) {
            if (mNeedRunningBitmap) {
                BackgroundThread.postAtFrontOfQueue {
                    val launcherApplication: Application? = Application.getLauncherApplication();

                    val bitmap: Bitmap? = launcherApplication?.getRecentsImpl()?.getNavStubView()?.switchToScreenshot(false);
                    if (bitmap != null && mNeedRunningBitmap) {
                        mRunningBitmap = bitmap;
                    }
                }
            }
        } else {
            screenshotForMultiWindowIfNeeded();
        }
    }

    /**
     * The fast path does the same base injection and then tells the dispatcher that the app
     * surface appeared, passing true where the opening callback passes false.
     */
    override fun injectRecentTransition(info: RecentTransitionInfo) {
        if (!useFastLaunch()) {
            super.injectRecentTransition(info)
            return;
        }
        Log.d(TAG, "$this injectRecentTransition");
        super.injectRecentTransition(info);
        windowAnimImplementorDispatcher.appSurfaceAppeared(true);
        Log.d(
            TAG,
            "$this injectRecentTransition clipAnimationHelper=$clipAnimationHelper , info.targetSet=${info.targetSet}"
        );
    }

    override fun startRecentAnimation() {
        if (!useFastLaunch()) {
            super.startRecentAnimation()
            return;
        }
        MiuiHomeLog.debug(
            TAG,
            "startRecentAnimation  windowTransitionCompat=" + windowTransitionCompat
        )
        // A second call returns early because onRecentsTransitionRequest is called before the nav
        // stub starts the recents animation.
        if (windowTransitionCompat != null && windowTransitionCompat!!.isRecentTransitionRequested()) {
            Log.i(TAG, "has request recent shell")
            return
        }
        val launcherApplication: Application = Application.getLauncherApplication();
        val recentsImpl = launcherApplication.getRecentsImpl();
        // Without a nav stub view, nothing is requested and no recents animation starts.
        if (recentsImpl?.getNavStubView() !== null) {
            windowTransitionCompat?.onRecentsTransitionRequest()
            recentsImpl?.getNavStubView()
                ?.startRecentsAnimationForFastLaunch(windowTransitionCompat);
        }
    }

    override fun makeRemoteAnimationForActivityOptions(
        view: View?,
        transition: RemoteTransition?,
        data: FastLaunchData?,
        launchingFromRecents: Boolean,
        remoteAnimationAdapterCompat: RemoteAnimationAdapterCompat
    ): ActivityOptions {
        // The hyper remote transition is created only for a fast launch not from recents;
        // otherwise any existing mNativeHyperRemoteTransition is passed on unchanged, which may be
        // null.
        if (data != null && !launchingFromRecents) {
            createHyperRemoteTransition();
            mNativeHyperRemoteTransition?.setViewWeakReference(WeakReference(view));
            mNativeHyperRemoteTransition?.setFastLaunchData(data);
        }
        // If windowTransitionCompat is null, RemoteTransitionCompat is built from null instead of
        // an open remote transition.
        val options = ActivityOptionsCompat.makeRemoteAnimation(
            remoteAnimationAdapterCompat,
            RemoteTransitionCompat(
                windowTransitionCompat?.getOpenRemoteTransition(
                    mNativeHyperRemoteTransition
                )
            )
        )
        MiuiHomeLog.debug(
            TAG,
            "getActivityOptions v=" + view + " openUseQuickStep=" + data + " stack=" + Log.getStackTraceString(
                Throwable()
            )
        )

        return options
    }

    /**
     * Replaces mNativeHyperRemoteTransition with a new object whose callbacks close over this
     * element, so each fast launch that is not from recents gets its own transition.
     */
    private fun createHyperRemoteTransition() {
        mNativeHyperRemoteTransition = object : HyperRemoteTransition() {
            override fun onTransitionAbort(syncId: Int) {
                Log.i(
                    TAG, "TransitionTest onTransitionAbort openUseQuickStep="
                            + getFastLaunchData() + " syncId=" + syncId + " isHyperCalled=" + windowTransitionCompat!!.callbackHelper!!.hasFinishHyperCallback()
                );
                // Clearing every pending message also drops the six-second timeout posted by
                // startFastLaunch.
                mHandler.removeCallbacksAndMessages(null);

                if (!useFastLaunch()) {
                    return; //不是fast
                }
                val recentsImpl = Application.getInstance().getRecentsImpl()
                recentsImpl?.onTransitionAbortWhenFastLaunch();
                // When a hyper finish callback is already registered, no abort event is sent.
                // Otherwise the abort event carries params derived from the recorded opening
                // params and this element's hash code, so StateManager can match it to this
                // element.
                if (windowTransitionCompat!!.callbackHelper!!.hasFinishHyperCallback()) {
                    return;
                }
                val openingRectFParams = mOpeningRectFParams
                if (openingRectFParams != null) {
                    StateManager.instance
                        .sendEvent(
                            RemoteShellAbortEvent(
                                GestureAppAbortEventInfo(
                                    WindowAnimParamsProvider.getRemoteAbortParams(openingRectFParams),
                                    this@FastLaunchWindowElement.hashCode()
                                )
                            )
                        );
                }
            }

            override fun startActivityFinished(
                info: ActivityStartInfo,
                finishCallback: IHyperRemoteTransitionFinishedCallback
            ) {
                // The runnable is handed to windowTransitionCompat, which decides when it runs.
                // mFastLaunchData is cleared first, so useFastLaunch() stays false until
                // startFastLaunch assigns the data again on the success path.
                val runnable = Runnable {
                    mFastLaunchData = null;
                    Log.i(
                        TAG,
                        "startActivityFinished info=" + info + ",finishCallback=" + finishCallback + " , isOpen=" + getFastLaunchData()
                            ?.isOpen + ", package=" + getFastLaunchData()?.packageName + ", isCanceled=" + mCanceled + ", nativeCanceled=" + hasCancel() + ", isSurfaceCanceled=" + mSurfaceCanceled
                    );
                    BoostHelper.getInstance().setDynamicVIPTaskIfNeeded(150);
                    // On invalid data, only a failed start with sync id -1 stops the open block
                    // and finishes immediately. Every invalid case then closes fast launch and
                    // binds the home leash on the main thread.
                    if (!checkDataValid(info, getFastLaunchData()!!)) {
                        if (info.transitionSyncId == -1 && !info.isLaunchSuccess) {
                            Application.getInstance().stopOpenBlock()//停止就的非fast方案，app直接显示

                            updateAnimTypeForNavStub(null);

                            onFinishCompleted()
                            Log.i(TAG, "syncId is -1, current opening app appear directly, handled by DefaultHandler")
                        }
                        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                            closeFastLaunch(getFastLaunchData());
                            bindHomeLeash(info);//需要绑定home层
                        }
                        return@Runnable;
                    }
                    //准备启动快速启动,
                    mCurRemoteSyncId = info.transitionSyncId;
                    windowTransitionCompat?.setHyperRemoteTransitionFinishedCallback(
                        finishCallback,
                        info.transitionSyncId
                    );
                    val preParamsPair = StateManager.instance.preFloatIconLayersPair
                    val iconLayers: Array<FloatingIconInterface> =
                        if (preParamsPair?.second == null) windowAnimContext.floatingIcons else preParamsPair.second as Array<FloatingIconInterface>;
                    val floatingShaderColor = FastLaunchUtils.getFloatingShaderColor(
                        getFastLaunchData()!!.packageName, info.startingWindowColor, info.startingWindowType
                    );

                    getFastLaunchData()!!.startingWindowColor = info.startingWindowColor
                    getFastLaunchData()!!.startingWindowType = info.startingWindowType

                    for (i in iconLayers.indices) {
                        iconLayers[i].shadeColor = floatingShaderColor
                    }

                    // The home leash is bound before startFastLaunch, and the first icon's
                    // screenshot bitmap is dropped so the shade color shows instead.
                    bindHomeLeash(info);
                    windowAnimContext.floatingIcons.firstOrNull()?.setAppScreenShotBitmap(null);
                    startFastLaunch(getFastLaunchData()!!, info, viewWeakReference.get(), this)
                }
                windowTransitionCompat?.startActivityFinished(runnable);
            }

        }
    }

    /**
     * Acts only when SF animation is in use. Landscape uses the launcher root view's surface as
     * the floating-icon layer and other rotations use the home task leash; a missing launcher
     * counts as rotation 0. The chosen leash is also published as
     * BaseLauncher.homeTaskSurfaceControl.
     */
    internal fun bindHomeLeash(info: ActivityStartInfo) {
        if (SfAnimCapability.shouldUseSfAnim) {
            HomeLayerElement.instance.bindHomeLeash(SurfaceControlCompat(getHomeActivityLeashSafely(info)))
            mFloatingIconLayerLeash = if (RotationHelper.isLandscapeRotation(Application.getLauncher()?.getCurrentDisplayRotation()?:0)){
                SurfaceControlUtils.getSurfaceControlCompat(Application.getLauncher()?.getRootView())?.mSurfaceControl
            } else{
                getHomeTaskLeashSafely(info)
            }

            BaseLauncher.homeTaskSurfaceControl = mFloatingIconLayerLeash
        }

    }

    /**
     * In fast mode target must be a RectFParams, otherwise the cast throws. It is stored as both
     * the current and the in-thread params before the dispatcher jumps to it.
     */
    override fun setTo(target: T) {
        if (!this.useFastLaunch()) {
            super.setTo(target)
            return;
        }
        val params = target as RectFParams;
        MiuiHomeLog.debug(TAG, "$this setTo params.ignoreIcon = ${params.ignoreIcon} floatingIcon.isInit() = ${windowAnimContext.floatingIcons.firstOrNull()?.isInit()}  needFinish=${params.needFinishOnAnimEnd}", newThrowableIfDebug());
        windowAnimContext.currentRectFParams = params;
        windowAnimContext.currentRectFParamsInThread = params;
        windowAnimImplementorDispatcher.setTo(target, windowAnimContext);
    }

    override fun animTo(target: T) {
        if (!useFastLaunch()) {
            super.animTo(target)
            return;
        }
        val params = target as RectFParams;
        Log.d(
            TAG,
            "animTo, params=" + params + ", isRunning()=" + isRunning,
            newThrowableIfDebug()
        );
        // An invalid type returns before any state changes.
        if (!checkTypeValid(params)) {
            return
        }
        initShortcutData(params)
        changeLayers(params)
        animClear(params)
        val pendingIconViewWeakRef = StateManager.instance.pendingIconViewWeakRef;
        // The pending icon reference is cleared only when it belongs to this element.
        if (pendingIconViewWeakRef != null && isSameElement(pendingIconViewWeakRef)) {
            StateManager.instance.pendingIconViewWeakRef = null;
        }
        // Opening animations let the floating icon take touches. Without a valid surface, every
        // anim-end-enable callback is told false.
        if (params.animType == RectFSpringAnim.AnimType.OPEN_FROM_HOME || params.animType == RectFSpringAnim.AnimType.OPEN_FROM_RECENTS) {
            windowAnimContext.floatingIcons.firstOrNull()?.allowTouch(true);
            if (!hasValidSurface()) {
                setAnimEndEnableCallbacks.forEach { callback ->
                    callback(false);
                }
            }
        } else {
            windowAnimContext.floatingIcons.firstOrNull()?.allowTouch(false);
        }

        //动画未运行时，沿用params中有效的clipAnimationHelper
        if (!windowAnimImplementorDispatcher.isRunning()) {
            val helper = params.clipAnimationHelper;
            if (helper != null && helper.getSourceStackBounds() !== null && helper.getSourceStackBounds().width() > 0) {
                clipAnimationHelper = helper
            }
        }

        if (params.targetApps != null) {
            windowAnimContext.remoteAnimationTargetSet = params.targetApps;
        }
        windowAnimImplementorDispatcher.animTo(target, windowAnimContext);
        // The current params are updated only after the dispatcher has started the animation.
        updateCurrentRectFParams(params)
        updateCurrentRectInThread(params)

    }

    override fun handleFloatingIconViewWhenNotHomeAnimTarget(params: RectFParams) {
        if (!this.useFastLaunch()) {
            super.handleFloatingIconViewWhenNotHomeAnimTarget(params)
            return;
        }

        // In shade mode all icons stop drawing instead of taking the parent's handling.
        if (windowAnimContext.floatingIcons.firstOrNull()?.isInit() == true && mUseSurfaceShade) {
            Log.d(
                TAG,
                "handleFloatingIconViewWhenNotHomeAnimTarget, floatingIcon is showing suarfaceShade, don't update"
            );
            windowAnimContext.floatingIcons.forEach { icon ->
                icon.setIsDrawIcon(false);
            }
        } else {
            super.handleFloatingIconViewWhenNotHomeAnimTarget(params)
        }
    }

    /**
     * Applies in both modes: closing to home turns drawing back on for every floating icon.
     */
    override fun resetIsDrawIconIfNeed(params: RectFParams) {
        if (params.animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME) {
            val floatingIcons = windowAnimContext.floatingIcons
            for (icon in floatingIcons) {
                icon.setIsDrawIcon(true)
            }
        }
    }

    override fun handleFloatingIconViewWhenNewTargetViewNull(
        params: RectFParams,
        target: LaunchAppAndBackHomeAnimTarget?
    ) {
        if (!this.useFastLaunch()) {
            super.handleFloatingIconViewWhenNewTargetViewNull(params, target)
            return;
        }
        if (windowAnimContext.floatingIcons.firstOrNull()?.isInit() == true && mUseSurfaceShade) {
            Log.d(
                TAG,
                "handleFloatingIconViewWhenNewTargetViewNull, hide oldFloatingIconViewTargetView icon, oldFloatingIconViewTargetView=$target"
            );
            windowAnimContext.floatingIcons.forEach { icon ->
                icon.setIsDrawIcon(false);
            }
            // In shade mode the target view shows its own icon while the floating icons stop
            // drawing.
            target?.showIcon();
        } else {
            super.handleFloatingIconViewWhenNewTargetViewNull(params, target)
        }
    }

    override fun isSplitScreenRunning(): Boolean {
        if (!useFastLaunch()) {
            return super.isSplitScreenRunning()
        }
        // In fast mode this always reports false.
        return !useFastLaunch()
    }

    override val allowFastLaunch: Boolean
        get() = true

    /**
     * True only when data exists and is still open; closeFastLaunch marks it closed, so a closed
     * launch routes the overrides back to the parent.
     */
    override fun useFastLaunch(): Boolean {
        return if (mFastLaunchData != null) mFastLaunchData!!.isOpen else false
    }

    /**
     * Gives the task id that startFastLaunch copied from ActivityStartInfo, or -1 outside fast
     * mode.
     */
    fun getRunningTaskId(): Int {
        if (this.useFastLaunch()) {
            return mFastLaunchData!!.taskId;
        }
        return -1;
    }

    override val clickIconPackage: String?
        get() {
            if (useFastLaunch()) {
                return mFastLaunchData?.packageName
            }
            return super.clickIconPackage
        }

    fun getFastLaunchRunningTaskPkgName(): String? {
        return if (useFastLaunch()) mFastLaunchData?.packageName else null
    }

    override fun isAbleToStartAnim(addSubTask: Boolean): Boolean {
        return true;
    }

    fun getUserId(): Int {
        return if (useFastLaunch() && mFastLaunchData != null) {
            mFastLaunchData!!.userId
        } else -1
    }

    /**
     * Fails on a missing launcher, closed data, a translucent app or a failed start. Before the
     * translucency check it overwrites the data's package name with the started package, even if
     * the result is false.
     */
    fun checkDataValid(info: ActivityStartInfo, fastLaunchData: FastLaunchData): Boolean {
        val launcher = Application.getLauncher()
        if (launcher == null) {
            Log.i(TAG, "getLauncher is null");
            return false;
        }
        if (!fastLaunchData.isOpen) {
            Log.i(TAG, "checkDataValid false  " + "info=" + info + ",fastLaunchData=" + fastLaunchData);
            return false;
        }
        fastLaunchData.packageName = info.packageName
        val appTranslucent = fastLaunchData.getAppTranslucentState(info.isTranslucent)
        if (appTranslucent) {
            Log.i(TAG, "checkDataValid false " + " appTranslucent=" + appTranslucent);
            return false;
        }
        if (!info.isLaunchSuccess) {
            Log.i(TAG, "checkDataValid false  isLaunchSuccess=false");
            return false;
        }
        return true
    }

    fun startFastLaunch(
        fastLaunchData: FastLaunchData,
        info: ActivityStartInfo,
        view: View?,
        hyperRemoteTransition: HyperRemoteTransition
    ) {
        // Timeout guard in case the fast launch never completes
        mHandler.postDelayed({
            forceStop("onFastLaunchTimeOut");
            Log.e(TAG, "startFastLaunch onFastLaunchTimeOut");
        }, 6000L);
        // Shade mode is re-enabled and the SurfaceExtAlpha spring bundle is removed before the new
        // opening params are built.
        mUseSurfaceShade = true;
        windowAnimImplementorDispatcher.removeSpringBundle("SurfaceExtAlpha");
        Log.i(TAG, "TransitionTest startFastLaunch package=" + fastLaunchData.packageName);
        mRunningTaskId = info.taskId;
        fastLaunchData.taskId = info.taskId;
        mFinishSurface = false;
        // Must run before the params are built, because fastLaunchData.bounds, asserted non-null,
        // and rotation are set here.
        setFastLaunchBoundAndRotation(fastLaunchData, info);
        val needAnimate = fastLaunchData.getUseTranslucentState(false, view)
        val allElementParams = WindowAnimParamsProvider.getQuickOpeningAnimParams(
            view,
            false,
            needAnimate,
            fastLaunchData.bounds!!,
            fastLaunchData.getIconLoc(),
            fastLaunchData.rotation
        );

        // It runs at the front of the main queue so the params reach StateManager ahead of already
        // queued work. A transition cancelled meanwhile just finishes with true.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.executeAtFrontOfQueue {
            if (hyperRemoteTransition.hasCancel()) {
                finishTransition(true);
                return@executeAtFrontOfQueue
            }

            bindIconLayerLeashIfNeeded()//提前绑定iconLayer到homeleash

            mFinishSurface = false
            // Without window params or a current element, the transition finishes, StateManager
            // gets idle params and fast launch closes, so mFastLaunchData stays unset.
            if (allElementParams?.windowParams == null || StateManager.instance.getCurrentWindowElement() == null) {
                Log.e(
                    TAG,
                    "startFastLaunch error allElementParams?.windowParams=" + allElementParams?.windowParams + ", current=" + StateManager.instance.getCurrentWindowElement()
                );
                finishTransition(true);
                MiuiHomeLog.debug("startFastLaunch", "finishTransition, " + Log.getStackTraceString(newThrowableIfDebug()))
                StateManager.instance.onAnimParamsReady(AllElementParams(null, null, null, null, null, null, StateType.STATE_IDLE))
                closeFastLaunch(fastLaunchData);
            } else {
                mFastLaunchData = fastLaunchData;
                // The window-empty runnable and the open-block stop travel with the params, so the
                // non-fast opening is stopped only once StateManager takes them.
                allElementParams.windowEmptyRunnable = mNotHandleAnimRunnable;
                StateManager.instance.onAnimParamsReadyAtFrontOfQueue(allElementParams) {
                    Application.getInstance().stopOpenBlock();//停止就的非fast方案，app直接显示
                }
            }
            // Recorded on both paths, possibly as null; onTransitionAbort reads it to build the
            // abort params.
            mOpeningRectFParams = allElementParams?.windowParams;
        }
    }
    /**
     * With horizontal interrupt support, the info's bounds and window rotation are used as they
     * are. Otherwise bounds larger than the screen in either dimension become the full screen: on
     * a 1080x2400 screen, 2400x1080 bounds become Rect(0, 0, 1080, 2400). Rotation then comes from
     * the default display.
     */
    private fun setFastLaunchBoundAndRotation(data: FastLaunchData, info:ActivityStartInfo) {
        if (DeviceConfigs.isSupportHorizontalInterrupt()){
            data.bounds = info.bounds
            data.rotation = getRotationFromInfo(info)
            return
        }
        if (info.bounds.width() <= DeviceConfigs.getScreenWidth()
            && info.bounds.height() <= DeviceConfigs.getRealScreenHeight()) {
            data.bounds = info.bounds
        } else {
            data.bounds = Rect(0, 0, DeviceConfigs.getScreenWidth(), DeviceConfigs.getRealScreenHeight())
        }

        val windowManager = Application.getInstance().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val rotation = windowManager.defaultDisplay.rotation

        data.rotation = rotation
    }

    /**
     * Any exception, including a result that is not an Int, falls back to the default display's
     * rotation.
     */
    private fun getRotationFromInfo(info : ActivityStartInfo) : Int{
        try{
            val rotation = ReflectUtils.callObjectMethod(
                info,
                Any::class.java,
                "getWindowRotation"
            ) as Int
            Log.d(TAG, "getRotationFromInfo: rotation = $rotation")
            return rotation;
        }catch(e : Exception){
            e.printStackTrace()
            val windowManager = Application.getInstance().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            return windowManager.defaultDisplay.rotation
        }
    }

    /**
     * Switches the dispatcher to the local implementor; data may be null, in which case only that
     * switch happens.
     */
    internal fun closeFastLaunch(data: FastLaunchData?) {
        windowAnimImplementorDispatcher.changeToLocalWindowAnimImplementor();
        data?.setClose();
    }

    /**
     * Reads the leash by reflection from a field of ActivityStartInfo; the result can be null.
     */
    fun getHomeActivityLeashSafely(info: ActivityStartInfo): SurfaceControl? {
        return ReflectUtils.getObjectField(
            ActivityStartInfo::class.java,
            info,
            "mHomeActivityLeash",
            SurfaceControl::class.java
        ) as SurfaceControl?
    }

    fun getHomeTaskLeashSafely(info: ActivityStartInfo): SurfaceControl? {
        return ReflectUtils.getObjectField(
            ActivityStartInfo::class.java,
            info,
            "mHomeTaskLeash",
            SurfaceControl::class.java
        ) as SurfaceControl?
    }

    /**
     * Clears the sync id and opening-callback flag after the base reset, so the next launch starts
     * from -1.
     */
    override fun resetWindowElement() {
        super.resetWindowElement()
        mCurRemoteSyncId = -1;
        mHasRemoteOpeningCallback = false;
    }

    companion object
}
