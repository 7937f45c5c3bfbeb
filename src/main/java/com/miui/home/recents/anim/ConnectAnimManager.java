/*
 * Links a running open-app animation to the next gesture so the motion continues instead of
 * restarting. The process-wide singleton keeps the recent, remote and exit animations and the
 * surface-transform inputs from setControl. connectOpeningAnim retargets a running recent
 * animation if there is one; otherwise connectRemoteAnim starts a copy of the remote open
 * animation that drives the task surface, dim layer and icons each frame. Both paths set the
 * connect-running flag on the shared finish-callback manager while they run and clear it when they
 * end, and resetManager drops all held references.
 */
package com.miui.home.recents.anim;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.android.systemui.shared.recents.utilities.RemoteAnimationFinishCallbackManager;
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.CommonRecentAndGestUtils;
import com.miui.home.launcher.Application;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.home.recents.DimLayer;
import com.miui.home.recents.FloatingIconLayer;
import com.miui.home.recents.GestureStateMachine;
import com.miui.home.recents.NavStubView;
import com.miui.home.recents.QuickstepAppTransitionManagerImpl;
import com.miui.home.recents.TaskViewUtils;
import com.miui.home.recents.breakableAnim.IconAndTaskBreakableAnimManager;
import com.miui.home.recents.util.ClipAnimationHelper;
import com.miui.home.recents.util.MultiAnimationEndDetector;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.RemoteAnimationTargetSet;
import com.miui.home.recents.views.FloatingIconView;

public class ConnectAnimManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ConnectAnimManager sInstance;

    /**
     * 是否开启连接动画
     */
    public static final boolean USE_CONNECT_ANIM = RemoteAnimationFinishCallbackManager.USE_CONNECT_ANIM
            && !CommonRecentAndGestUtils.isUseGesturePriorityThread();

    /**
     * Start rect used for the break progress that drives dim interpolation in the update listener.
     */
    private final RectF mBreakStartRectF = new RectF();
    /**
     * Start rect of the animation being connected, copied at connect time; frame progress is
     * measured from here.
     */
    private final RectF mFirstStart = new RectF();
    private LaunchAppAndBackHomeAnimTarget mRemoteAnimTarget;
    private LaunchAppAndBackHomeAnimTarget mRecentAnimTarget;
    private RectFSpringAnim mAnim;
    private RectFSpringAnim mRecentAnim;
    private RectFSpringAnim mRemoteAnim;
    private RectFSpringAnim mExitAnim;
    private ClipAnimationHelper clipAnimationHelper;
    private ClipAnimationHelper.TransformParams transformParams;
    private ClipAnimationHelper.TransformParams homeParams;
    private RemoteAnimationTargetSet openingTargets;
    private FloatingIconView mOpenFloatingIconView;
    private FloatingIconView mClosingFloatingIconView;
    private FloatingIconLayer mOpenFloatingIconLayer;
    private View mTargetView;
    private boolean mInitDimLayerStartAlpha;
    private int launchPosition;
    private boolean isVerticalClip;
    private boolean isClipFromLeftOrTop;
    private boolean mIsAppPairAnim;
    private boolean mFromRecent;
    private boolean needUpdateDim;
    /**
     * True from the moment connectRemoteAnim commits to a copy until that copy ends or is
     * cancelled.
     */
    private boolean isConnectingRemote = false;
    private MultiAnimationEndDetector mMultiAnimationEndDetector;
    private float mBreakAnimStartDimAlpha;
    private float mCurrentHomeScaleInGestureThread = 1f;
    private int currentRotation;
    private int currentDisplayRotation;
    private int homeRotation;
    private boolean isUseTranslucentAnim;
    private float radiusScale;
    private boolean isIgnoreIconAnim;
    private Rect currentRotationIconLoc;

    private ConnectAnimManager() {
        getFinishCallback();
        mMultiAnimationEndDetector = new MultiAnimationEndDetector();
    }

    private RemoteAnimationFinishCallbackManager getFinishCallback() {
        return RemoteAnimationFinishCallbackManager.getInstance();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ConnectAnimManager getInstance() {
        if (sInstance == null) {
            synchronized (ConnectAnimManager.class) {
                if (sInstance == null) {
                    sInstance = new ConnectAnimManager();
                }
            }
        }
        return sInstance;
    }

    public void setRemoteAnim(RectFSpringAnim remoteAnim) {
        mRemoteAnim = remoteAnim;
        Log.i("ConnectAnimManager", "setRemoteAnim = " + remoteAnim);
    }

    /**
     * The closing icon view stored here is kept from recycling by connectRecentAnimForOpening
     * until the retargeted animation ends.
     */
    public void setRecentAnim(RectFSpringAnim anim, FloatingIconView floatingIconView) {
        mRecentAnim = anim;
        mClosingFloatingIconView = floatingIconView;
    }

    public boolean isRecentAnimRunning() {
        return mRecentAnim != null && mRecentAnim.isRunning();
    }

    public boolean isRemoteOpenAnimRunning() {
        return mRemoteAnim != null && mRemoteAnim.isRunning();
    }

    /** True while a connected copy waits on the remote open animation (see isConnectingRemote). */
    public boolean isWaitingForRemoteAnim() {
        return isConnectingRemote;
    }

    /**
     * A running recent animation takes priority: it is retargeted in place and the gesture state
     * machine is notified. Otherwise the remote open animation is connected, and that path returns
     * early if nothing suitable is running.
     */
    public void connectOpeningAnim(RectFSpringAnim remoteAnim, RectF recentEndRect, GestureStateMachine gestureStateMachine) {
        Log.i("ConnectAnimManager", "connectOpeningAnim isRecentAnimRunning = " + isRecentAnimRunning());
        if (isRecentAnimRunning()) {
            connectRecentAnimForOpening(recentEndRect);
            if (gestureStateMachine != null) {
                gestureStateMachine.sendMessage(11);
            }
        } else {
            connectRemoteAnim(remoteAnim);
        }
    }

    private void setNavAnimToLauncherFalse() {
        BaseRecentsImpl recents = Application.getInstance().getRecentsImpl();
        if (recents != null && recents.getNavStubView() != null) {
            recents.getNavStubView().setIsAnimatingToLauncher(false);
        }
    }

    /**
     * Only a recent animation that is still running and is an open animation can be retargeted;
     * anything else is logged with a stack trace and left alone.
     */
    private void connectRecentAnimForOpening(RectF endRect) {
        if (mRecentAnim == null || !mRecentAnim.isRunning() || !mRecentAnim.isOpenAnim()) {
            Log.i("ConnectAnimManager", "connectAnim return, anim = " + mRecentAnim, new Exception());
            return;
        }
        if (mClosingFloatingIconView != null) {
            // Held back from recycling so the icon survives the retarget; the end listener turns
            // recycling back on and forces it to end.
            mClosingFloatingIconView.setNeedRecycle(false);
        }
        setNavAnimToLauncherFalse();
        setInitDimLayerStartAlpha(false);
        mRecentAnim.updateEndRectF(endRect);
        // The animation keeps its current motion but heads for the new end rect with CLOSE_TO_DRAG
        // parameters; isRecentBreakOpenAnimRunning checks for this type.
        mRecentAnim.setAnimParamByType(RectFSpringAnim.AnimType.CLOSE_TO_DRAG);
        mFromRecent = mRecentAnim.isFromRecent();
        mFirstStart.set(mRecentAnim.getStartRect());
        // Existing listeners are cleared before the one below is added, so the end handling below
        // is what runs when the retargeted animation finishes.
        mRecentAnim.clearRectFSpringAnimListener();
        mRecentAnim.addAnimatorListener(new RectFSpringAnim.RectFSpringAnimListener() {

            @Override
            public void onAnimationStart(RectFSpringAnim anim) {
                Log.i("ConnectAnimManager", "connectRecentAnimForOpening onAnimationStart");
            }

            @Override
            public void onAnimationCancel(RectFSpringAnim anim) {
                Log.i("ConnectAnimManager", "connectRecentAnimForOpening onAnimationCancel", new Exception());
            }

            @Override
            public void onAnimationEnd(RectFSpringAnim anim) {
                Log.i("ConnectAnimManager", "connectRecentAnimForOpening onAnimationEnd");
                // The pending finish callback runs only when the last type is OPEN_FROM_HOME. In
                // every case the connect-running flag is cleared.
                if (anim.getLastAminType() == RectFSpringAnim.AnimType.OPEN_FROM_HOME) {
                    getFinishCallback().executeFinishCallback();
                }
                getFinishCallback().setConnectAnimRunning(false);
                if (mClosingFloatingIconView != null) {
                    mClosingFloatingIconView.setNeedRecycle(true);
                    mClosingFloatingIconView.forceToEnd();
                }
                // Icon cleanup applies only to launches not started from recents. A floating icon
                // layer is released before a floating icon view, and only one of them is handled.
                if (!mFromRecent) {
                    if (mOpenFloatingIconLayer != null) {
                        mOpenFloatingIconLayer.release();
                        if (mRecentAnimTarget != null) {
                            mRecentAnimTarget.onLaunchAppAnimEnd();
                        }
                    } else if (mOpenFloatingIconView != null) {
                        mOpenFloatingIconView.setNeedRecycle(true);
                        mOpenFloatingIconView.recycle();
                    }
                }
            }
        });
        // Set after the listener is attached, so the flag is true only while an end handler is in
        // place to clear it.
        getFinishCallback().setConnectAnimRunning(true);
    }

    public void handleNonAppToHome() {
        if (mOpenFloatingIconView != null) {
            mOpenFloatingIconView.resetShortcutIcon();
        }
    }

    /**
     * Falls back to the stored mRemoteAnim when the passed animation is null or stopped. It then
     * bails out if there is no running open animation or if an earlier connected copy in mAnim is
     * still running, so only one copy is driven at a time.
     */
    public void connectRemoteAnim(RectFSpringAnim remoteAnim) {
        Log.i("ConnectAnimManager", "connectRemoteAnim");
        NavStubView finalNavView;
        if (remoteAnim == null || !remoteAnim.isRunning()) {
            Log.i("ConnectAnimManager", "set anim == null || !anim.isRunning()");
            remoteAnim = mRemoteAnim;
        }
        if (remoteAnim == null || !remoteAnim.isRunning() || !remoteAnim.isOpenAnim()
                || mAnim != null && mAnim.isRunning()) {
            Log.e("ConnectAnimManager", "connectAnim return, anim = " + remoteAnim + ", mAnim = " + mAnim);
            return;
        }

        isConnectingRemote = true;
        BaseRecentsImpl recents = Application.getInstance().getRecentsImpl();
        if (recents != null && recents.getNavStubView() != null) {
            finalNavView = recents.getNavStubView();
        } else {
            finalNavView = null;
        }
        // Captured once as a final local so the listener and update lambda below always use the
        // same nav view, which may be null.
        final NavStubView navView = finalNavView;
        setInitDimLayerStartAlpha(false);

        // The open icon is kept alive and its shortcut icon left as is while the copy runs;
        // resetIcon restores both flags.
        if (mOpenFloatingIconView != null) {
            mOpenFloatingIconView.setNeedRecycle(false);
            mOpenFloatingIconView.setNeedResetShortcutIcon(false);
        }
        remoteAnim.setIsConnectRemote(true);
        mFromRecent = remoteAnim.isFromRecent();
        mFirstStart.set(remoteAnim.getStartRect());
        // From here on, mAnim is the animation that gets driven. All listeners and the update
        // callback are attached to this copy, not to remoteAnim.
        mAnim = remoteAnim.copyCurrentAnimNextState();
        mAnim.addAnimatorListener(new RectFSpringAnim.RectFSpringAnimListener() {
            @Override
            public void onAnimationStart(RectFSpringAnim anim) {
                Log.i("ConnectAnimManager", "RectFSpringAnimListener onAnimationStart");
            }

            @Override
            public void onAnimationCancel(RectFSpringAnim anim) {
                isConnectingRemote = false;
                resetIcon();
                Log.i("ConnectAnimManager", "RectFSpringAnimListener onAnimationCancel");
            }

            // Runs on both end and cancel, and only for launches not from recents. The icon layer
            // is released, and the shortcut alpha reset, only when no recent animation is running.
            // Otherwise the floating icon view is set to recycle and finished at once.
            private void resetIcon() {
                Log.i("ConnectAnimManager", "resetIcon mFromRecent = " + mFromRecent + " isRecentAnimRunning() = " + isRecentAnimRunning());
                if (!mFromRecent) {
                    if (mOpenFloatingIconLayer != null && !isRecentAnimRunning()) {
                        mOpenFloatingIconLayer.release();
                        if (navView != null && mRemoteAnimTarget != null) {
                            navView.resetShortcutIconAlpha(mRemoteAnimTarget);
                        }
                    } else {
                        if (mOpenFloatingIconView != null) {
                            mOpenFloatingIconView.setNeedRecycle(true);
                            mOpenFloatingIconView.setNeedResetShortcutIcon(true);
                            mOpenFloatingIconView.finishImmediately();
                        }
                    }
                }
            }

            @Override
            public void onAnimationEnd(RectFSpringAnim anim) {
                isConnectingRemote = false;
                Log.i("ConnectAnimManager", "RectFSpringAnimListener onAnimationEnd");
                getFinishCallback().setConnectAnimRunning(false);
                resetIcon();
                // On Android U and later this returns before the finish callback and target
                // release. On earlier versions the finish callback runs, and opening targets are
                // released when the launch came from recents.
                if (AndroidVersionUtils.ATLEAST_U) {
                    return;
                }
                getFinishCallback().executeFinishCallback();
                if (mFromRecent && openingTargets != null) {
                    openingTargets.release();
                }
            }
        });


        // Two progress modes. When the dim start alpha has been initialised, progress is measured
        // against the current target rect. Dim goes from mBreakAnimStartDimAlpha toward the nav
        // view's dim by break progress; for example, 0.2 + (0.6 − 0.2) × 0.5 = 0.4. Otherwise
        // progress and dim use mFirstStart and the first target rect, and the frame counts as a
        // first update. connectRemoteAnim clears the flag before starting, so the second mode
        // applies unless something sets it again.
        mAnim.addOnUpdateListener((rect, progress, radii, appAlpha, velocity) -> {
            float currentProgress;
            float dimProgress;
            boolean isFirstUpdate;
            // when coming from recents the nav view already moves the task, so skip the surface update
            boolean taskUpdatedByNav = false;
            if (isInitDimLayerStartAlpha()) {
                RectF lastAnimEndRect = mAnim.getTargetRect();
                int progressCalculateType = mAnim.getProgressCalculateType();
                float breakProgress = RectFSpringAnim.getRealProgress(rect, mBreakStartRectF, lastAnimEndRect, progressCalculateType);
                currentProgress = RectFSpringAnim.getRealProgress(rect, mFirstStart, lastAnimEndRect, progressCalculateType);
                if (navView != null) {
                    dimProgress = mBreakAnimStartDimAlpha + (navView.getDimAlpha() - mBreakAnimStartDimAlpha) * breakProgress;
                    if (mFromRecent) {
                        navView.updateTaskPosition(rect, 0, radii, 1f);
                        navView.updateCurrentRect(rect);
                        taskUpdatedByNav = true;
                    } else {
                        navView.updateCurrentRect(rect);
                    }
                } else {
                    dimProgress = currentProgress;
                }
                isFirstUpdate = false;
            } else {
                currentProgress = RectFSpringAnim.getRealProgress(rect, mFirstStart, mAnim.getFirstTargetRect(), mAnim.getProgressCalculateType());
                dimProgress = currentProgress;
                isFirstUpdate = true;
            }
            // From recents, the task surface is moved through TaskViewUtils only if the nav view
            // did not already move it, and the home surface is dimmed only when setControl asked
            // for it. Otherwise the full open-animation update runs, but only after both
            // homeParams and transformParams are set.
            if (mFromRecent) {
                if (!taskUpdatedByNav && clipAnimationHelper != null && transformParams != null && openingTargets != null) {
                    TaskViewUtils.updateOpenAnimRecent(transformParams, clipAnimationHelper, openingTargets, rect, radii, isVerticalClip, isClipFromLeftOrTop, launchPosition);
                }
                if (needUpdateDim && openingTargets != null) {
                    DimLayer.getInstance().dim(dimProgress, openingTargets.getHomeSurfaceControlCompat(), isFirstUpdate);
                }
            } else {
                if (homeParams != null && transformParams != null) {
                    boolean currentRecentStackVisible = navView != null ? navView.isShowRecents() : false;
                    QuickstepAppTransitionManagerImpl.openAnimUpdate(rect, mTargetView, currentProgress, radii.getOuterCornerRadius(), appAlpha, isUseTranslucentAnim, mRemoteAnimTarget, currentRotation,
                            clipAnimationHelper, transformParams, homeParams, openingTargets, mOpenFloatingIconView,
                            mOpenFloatingIconLayer, currentRotationIconLoc, currentDisplayRotation, homeRotation, radiusScale, isIgnoreIconAnim, isFirstUpdate, dimProgress, 1, true, currentRecentStackVisible);
                }
            }
        });
        getFinishCallback().setConnectAnimRunning(true);
        // The copy is handed to the breakable-animation manager before it starts, with no second
        // animation and a false flag.
        IconAndTaskBreakableAnimManager.getInstance().setupAnimAndBreakLast(mAnim, null, false);
        mAnim.startInMainThread();
    }

    public RectFSpringAnim getRecentAnim() {
        return isRecentAnimRunning() ? mRecentAnim : null;
    }

    /**
     * A running recent animation wins; the connected remote copy is retargeted only when no recent
     * animation is running.
     */
    public void updateEndRectF(RectF recentEndRect) {
        if (isRecentAnimRunning()) {
            mRecentAnim.updateEndRectF(recentEndRect);
        } else if (isRemoteOpenBreakAnimRunning()) {
            getRemoteOpenBreakAnim().updateEndRectF(recentEndRect);
        }
    }

    /**
     * Reflects the flag that both connect paths set on start and clear in their end listeners.
     */
    public boolean isAnimRunning() {
        return getFinishCallback().isConnectAnimRunning();
    }

    /**
     * Always false when connect animations are disabled, even if mAnim is running.
     */
    public boolean isRemoteOpenBreakAnimRunning() {
        return USE_CONNECT_ANIM && mAnim != null && mAnim.isRunning();
    }

    public RectFSpringAnim getRemoteOpenBreakAnim() {
        return mAnim;
    }

    public boolean isInitDimLayerStartAlpha() {
        return mInitDimLayerStartAlpha;
    }

    public void setInitDimLayerStartAlpha(boolean initDimLayerStartAlpha) {
        mInitDimLayerStartAlpha = initDimLayerStartAlpha;
    }

    public void setIsAppPairAnim(boolean isAppPairAnim) {
        mIsAppPairAnim = isAppPairAnim;
    }

    /**
     * These inputs are read on every frame of the connected copy when the launch came from
     * recents, so new values take effect on the next update.
     */
    public void setControl(ClipAnimationHelper.TransformParams transformParams, ClipAnimationHelper clipAnimationHelper, RemoteAnimationTargetSet openingTargets, boolean isVerticalClip, boolean isClipFromLeftOrTop, int launchPosition, boolean needUpdateDim) {
        this.transformParams = transformParams;
        this.clipAnimationHelper = clipAnimationHelper;
        this.openingTargets = openingTargets;
        this.isVerticalClip = isVerticalClip;
        this.isClipFromLeftOrTop = isClipFromLeftOrTop;
        this.launchPosition = launchPosition;
        this.needUpdateDim = needUpdateDim;
    }

    public void cancelEndDetector() {
        if (USE_CONNECT_ANIM && mMultiAnimationEndDetector != null) {
            mMultiAnimationEndDetector.cancel();
        }
    }

    /**
     * True only for a running recent open animation that connectRecentAnimForOpening switched to
     * CLOSE_TO_DRAG.
     */
    public boolean isRecentBreakOpenAnimRunning() {
        return USE_CONNECT_ANIM && isRecentOpenAnimRunning() && mRecentAnim.getLastAminType() == RectFSpringAnim.AnimType.CLOSE_TO_DRAG;
    }

    public boolean isRecentOpenAnimRunning() {
        return isRecentAnimRunning() && mRecentAnim.isOpenAnim();
    }

    public RectFSpringAnim getExitAnim() {
        return mExitAnim;
    }

    public boolean isExitAnimRunning() {
        return mExitAnim != null && mExitAnim.isRunning();
    }

    public LaunchAppAndBackHomeAnimTarget getRemoteAnimTarget() {
        return mRemoteAnimTarget;
    }

    public void setCurrentHomeScale(float currentHomeScaleInGestureThread) {
        mCurrentHomeScaleInGestureThread = currentHomeScaleInGestureThread;
    }

    /**
     * Clears references only; flags such as isConnectingRemote and mFromRecent keep their values.
     * The end detector is created only in the constructor, so after this cancelEndDetector does
     * nothing.
     */
    public void resetManager() {
        mRemoteAnimTarget = null;
        mRecentAnimTarget = null;
        clipAnimationHelper = null;
        homeParams = null;
        transformParams = null;
        mAnim = null;
        mRecentAnim = null;
        mRemoteAnim = null;
        mExitAnim = null;
        mOpenFloatingIconView = null;
        mClosingFloatingIconView = null;
        mOpenFloatingIconLayer = null;
        mTargetView = null;
        openingTargets = null;
        mMultiAnimationEndDetector = null;
    }

    /**
     * Cancels both the recent and the exit animation if either is running, and returns true if at
     * least one was cancelled.
     */
    public boolean cancelClosingAnim() {
        boolean isCancelAnim = false;
        if (isRecentAnimRunning()) {
            getRecentAnim().cancel();
            isCancelAnim = true;
        }
        if (isExitAnimRunning()) {
            getExitAnim().cancel();
            isCancelAnim = true;
        }
        return isCancelAnim;
    }
}
