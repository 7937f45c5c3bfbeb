package com.miui.home.recents;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.PathDataIconUtil;
import com.miui.home.launcher.anim.DynamicIslandAnimInterruptHelper;
import com.miui.home.launcher.anim.StatusBarIconTypeAnimHelper;
import com.miui.home.launcher.anim.StatusBarIconTypeAnimTarget;
import com.miui.home.launcher.util.CoordinateTransforms;
import com.miui.home.launcher.util.K8FrontCameraManager;
import com.miui.home.launcher.util.PauseAdvancedHelper;
import com.miui.home.launcher.util.ScenarioRecognitionUtil;
import com.miui.home.library.utils.CPUBooster;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.RectFParams;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.anim.TaskViewsParams;
import com.miui.home.recents.anim.windowanim.WindowAnimListener;
import com.miui.home.recents.event.AppToHomeEvent;
import com.miui.home.recents.event.GestureAppUpEventInfo;
import com.miui.home.recents.util.ClipAnimationHelper;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.RemoteAnimationTargetSet;
import com.miui.home.recents.util.StateNotifyUtils;
import com.miui.home.recents.util.WindowAnimParams;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import java.lang.ref.WeakReference;
import java.util.List;

public class NavStubView extends FrameLayout implements RecentsAnimationListenerImpl.SwipeAnimationListener,
        SmallWindowStateHelper.SmallWindowStateCallback, GestureSoscController.GestureSoscListener {
    public static final String TAG;
    private WeakReference<LaunchAppAndBackHomeAnimTarget> mLaunchAppAndBackHomeAnimTargetRef;

    private GestureHomeCalculator mCalculator;
    private boolean mIsAnimatingToLauncher;
    private boolean mIsAnimatingToRecents;
    private boolean mIsAnimatingToApp;
    private RectFSpringAnim.AnimType mWindowAnimType = null;
    private final Rect mAppToHomeTargetRect = new Rect();
    private final RectF mAppToHomeTargetRectF = new RectF();
    private final RectF mHomeRotationStartRectF = new RectF();
    private final RectF mAppToHomeRotationTargetRectF = new RectF();
    private RectFSpringAnim mAppToHomeAnim2 = new RectFSpringAnim();
    private WindowManager mWindowManager;

    private int mRunningTaskId;
    private int mRunningTaskUserId;

    private BaseLauncher mLauncher;

    private RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;

    private final ClipAnimationHelper mClipAnimationHelper;

    private final ClipAnimationHelper.TransformParams mTransformParams;

    private boolean mIgnoreInputConsumer;

    enum ModeGesture {
        IDLE,
        APP_MODE_GESTURE,
        HALF_APP_MODE_GESTURE,
        HOME_MODE_GESTURE
    }

    private void startAppToHomeAnim(LaunchAppAndBackHomeAnimTarget animTarget) {
        if (DeviceConfigs.IS_REDUCE_RESUME_BOOST_DEVICE)
            CPUBooster.getInstance().cancelCpuBoost();
        // Emptied first so a gesture with no icon target does not reuse the rectangle left by an
        // earlier animation.
        mAppToHomeTargetRect.setEmpty();
        LaunchAppAndBackHomeAnimTarget launchAppAndBackHomeAnimTarget = findBackAnimTarget(animTarget);
        mLaunchAppAndBackHomeAnimTargetRef = new WeakReference<>(launchAppAndBackHomeAnimTarget);
        Log.i(TAG, "startAppToHomeAnim launchAppAndBackHomeAnimTarget=" + launchAppAndBackHomeAnimTarget + ", appAndBackHomeAnimTarget=" + animTarget);
        // With no icon to fly back to, the remote target still gets its enter-home finish
        // callback, so it does not wait for an animation that will not run.
        if (launchAppAndBackHomeAnimTarget == null) {
            LaunchAppAndBackHomeAnimTarget remoteAnimTarget = ConnectAnimManager.getInstance().getRemoteAnimTarget();
            if (remoteAnimTarget != null)
                remoteAnimTarget.onEnterHomeAnimFinish();
        }

        // A null target is never an instance, so a missing icon always counts as the non status
        // bar case and resets the helper to undefined.
        final boolean isStatusBarIconTypeAnim = launchAppAndBackHomeAnimTarget instanceof StatusBarIconTypeAnimTarget;
        if (isStatusBarIconTypeAnim) {
            StateNotifyUtils.sendStateToRemote(getContext(), "toStatusBar", "gesture");
        }
        StatusBarIconTypeAnimHelper.INSTANCE.updateAnimStatus(isStatusBarIconTypeAnim
                ? StatusBarIconTypeAnimHelper.AnimStatus.ANIM_STATUS_STARTED
                : StatusBarIconTypeAnimHelper.AnimStatus.ANIM_STATUS_UNDEFINED);

        // mAppToHomeTargetRect was emptied above, so this float copy is empty here; the branches
        // below fill the rotation target rect instead.
        mAppToHomeTargetRectF.set(mAppToHomeTargetRect);

        int currentDisplayRotation = 0;
        final int homeRotation = mWindowManager.getDefaultDisplay().getRotation();
        if (mLauncher != null) {
            // Input consumption is skipped while the launcher shows an overlay, the recents
            // overview or the Google minus screen.
            mIgnoreInputConsumer = mLauncher.getStateManager().isInOverlayState()
                    || RecentsWindowController.Companion.isInRecentWindowOverViewState(mLauncher.getStateManager())
                    || mLauncher.isGoogleMinusScreenShowing();
            currentDisplayRotation = mLauncher.getCurrentDisplayRotation();
        }
        // The current gesture rect is moved from the launcher's display rotation into the home
        // rotation so start and target share one coordinate space.
        RectF rectF = CoordinateTransforms.transformCoordinate(currentDisplayRotation, homeRotation, mCalculator.getCurRect());
        mHomeRotationStartRectF.set(rectF);

        RectF targetRectF = new RectF();
        boolean isCloseToElement = isCloseToElement();
        boolean isQuickSwitch = isQuickSwitchMode();
        // The animation closes to the screen centre only when there is neither an icon target nor
        // an element target.
        boolean isCloseToCenter = (launchAppAndBackHomeAnimTarget == null )&& !isCloseToElement;
        // Only on a foldable in large-screen mode with the home rotated away from 0 does the
        // target need an extra current-to-home coordinate transform.
        boolean isFsDeviceAndNotOrientationHome = DeviceTypeUtils.isFoldDevice() && Application.getInstance().isInFoldLargeScreenMode() &&
                homeRotation != 0;
        RectFSpringAnim.AnimType animType;
        RemoteAnimationTargetSet remoteAnimTargetSet = null;
        CornerRadii startRadius = new CornerRadii(mCalculator.getCurTaskRadius());
        CornerRadii endRadius;
        // The element branch reads the element target from the recents target set;
        // isCloseToElement has already checked that the set and its element target exist.
        if (isCloseToElement) { //灵动岛动画特殊处理
            animType = RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT;
            //target是灵动岛远端动画的目标，start是做tr动画的起始值
            remoteAnimTargetSet = mRecentsAnimationListenerImpl.getTargetSet();
            RemoteAnimationTargetCompat compatRemote = remoteAnimTargetSet.getElementTarget();
            CornerRadii elementRadius = new CornerRadii(compatRemote.cornerRadius);
            // With the SurfaceFlinger animation, the end radius is the start radius scaled by the
            // ratio of the container width to the start width, e.g. a 1080 px container over a 540
            // px start width doubles it.
            if (DynamicIslandAnimInterruptHelper.INSTANCE.getUseSfAnim()) {
                //tr动画的结束圆角大小要乘远端缩放动画缩放的倍数
                endRadius = startRadius.scaledCopy((float) compatRemote.sourceContainerBounds.width() / compatRemote.startBounds.width());
            } else {
                endRadius = elementRadius;
            }

            mAppToHomeRotationTargetRectF.set(compatRemote.sourceContainerBounds);
            setFinalTargetRectF(targetRectF, mAppToHomeRotationTargetRectF, isFsDeviceAndNotOrientationHome);
        } else {
            animType = RectFSpringAnim.AnimType.CLOSE_TO_HOME;
            if (launchAppAndBackHomeAnimTarget != null) {
                mAppToHomeTargetRect.set(launchAppAndBackHomeAnimTarget.getAnimTargetOriginalLocation());
                int offset = launchAppAndBackHomeAnimTarget.getIconTransparentEdge();
                // Insetting by the transparent edge makes the window shrink onto the visible icon
                // shape rather than its padded bounds.
                mAppToHomeTargetRect.inset(offset, offset);
            }
            mAppToHomeRotationTargetRectF.set(mAppToHomeTargetRect);
            // The icon rect is mapped into the source coordinate space of the clip helper before
            // it becomes the animation target.
            mClipAnimationHelper.modifyRectFToSource(mAppToHomeRotationTargetRectF);
            setFinalTargetRectF(targetRectF, mAppToHomeRotationTargetRectF, isFsDeviceAndNotOrientationHome);

            // An icon target gives an estimated icon corner radius; otherwise the radius comes
            // from the current window at the target rect.
            float endRadiusCache = launchAppAndBackHomeAnimTarget != null ? PathDataIconUtil.getCornerRadiusEstimate(launchAppAndBackHomeAnimTarget)
                    : getCurrentWindowRadius(targetRectF);
            endRadius = getAppToHomeAnimEndRadii(endRadiusCache);
        }
        Log.d(TAG, "startAppToHomeAnim isCloseToHomeCenter=" + isCloseToCenter +
                ", isQuickSwitchMode=" + isQuickSwitch);
        WindowAnimParams params = new WindowAnimParams(null, targetRectF,
                startRadius, endRadius, 1.0f, 0f);
        // The extra blur spring is added only for element animations while the dynamic island
        // interrupt helper is enabled.
        if (animType == RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT && DynamicIslandAnimInterruptHelper.INSTANCE.isEnable()) {
            params.setExtraSpringsBundles(List.of("appLeashBlurRadius"));
        }
        final RectFSpringAnim.AnimType finalAnimType = animType;
        RectFParams finalRectFParams = new RectFParams(remoteAnimTargetSet,
                params, animType, false,
                false, isQuickSwitch, (View) launchAppAndBackHomeAnimTarget,
                new WindowAnimListener<RectFParams>() {

                    @Override
                    public void onAnimationStart(RectFParams params) {
                        // The scenario state is set true here and cleared in onAnimationEnd, which
                        // cancel also calls, so the two stay paired.
                        ScenarioRecognitionUtil.INSTANCE.setScenarioState(319L, true);
                        setPipAnimationTypeToAlpha();
                        setPauseAdvanced(true);
                        if (isStatusBarIconTypeAnim) {
                            StatusBarIconTypeAnimHelper.INSTANCE.notifyAnimStartedForStatusBar();
                        }
                        if (isCloseToElement) {
                            MiuiSystemUiProxyWrapper.INSTANCE.onAnimBackToStatusBarStart();
                            MiuiSystemUiProxyWrapper.INSTANCE.onAnimBackToDynamicIslandStart(getElementPkg(), mRunningTaskUserId);
                        }
                        if (launchAppAndBackHomeAnimTarget != null) {
                            // The real icon is hidden while the window flies onto it, and made
                            // visible again by the target's finish handling.
                            launchAppAndBackHomeAnimTarget.setAnimTargetVisibility(View.INVISIBLE);
                            launchAppAndBackHomeAnimTarget.onEnterHomeAnimStart();
                        }
                    }

                    @Override
                    public void onSurfaceEnd(RectFParams params) {
                        finishAppToHomeNew();
                    }

                    @Override
                    public void onAnimationEnd(RectFParams params) {
                        ScenarioRecognitionUtil.INSTANCE.setScenarioState(319L, false);
                        if (isStatusBarIconTypeAnim) {
                            StatusBarIconTypeAnimHelper.INSTANCE.notifyAnimEndForStatusBar();
                        }
                        if (isCloseToElement) {
                            MiuiSystemUiProxyWrapper.INSTANCE.onAnimBackToStatusBarEnd();
                            DynamicIslandAnimInterruptHelper ts = DynamicIslandAnimInterruptHelper.INSTANCE;
                            if (!ts.isBackToDynamicIslandAnimInterrupted()) {
                                ts.notifyCloseAnimEnd(mRecentsAnimationListenerImpl.mRemoteAnimationTargetSet.getFirstTarget(), mRunningTaskUserId);
                            }
                        }
                        if (launchAppAndBackHomeAnimTarget != null) {
                            launchAppAndBackHomeAnimTarget.onEnterHomeAnimFinish();
                        }
                    }

                    @Override
                    public void onAnimationCancel(RectFParams params) {
                        Log.d(TAG, "startAppToHomeAnim onAnimationCancel, animType: " + finalAnimType);
                        // Cancel goes through the same end bookkeeping as a normal finish, so the
                        // scenario state, status bar and dynamic island notifications and the
                        // target's finish callback still fire once, and the surface finish then
                        // returns the gesture to idle.
                        onAnimationEnd(params);
                        // Surface end runs after animation end so the gesture mode is reset only
                        // after the end notifications have been sent.
                        onSurfaceEnd(params);
                    }
                }, null, true, currentDisplayRotation, homeRotation,
                mCalculator, true, 0, false, false, 0, 2,
                true, isCloseToCenter);

        boostGesture();

        // The params are handed to the interrupt helper so that an interrupted dynamic island
        // animation can act on this exact run.
        if (isCloseToElement) {
            DynamicIslandAnimInterruptHelper.INSTANCE.setCurrentRectFParams(finalRectFParams);
        }

        StateManager.Companion.getInstance().sendEvent(new AppToHomeEvent(new GestureAppUpEventInfo(finalRectFParams, isQuickSwitch,
                TaskViewsParams.Companion.buildAppToHomeTaskViewParams())));
    }

    /**
     * Builds end corner radii for app to home: all corners start at endRadiusCache, then two are
     * reduced.
     */
    private CornerRadii getAppToHomeAnimEndRadii(float endRadiusCache){
        boolean soscVerticalMode = GestureSoscController.getInstance().isVerticalSplitMode();
        CornerRadii cornerRadii = new CornerRadii(endRadiusCache);
        // The bottom-right corner and one more corner shrink to about 4.1% of the icon radius,
        // e.g. an estimated radius of 40 gives about 1.64, while the other two corners keep the
        // full radius.
        float reducedRadius = endRadiusCache * 0.041f;
        cornerRadii.setRadiusBR(reducedRadius);
        // In vertical split mode the second reduced corner is bottom-left, otherwise it is
        // top-right.
        if (soscVerticalMode) {
            cornerRadii.setRadiusBL(reducedRadius);
        } else {
            cornerRadii.setRadiusTR(reducedRadius);
        }
        return cornerRadii;
    }

    /**
     * Writes into rectF either sourceRectF as is, or its transform into home coordinates when the
     * foldable check holds.
     */
    private void setFinalTargetRectF(RectF rectF, RectF sourceRectF, boolean isFsDeviceAndNotOrientationHome) {
        if (isFsDeviceAndNotOrientationHome) {
            rectF.set(CoordinateTransforms.transformCoordinateFromCurrentToHome(Application.getLauncher(),
                    sourceRectF));
        } else {
            rectF.set(sourceRectF);
        }
    }

    public void finishAppToHomeNew() {
        //回桌面之后Idle
        setModeGesture(ModeGesture.IDLE);
        if (mLauncher != null) {
            mLauncher.clearCurSelectedShortcutIcon();//清除长按桌面显示效果
            // The screenshot switch runs on the background executor, off the UI thread.
            TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> switchToScreenshot(true));
        }
    }

    private String getElementPkg() {
        RemoteAnimationTargetCompat compatRemote = mRecentsAnimationListenerImpl.getTargetSet().getFirstTarget();
        if (compatRemote != null) {
            return compatRemote.packageName;
        }
        // An empty package name is returned when the target set has no first target.
        return "";
    }

    /**
     * Close to element requires an element target, no quick switch, normal split mode and no
     * interrupted open-from-home animation; any failing check falls back to the home animation.
     */
    private boolean isCloseToElement() {
        return mRecentsAnimationListenerImpl != null && mRecentsAnimationListenerImpl.getTargetSet() != null
                && mRecentsAnimationListenerImpl.getTargetSet().getElementTarget() != null
                && !isQuickSwitchMode() && SoscSplitScreenController.getInstance().isNormalMode()
                && !DynamicIslandAnimInterruptHelper.INSTANCE.isOpenFromHomeInterrupted();
    }

    private void startHalfAppToHomeAnim() {
        Log.e(TAG, "startHalfAppToHomeAnim, isQuickSwich = " + isQuickSwitchMode() +
                ", isUseSimpleAnim=" + DeviceLevelUtils.isUseSimpleAnim());
        RectF startRect = mCalculator.getCurRect();
        mAppToHomeTargetRect.setEmpty();
        LaunchAppAndBackHomeAnimTarget animTarget = findClosingAnimTarget(true, null);
        mLaunchAppAndBackHomeAnimTargetRef = new WeakReference<>(animTarget);
        // Copied while still empty, so the validity check below always sees the cleared rect, not
        // the icon location set after it.
        mAppToHomeTargetRectF.set(mAppToHomeTargetRect);

        // With an empty start or target rect the half-screen animation is skipped and ends at once
        // without the return animation.
        if (isInvalidRectF(startRect) || isInvalidRectF(mAppToHomeTargetRectF)) {
            finishHalfAppToHome(false);
            Log.w(TAG, "startHalfAppToHomeAnim error: startRect=" + startRect + "   appToHomeTargetRect=" +
                    mAppToHomeTargetRect);
            return;
        }
        int currentDisplayRotation = 0;
        final int homeRotation = mWindowManager.getDefaultDisplay().getRotation();
        if (mLauncher != null)
            currentDisplayRotation = mLauncher.getCurrentDisplayRotation();
        RectF rectF = CoordinateTransforms.transformCoordinate(currentDisplayRotation, homeRotation, startRect);
        if (animTarget != null) {
            mAppToHomeTargetRect.set(animTarget.getAnimTargetOriginalLocation());
            int offset = animTarget.getIconTransparentEdge();
            mAppToHomeTargetRect.inset(offset, offset);
        }
        mHomeRotationStartRectF.set(rectF);
        mAppToHomeRotationTargetRectF.set(mAppToHomeTargetRect);
        beforeStartHalfAppToHomeAnim();
        // Half-app animations always transform both rects from current to home coordinates, unlike
        // the full-screen path, which does so only on rotated foldables.
        RectF targetRectF = CoordinateTransforms.transformCoordinateFromCurrentToHome(Application.getLauncher(),
                mAppToHomeRotationTargetRectF);

        RectF startRectF = CoordinateTransforms.transformCoordinateFromCurrentToHome(Application.getLauncher(),
                mHomeRotationStartRectF);

        float endRadius;
        if (animTarget != null) {
            endRadius = PathDataIconUtil.getCornerRadiusEstimate(animTarget);
        } else {
            endRadius = getCurrentWindowRadius(targetRectF);
        }

        Log.i(TAG, "startHalfAppToHomeAnim, homeRotationStartRectF=" + mHomeRotationStartRectF +
                ", appToHomeRotationTargetRectF=" + mAppToHomeRotationTargetRectF +
                ", homeRotation=" + homeRotation + ", currentDisplayRotation=" + currentDisplayRotation +
                ", animTarget=" + animTarget + ", mCurTaskRadius = " + mCalculator.getCurRect() +
                ", endRadius = " + endRadius);
        WindowAnimParams params = new WindowAnimParams(startRectF, targetRectF, mCalculator.getCurTaskRadius(),
                endRadius, 1f, 0.0f);
        RectFParams finalRectFParams = new RectFParams(null, params, RectFSpringAnim.AnimType.CLOSE_TO_HOME,
                false, false, isQuickSwitchMode(), (View) animTarget, new WindowAnimListener<RectFParams>() {

            @Override
            public void onSurfaceEnd(RectFParams params) {
                finishHalfAppToHome(true);
            }
        }, null, true, currentDisplayRotation,
                homeRotation, mCalculator, true, 0, false, false, mRunningTaskId,
                2, true, true);

        StateManager.Companion.getInstance().sendEvent(new AppToHomeEvent(new GestureAppUpEventInfo(finalRectFParams,
                isQuickSwitchMode(), TaskViewsParams.Companion.buildAppToHomeTaskViewParams())));
    }

    public void setWindowAnimType(RectFSpringAnim.AnimType type) {
        Log.d(TAG, "setWindowAnimType  type=" + type);
        mWindowAnimType = type;
        // A null type clears all three animating flags; otherwise exactly one matches or none,
        // with home and element both counting as animating to the launcher.
        if (type == null) {
            setIsAnimatingToLauncher(false);
            setIsAnimatingToRecents(false);
            setIsAnimatingToApp(false);
        } else {
            setIsAnimatingToLauncher(mWindowAnimType == RectFSpringAnim.AnimType.CLOSE_TO_HOME ||
                    mWindowAnimType == RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT);
            setIsAnimatingToRecents(mWindowAnimType == RectFSpringAnim.AnimType.CLOSE_TO_RECENTS);
            setIsAnimatingToApp(mWindowAnimType == RectFSpringAnim.AnimType.APP_TO_APP);
        }
    }

    public void setIsAnimatingToLauncher(boolean isAnimatingToLauncher) {
        Log.d(TAG, "setIsAnimatingToLauncher  isAnimatingToLauncher=" + isAnimatingToLauncher);
        mIsAnimatingToLauncher = isAnimatingToLauncher;
        if (mLauncher != null && mLauncher.getRecentsContainer() != null) {
            // The recents container is kept in step with this flag so it knows an app to home
            // animation is running.
            mLauncher.getRecentsContainer().setIsFsAppToHomeAnimating(isAnimatingToLauncher);
        }
    }

    public void setIsAnimatingToRecents(boolean isAnimatingToRecents) {
        mIsAnimatingToRecents = isAnimatingToRecents;
    }

    public void setIsAnimatingToApp(boolean isAnimatingToApp) {
        mIsAnimatingToApp = isAnimatingToApp;
    }

    public void resetShortcutIconAlpha(LaunchAppAndBackHomeAnimTarget animTarget) {
        if (mLauncher != null && mLauncher.getAppTransitionManager() instanceof QuickstepAppTransitionManagerImpl) {
            ((QuickstepAppTransitionManagerImpl) mLauncher.getAppTransitionManager()).resetShortcutIconAlpha(animTarget);
        }
    }

    public void cancelAppToHomeAnim() {
        if (mAppToHomeAnim2 != null && mAppToHomeAnim2.isRunning()) {
            mAppToHomeAnim2.cancel();
        }
    }

    private void setPauseAdvanced(boolean pauseAdvanced) {
        boolean isNotInSoSc = GestureSoscController.getInstance().isNormalMode();
        Log.d(TAG, "setPauseAdvanced isNotInSoSc=" + isNotInSoSc);
        // Advanced pause is applied only outside split mode; the camera pause is added when either
        // the task package or its top package needs it.
        if (isNotInSoSc) {
            PauseAdvancedHelper.setPauseAdvanced(getRunningTaskPkgName(), new int[]{mRunningTaskId},
                    pauseAdvanced);
            if (K8FrontCameraManager.getInstance().needPauseAdvance(getRunningTaskPkgName())
                    || K8FrontCameraManager.getInstance().needPauseAdvance(getRunningTaskTopPkgName())) {
                K8FrontCameraManager.getInstance().setCameraPauseAdvanced(new int[]{mRunningTaskId},
                        pauseAdvanced);
            }
        }
    }

    private void cancelSyncTransactionApplier() {
        mTransformParams.setSyncTransactionApplier(null);
    }

    public void setSyncTransactionApplier() {
        if (mLauncher != null && mLauncher.getShortcutMenuLayer() != null) {
            mTransformParams.setSyncTransactionApplier(new SyncRtSurfaceTransactionApplierCompat(
                    mLauncher.getShortcutMenuLayer()));
        }
    }

    public void finishAppToHome(boolean needReturnAnim) {
        finishAppToHome(needReturnAnim, true);
    }

    public void finishAppToHome(boolean needReturnAnim, boolean forceCls) {
        finishAppToHome(needReturnAnim, forceCls, false);
    }

    /**
     * forceCls decides whether the recents animation is finished here; scale picks an immediate
     * finish, where the launcher flag is cleared at once, over a finish that clears it in a
     * callback.
     */
    public void finishAppToHome(boolean needReturnAnim, boolean forceCls, boolean scale) {
        if (forceCls) {
            setPipAnimationTypeToAlpha();
            if (scale) {
                finishDirectly(true, needReturnAnim);
                setIsAnimatingToLauncher(false);
            } else {
                finish(true, () -> setIsAnimatingToLauncher(false), needReturnAnim);
            }
        } else {
            setIsAnimatingToLauncher(false);
        }
        // The stored recents animation is cleared on every path, whatever forceCls is.
        ConnectAnimManager.getInstance().setRecentAnim(null, null);
        onAppModeGestureEnd(forceCls);
        commonFinishAppToHome(forceCls);
    }

    public void finishHalfAppToHome(boolean needReturnAnim) {
        // The split state is finished only when a return animation is requested; the gesture end
        // and the common cleanup always run.
        if (needReturnAnim) {
            finishSosc();
        }
        onHalfAppModeGestureEnd();
        commonFinishAppToHome();
    }
}
