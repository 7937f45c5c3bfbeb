/*
 * Runs the launcher side of app open and close window animations. On Android U and later it
 * registers three shell remote transitions with the system UI proxy. Each transition's start and
 * merge callbacks are forwarded to the StateManager singleton as events, so the animation itself
 * runs elsewhere. The static openAnimUpdate is called once per frame of an app-open animation; it
 * sets the window's alpha, rect and radius, and moves a floating icon over it by one of two
 * rendering paths. The class also holds an optional RemoteAnimationProvider that is consumed once,
 * when the launcher opens over the wallpaper. release undoes the registration through
 * unregisterRemoteTransitions, and the mIsRegisterRemoteTransition flag keeps register and
 * unregister paired.
 */
package com.miui.home.recents;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceControl;
import android.view.View;
import android.window.IRemoteTransition;
import android.window.IRemoteTransitionFinishedCallback;
import android.window.TransitionInfo;

import com.android.hideapi.RemoteTransitionExpose;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.RemoteAnimationAdapterCompat;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.recents.system.TransitionFilterCompat;
import com.android.systemui.shared.recents.system.WindowManagerWrapper;
import com.android.systemui.shared.system.RemoteTransitionCompat;
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.drawable.LayerAdaptiveIconDrawable;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DragLayer;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.launcher.util.CoordinateTransforms;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.RemoteTransitionBase;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.breakableAnim.IconAndTaskBreakableAnimManager;
import com.miui.home.recents.event.OpenWidgetFromElementTransitionReceivedEvent;
import com.miui.home.recents.event.RemoteTransitionInfo;
import com.miui.home.recents.event.RemoteTransitionReceivedEvent;
import com.miui.home.recents.util.ClipAnimationHelper;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.RemoteAnimationProvider;
import com.miui.home.recents.util.RemoteAnimationTargetSet;
import com.miui.home.recents.views.FloatingIconView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.O)
public abstract class QuickstepAppTransitionManagerImpl extends LauncherAppTransitionManager {
    private static final String TAG = "QuickstepAppTransitionManagerImpl";
    /**
     * The launcher and its drag layer are held weakly, so this manager does not keep them alive;
     * getLauncher can therefore return null at any time, and callers check for that.
     */
    private final WeakReference<BaseLauncher> mLauncher;
    private final WeakReference<DragLayer> mDragLayer;
    private final Handler mHandler;
    private final boolean mIsRtl;
    Context mContext;

    private ActivityOptions mActivityOptions;
    private FloatingIconLayer mOpenFloatingIconLayer;
    private FloatingIconLayer mCloseFloatingIconLayer;
    private FloatingIconView mOpeningFloatingIconView;
    private FloatingIconView mClosingFloatingIconView;
    private WeakReference<View> mLaunchingViewRef;
    private WeakReference<LaunchAppAndBackHomeAnimTarget> mOpeningAnimTargetRef;
    private boolean mNeedResetContentView;

    /**
     * A public, mutable, static list of package names shared by every instance; the static block
     * below seeds it with one entry.
     */
    public static ArrayList<String> TRANSLUCENT_PACKAGE = new ArrayList<>();

    static {
        TRANSLUCENT_PACKAGE.add("com.android.quicksearchbox");
    }

    private RemoteTransitionCompat mAppCloseToHomeRemoteTransitionCompat;
    private RemoteTransitionCompat mElementOpenRemoteTransitionCompat;
    private RemoteTransitionCompat mAppOpenWithoutSourceRemoteTransitionCompat;
    /**
     * True between a successful registerRemoteTransitions and the matching
     * unregisterRemoteTransitions; it stops the same handlers from being registered twice.
     */
    private boolean mIsRegisterRemoteTransition;
    private RemoteAnimationProvider mRemoteAnimationProvider;
    private RemoteAnimationAdapterCompat mRemoteAnimationAdapterCompat;
    private float mNoIconRadius = 20;
    private RectFSpringAnim mRectFSpringAnim;

    /**
     * Handler for transitions matched by the four close-to-home filters. On start it lets the base
     * class record the transition first, then posts an event; on merge it skips the base class and
     * posts the same event type, with the merge flag true and the merge target attached.
     */
    private final IRemoteTransition mAppCloseToHomeRemoteTransition = new RemoteTransitionBase(1) {
        @Override
        public void startAnimation(IBinder token, TransitionInfo info, SurfaceControl.Transaction t, IRemoteTransitionFinishedCallback finishCallback) {
            super.startAnimation(token, info, t, finishCallback);
            StateManager.Companion.getInstance().sendEvent(new RemoteTransitionReceivedEvent(new RemoteTransitionInfo(token,
                    mMainInfoDebugId, info, t, finishCallback, false, null, mTransitionType)));
        }

        @Override
        public void mergeAnimation(IBinder transition, TransitionInfo info, SurfaceControl.Transaction t, IBinder mergeTarget, IRemoteTransitionFinishedCallback finishCallback) throws RemoteException {
            StateManager.Companion.getInstance().sendEvent(new RemoteTransitionReceivedEvent(new RemoteTransitionInfo(transition,
                    mMainInfoDebugId, info, t, finishCallback, true, mergeTarget, mTransitionType)));
        }
    };

    /**
     * Handler for element-open transitions; same start/merge pattern as above, but it posts the
     * widget-from-element event type, so StateManager can route it to a different state.
     */
    private final IRemoteTransition mElementOpenRemoteTransition = new RemoteTransitionBase(2) {
        @Override
        public void startAnimation(IBinder token, TransitionInfo info, SurfaceControl.Transaction t, IRemoteTransitionFinishedCallback finishCallback) {
            super.startAnimation(token, info, t, finishCallback);
            StateManager.Companion.getInstance().sendEvent(new OpenWidgetFromElementTransitionReceivedEvent(new RemoteTransitionInfo(token,
                    mMainInfoDebugId, info, t, finishCallback, false, null, mTransitionType)));
        }

        @Override
        public void mergeAnimation(IBinder transition, TransitionInfo info, SurfaceControl.Transaction t, IBinder mergeTarget, IRemoteTransitionFinishedCallback finishCallback) throws RemoteException {
            StateManager.Companion.getInstance().sendEvent(new OpenWidgetFromElementTransitionReceivedEvent(new RemoteTransitionInfo(transition,
                    mMainInfoDebugId, info, t, finishCallback, true, mergeTarget, mTransitionType)));
        }
    };

    /**
     * Handler for app-open-without-source transitions; it posts the same event type as the
     * close-to-home handler, and the two are told apart only by the transition type carried in the
     * info.
     */
    private final IRemoteTransition mAppOpenWithoutSourceRemoteTransition = new RemoteTransitionBase(3) {
        @Override
        public void startAnimation(IBinder token, TransitionInfo info, SurfaceControl.Transaction t, IRemoteTransitionFinishedCallback finishCallback) {
            super.startAnimation(token, info, t, finishCallback);
            StateManager.Companion.getInstance().sendEvent(new RemoteTransitionReceivedEvent(new RemoteTransitionInfo(token,
                    mMainInfoDebugId, info, t, finishCallback, false, null, mTransitionType)));
        }

        @Override
        public void mergeAnimation(IBinder transition, TransitionInfo info, SurfaceControl.Transaction t, IBinder mergeTarget, IRemoteTransitionFinishedCallback finishCallback) throws RemoteException {
            StateManager.Companion.getInstance().sendEvent(new RemoteTransitionReceivedEvent(new RemoteTransitionInfo(transition,
                    mMainInfoDebugId, info, t, finishCallback, true, mergeTarget, mTransitionType)));
        }
    };

    public QuickstepAppTransitionManagerImpl(Context context) {
        BaseLauncher launcher = Application.getLauncher();
        mLauncher = new WeakReference<>(launcher);
        // The drag layer is captured once, here; if no launcher exists yet, the reference stays
        // empty for this instance's lifetime.
        mDragLayer = launcher != null ? new WeakReference<>(launcher.getDragLayer()) : new WeakReference<>(null);
        mHandler = new Handler(Looper.getMainLooper());
        mIsRtl = DeviceConfigs.isLayoutRtl();
        context.getResources();
        mContext = context;
        // Registration is tried at construction. If the launcher or the shell transitions are not
        // ready, it returns early without setting the flag, so a later call can still register.
        registerRemoteTransitions();
    }

    protected BaseLauncher getLauncher() {
        return mLauncher.get();
    }

    @Override
    public ActivityOptions getActivityLaunchOptions(BaseLauncher launcher, View v, Rect rect) {
        // Logs the icon rect at error level on every launch, then leaves the options to the parent
        // class.
        Log.e(TAG, "getActivityLaunchOptions iconLoc=" + rect);
        return super.getActivityLaunchOptions(launcher, v, rect);
    }

    @Override
    public void onFsGestureStart() {
        mNeedResetContentView = false;
    }

    /**
     * Only acts when the launcher is in the NORMAL state; the reset it queues posts a further task
     * of its own to the main executor.
     */
    public void onFocusNotifyStartActivityFinish() {

        if (getLauncher() != null && getLauncher().getStateManager().getState() == LauncherState.NORMAL) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> resetContentView());
        }
    }
    /**
     * Interrupts an open animation: it breaks any app-pair animation and tells the spring
     * animation not to snap to its target rect when it ends, so it stops where it was left.
     */
    public void breakOpenAnim() {
        BaseLauncher launcher = mLauncher.get();
        if (launcher != null && launcher.getAppPairController() != null) {
            launcher.getAppPairController().breakAppPairAnimation();
        }
        if (mRectFSpringAnim != null) {
            mRectFSpringAnim.setMoveToTargetRectWhenAnimEnd(false);
        }
    }

    /**
     * Reads true only while finishAppPairAnimation runs inside doAnimationFinish, so code reached
     * from that call can tell the finish came from here.
     */
    boolean mIsDoAnimationFinish = false;
    public void doAnimationFinish() {
        mIsDoAnimationFinish = true;
        BaseLauncher launcher = mLauncher.get();
        if (launcher != null && launcher.getAppPairController() != null) {
            launcher.getAppPairController().finishAppPairAnimation();
        }
        mIsDoAnimationFinish = false;
    }

    public void setRemoteAnimationProvider(RemoteAnimationProvider provider, CancellationSignal cancellationSignal) {
        mRemoteAnimationProvider = provider;
        // The cancel listener clears the field only if it still holds this same provider, so
        // cancelling an older signal cannot drop a provider registered later.
        cancellationSignal.setOnCancelListener(() -> {
            if (provider == mRemoteAnimationProvider) {
                mRemoteAnimationProvider = null;
            }
        });
    }

    public void clearRemoteAnimationProvider() {
        mRemoteAnimationProvider = null;
    }

    public RemoteAnimationProvider getRemoteAnimationProvider() {
        return mRemoteAnimationProvider;
    }

    /**
     * When the launcher opens over the wallpaper among the targets and a provider is set here, that
     * provider's window animation runs, once, and true tells the caller to skip its own. Otherwise
     * nothing is done and false is returned.
     */
    public boolean onCreateWallpaperOpenAnimation(RemoteAnimationTargetCompat[] appTargets,
            LauncherAnimationRunner.AnimationResult result) {
        // The field is copied to a local because it is cleared before createWindowAnimation is
        // called; the provider is thus used at most once.
        RemoteAnimationProvider provider = mRemoteAnimationProvider;
        if (provider == null || appTargets == null) {
            return false;
        }
        for (RemoteAnimationTargetCompat target : appTargets) {
            if (target.mode == RemoteAnimationTargetCompat.MODE_OPENING && target.isHomeActivityType()) {
                mRemoteAnimationProvider = null;
                result.setAnimation(provider.createWindowAnimation(appTargets));
                return true;
            }
        }
        return false;
    }

    /**
     * When SoscSplitScreenController reports support, the rect is left in its own coordinates
     * instead of being mapped to home.
     */
    private static void modifyRectFToHome(ClipAnimationHelper helper, RectF rectF) {
        if (SoscSplitScreenController.getInstance().isSupportSosc()) {
            return;
        }
        helper.modifyRectFToHome(rectF);
    }

    /**
     * Per-frame update for an app-open animation. The window alpha comes from progress unless the
     * animation is finishing, in which case the caller's floatIcongAlpha is used as is. It then
     * either scales the home surface and draws the icon on a FloatingIconLayer (simple-anim
     * devices), or moves a FloatingIconView over the window. currentRectF may be inset and
     * remapped in place, so the caller's rect changes.
     */
    public static void openAnimUpdate(RectF currentRectF, View launchingIcon, float progress,
                                      float windowAlpha, float floatIcongAlpha,
                                      boolean animFinishing, LaunchAppAndBackHomeAnimTarget iconTarget, int rotation,
                                      ClipAnimationHelper clipAnimationHelper, ClipAnimationHelper.TransformParams params,
                                      ClipAnimationHelper.TransformParams homeParams,
                                      RemoteAnimationTargetSet targetSet,
                                      FloatingIconView openingFloatingIconView,
                                      FloatingIconLayer openFloatingIconLayer,
                                      Rect initRect,
                                      int launcherWidth,
                                      int launcherHeight,
                                      float cornerRadiusScaleByWidth,
                                      boolean simulatedAnim,
                                      boolean launchAnalyze,
                                      float alphaRatio,
                                      int transformFlag,
                                      boolean windowAlphaController,
                                      boolean isKeyguardOccludeWithDismissAnim) {
        float alpha = floatIcongAlpha;

        if (!animFinishing) {
            // Window fades in while progress moves from 0.1 to 0.3
            alpha = Math.min(1, Math.max(0, (progress - 0.1f) / 0.20000002f));
            // When the icon target manages its own alpha and the caller sets
            // windowAlphaController, the window is shown fully opaque from the first frame instead
            // of fading in.
            if (iconTarget != null && iconTarget.needChangeIconAlpha()) {
                if (windowAlphaController) {
                    alpha = 1.0f;
                }
            }
        }

        // The value passed as windowAlpha is applied here as the window radius, and below, divided
        // by cornerRadiusScaleByWidth, as the floating icon's radius.
        params
                .setTargetAlpha(alpha)
                .setRect(currentRectF)
                .setClipProgress(0.0f)
                .setRadius(windowAlpha);

        if (DeviceLevelUtils.isUseSimpleAnim()) {
            // Home stays at scale 1 until progress 0.3, then moves linearly toward the overview
            // shortcut-menu scale. For example, if that scale were 0.9, then at progress 1 the
            // result is (0.9 - 1) * 0.7 + 1 = 0.93.
            float currentShortcutScale = (LauncherState.OVERVIEW.getShortcutMenuLayerScale() - 1.0f) * Math.max(0, (progress - 0.3f)) + 1.0f;
            if (isKeyguardOccludeWithDismissAnim) {
                currentShortcutScale = 1.0f;
            }
            homeParams.setTargetAlpha(1).setScale(currentShortcutScale);
            // The current home scale is published to ConnectAnimManager so other animations can
            // start from it.
            ConnectAnimManager.getInstance().setCurrentHomeScale(homeParams.scale);
            clipAnimationHelper.applyTransformNew(targetSet, params, homeParams, transformFlag);
            // The floating icon layer is drawn on the home surface only while the window is still
            // translucent. Once alpha reaches 1 the layer is released, and the release check stops
            // it from being drawn again on later frames.
            if (openFloatingIconLayer != null
                    && !openFloatingIconLayer.isReleaseOpenFloatingIconLayer()) {
                if (alpha < 1) {
                    modifyRectFToHome(clipAnimationHelper, currentRectF);
                        openFloatingIconLayer.showFloatingIcon(
                                targetSet.getHomeSurfaceControlCompat(),
                                CoordinateTransforms.transformCoordinate(
                                        launcherWidth, launcherHeight, currentRectF),
                                progress,
                                windowAlpha / cornerRadiusScaleByWidth,
                                1);
                } else {
                    openFloatingIconLayer.release();
                }
            }
        } else {
            // On the first frame in which the floating icon view is not visible, an applier built
            // from that view is put on params before the view is shown, so this frame's transform
            // and later ones go through it.
            if (openingFloatingIconView != null
                    && openingFloatingIconView.getVisibility() != View.VISIBLE) {
                params.setSyncTransactionApplier(
                        new SyncRtSurfaceTransactionApplierCompat(openingFloatingIconView));
                openingFloatingIconView.setVisibility(View.VISIBLE);
            }

            clipAnimationHelper.applyTransformNew(targetSet, params, null, transformFlag);

            if (openingFloatingIconView != null && iconTarget != null) {
                // With old-style icons the rect is grown by the icon's transparent edge, scaled by
                // how far the rect has grown. For example, an initial height of 100, a current
                // height of 200 and an edge of 5 give an inset of -10, so each side grows by 10.
                if (!DeviceConfigs.isNewIcons()) {
                    float adjustedInset = -(currentRectF.height() * 1.0f / initRect.height()
                            * iconTarget.getIconTransparentEdge());
                    currentRectF.inset(adjustedInset, adjustedInset);
                }
                modifyRectFToHome(clipAnimationHelper, currentRectF);
                openingFloatingIconView.update(
                        currentRectF,
                        !isPairIcon(launchingIcon) || alpha != 1 ? 1 : 0,
                        progress,
                        windowAlpha / cornerRadiusScaleByWidth);
            }
        }

        // The alpha change is reported only for real, non-simulated animations and not while
        // finishing. It is posted to the main thread, and the lambda needs the effectively final
        // copy.
        if (!simulatedAnim && iconTarget != null && iconTarget.needChangeIconAlpha()) {
            if (!animFinishing) {
                float finalAlpha = alpha;
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> iconTarget.onLaunchAppWindowAlphaChange(finalAlpha));
            }
        }
    }

    @Override
    public void registerRemoteTransitions() {
        // Needs Android U, a live launcher and initialized shell transitions; each missing
        // condition returns without setting the flag.
        if (!AndroidVersionUtils.ATLEAST_U) {
            return;
        }
        BaseLauncher launcher = getLauncher();
        if (null == launcher) {
            Log.e(TAG, "registerRemoteTransitions: launcher is null, return");
            return;
        }
        SystemUiProxyWrapper miuiSystemUiProxyWrapper = MiuiSystemUiProxyWrapper.INSTANCE;
        if (!miuiSystemUiProxyWrapper.isShellTransitionInitialized()) {
            Log.e(TAG, "registerRemoteTransitions: shell transitions not init, return");
            return;
        }
        Log.d(TAG, "registerRemoteTransitions: mIsRegisterRemoteTransition=" + mIsRegisterRemoteTransition);
        // The permission check always returns true, so only the flag decides whether the three
        // registrations, the transaction-queue sharing and the flag update happen.
        if (hasControlRemoteAppTransitionPermission()&&!mIsRegisterRemoteTransition) {
            registerAppCloseToHomeRemoteTransitions(launcher, miuiSystemUiProxyWrapper);
            registerElementOpenRemoteTransitions(launcher, miuiSystemUiProxyWrapper);
            registerAppOpenWithoutSourceRemoteTransitions(launcher, miuiSystemUiProxyWrapper);
            miuiSystemUiProxyWrapper.shareTransactionQueue();
            mIsRegisterRemoteTransition = true;
        }
    }

    /**
     * One remote transition object is registered under four filters: app task close, element
     * close, split back and half-split back. All four start from the no-keyguard filter, and all
     * four route to the same close-to-home handler.
     */
    private void registerAppCloseToHomeRemoteTransitions(BaseLauncher launcher, SystemUiProxyWrapper miuiSystemUiProxyWrapper) {
        mAppCloseToHomeRemoteTransitionCompat =
                new RemoteTransitionCompat(RemoteTransitionExpose.newInstance(mAppCloseToHomeRemoteTransition));
        TransitionFilterCompat appTaskTransitionFilter = getNokeyguardTransitionFilter();
        appTaskTransitionFilter.initRequirements(launcher);
        miuiSystemUiProxyWrapper.registerRemoteTransition(mAppCloseToHomeRemoteTransitionCompat, appTaskTransitionFilter);

        TransitionFilterCompat elementFilter = getNokeyguardTransitionFilter();
        elementFilter.initElementCloseRequirements(launcher);
        miuiSystemUiProxyWrapper.registerRemoteTransition(mAppCloseToHomeRemoteTransitionCompat, elementFilter);

        TransitionFilterCompat splitTransitionFilter = getNokeyguardTransitionFilter();
        splitTransitionFilter.initSplitBackRequirements(launcher);
        miuiSystemUiProxyWrapper.registerRemoteTransition(mAppCloseToHomeRemoteTransitionCompat, splitTransitionFilter);

        TransitionFilterCompat halfSplitTransitionFilter = getNokeyguardTransitionFilter();
        halfSplitTransitionFilter.initHalfSplitBackRequirements();
        miuiSystemUiProxyWrapper.registerRemoteTransition(mAppCloseToHomeRemoteTransitionCompat, halfSplitTransitionFilter);
    }

    private void registerElementOpenRemoteTransitions(BaseLauncher launcher, SystemUiProxyWrapper miuiSystemUiProxyWrapper) {
        mElementOpenRemoteTransitionCompat =
                new RemoteTransitionCompat(RemoteTransitionExpose.newInstance(mElementOpenRemoteTransition));
        TransitionFilterCompat elementFilter = getNokeyguardTransitionFilter();
        elementFilter.initElementOpenRequirements(launcher);
        miuiSystemUiProxyWrapper.registerRemoteTransition(mElementOpenRemoteTransitionCompat, elementFilter);
    }

    private void registerAppOpenWithoutSourceRemoteTransitions(BaseLauncher launcher, SystemUiProxyWrapper miuiSystemUiProxyWrapper) {
        mAppOpenWithoutSourceRemoteTransitionCompat =
                new RemoteTransitionCompat(RemoteTransitionExpose.newInstance(mAppOpenWithoutSourceRemoteTransition));
        TransitionFilterCompat appTaskWithoutSourceFilter = getNokeyguardTransitionFilter();
        appTaskWithoutSourceFilter.initAppOpenWithoutSourceRequirements(launcher);
        miuiSystemUiProxyWrapper.registerRemoteTransition(mAppOpenWithoutSourceRemoteTransitionCompat, appTaskWithoutSourceFilter);
    }

    @Override
    public void unregisterRemoteTransitions() {
        // Mirrors registerRemoteTransitions: it only acts when registration happened. Each
        // transition is nulled once unregistered, the transaction queue is unshared, and the flag
        // is cleared so a later register call can run again.
        if (!AndroidVersionUtils.ATLEAST_U) {
            return;
        }
        Log.d(TAG, "unregisterRemoteTransitions: mIsRegisterRemoteTransition=" + mIsRegisterRemoteTransition);
        if (hasControlRemoteAppTransitionPermission() && mIsRegisterRemoteTransition) {
            if (null != mAppCloseToHomeRemoteTransitionCompat) {
                MiuiSystemUiProxyWrapper.INSTANCE.unregisterRemoteTransition(mAppCloseToHomeRemoteTransitionCompat);
                mAppCloseToHomeRemoteTransitionCompat = null;
            }
            if (null != mElementOpenRemoteTransitionCompat) {
                MiuiSystemUiProxyWrapper.INSTANCE.unregisterRemoteTransition(mElementOpenRemoteTransitionCompat);
                mElementOpenRemoteTransitionCompat = null;
            }
            if (null != mAppOpenWithoutSourceRemoteTransitionCompat) {
                MiuiSystemUiProxyWrapper.INSTANCE.unregisterRemoteTransition(mAppOpenWithoutSourceRemoteTransitionCompat);
                mAppOpenWithoutSourceRemoteTransitionCompat = null;
            }
            MiuiSystemUiProxyWrapper.INSTANCE.unshareTransactionQueue();
            mIsRegisterRemoteTransition = false;
        }
    }
    
    private boolean hasControlRemoteAppTransitionPermission() {
        return true;
    }

    /**
     * Tears down per-launch animation state: floating icon layers are released before they are
     * dropped, the breakable icon/task animation is released, and then the remote transitions are
     * unregistered.
     */
    @Override
    public void release(){
        super.release();
        mRemoteAnimationAdapterCompat = null;
        mLaunchingViewRef = null;
        mActivityOptions = null;

        if (mOpenFloatingIconLayer != null) {
            mOpenFloatingIconLayer.release();
            mOpenFloatingIconLayer = null;
        }

        if (mCloseFloatingIconLayer != null) {
            mCloseFloatingIconLayer.release();
            mCloseFloatingIconLayer = null;
        }

        mClosingFloatingIconView = null;
        mOpeningFloatingIconView = null;
        mRectFSpringAnim = null;
        IconAndTaskBreakableAnimManager.getInstance().releaseAnim();
        unregisterRemoteTransitions();
    }

    public static List<Task> getRecentTasks(Context context, int currentUserId) {
        // Delegates to the RecentsModel singleton for the given context, passing false to
        // getTaskList.
        return RecentsModel.getInstance(context).getTaskList(false);
    }

    /**
     * Only an IShortcutIcon target whose drawable is a LayerAdaptiveIconDrawable is invalidated,
     * through that drawable's superInvalidateSelf; any other target is left untouched.
     */
    private void invalidateAdaptiveIconDrawable(LaunchAppAndBackHomeAnimTarget target) {
        if (target instanceof IShortcutIcon) {
            Drawable iconDrawable = ((IShortcutIcon) target).getIconDrawable();
            if (iconDrawable instanceof LayerAdaptiveIconDrawable) {
                ((LayerAdaptiveIconDrawable) iconDrawable).superInvalidateSelf();
            }
        }
    }

    public void resetShortcutIconAlpha(LaunchAppAndBackHomeAnimTarget iconView) {
        // The icon is made visible again unless an open animation is running on this very icon;
        // restoring it mid-open would show it alongside the animated one. A null icon is never
        // reset.
        boolean isOpeningTheSameIcon = mOpeningAnimTargetRef != null && iconView == mOpeningAnimTargetRef.get();
        boolean isNeedResetIcon = iconView != null && !(StateManager.Companion.getInstance().isOpenAnimRunning() && isOpeningTheSameIcon);

        Log.d(TAG, "resetShortcutIconAlpha, icon=" + iconView + ", isNeedResetIcon=" + isNeedResetIcon + ", isOpenAnimRunning=" + StateManager.Companion.getInstance().isOpenAnimRunning() + ", isOpeningTheSameIcon=" + isOpeningTheSameIcon);
        if (isNeedResetIcon) {
            iconView.setAnimTargetVisibility(View.VISIBLE);
            invalidateAdaptiveIconDrawable(iconView);
        }
    }

    private void resetContentView() {
        // Skipped entirely while a connect animation is running, so the layer it animates is not
        // reset underneath it.
        if (ConnectAnimManager.USE_CONNECT_ANIM && ConnectAnimManager.getInstance().isAnimRunning()) {
            return;
        }
        // Resets the shortcut menu layer to full alpha and unit scale. The blur step runs only
        // when the navigation stub is not in an app-mode gesture.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            BaseLauncher launcher = getLauncher();
            if (launcher != null) {
                launcher.getShortcutMenuLayer().setAlpha(1.0f);
                launcher.getShortcutMenuLayer().setScaleX(1.0f);
                launcher.getShortcutMenuLayer().setScaleY(1.0f);
                boolean isInAppMode = isInAppModeGesture();
                if (!isInAppMode) {
                    BlurUtils.fastBlurWhenFinishOpenOrCloseApp((com.miui.home.launcher.Launcher) launcher);
                }
            }
        });
    }

    private boolean isInAppModeGesture(){
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        // False if the recents implementation or its navigation stub view is absent.
        return recentsImpl != null && recentsImpl.getNavStubView() != null && recentsImpl.getNavStubView().isInAppModeGesture();
    }

    private static boolean isPairIcon(View view) {
        // A view that is not an IShortcutIcon, null included, counts as not a pair icon.
        return view instanceof IShortcutIcon ? ((IShortcutIcon)view).isPairIcon() : false;
    }

    private TransitionFilterCompat getNokeyguardTransitionFilter() {
        TransitionFilterCompat transitionFilter = new TransitionFilterCompat();
        // Each filter rejects transitions carrying the keyguard visibility flags, so none of these
        // remote handlers receive transitions that involve the lock screen showing or hiding.
        transitionFilter.setNotFlags(WindowManagerWrapper.getInstance().getKeyGuardVisibilityTransitFlags());
        return transitionFilter;
    }
}
