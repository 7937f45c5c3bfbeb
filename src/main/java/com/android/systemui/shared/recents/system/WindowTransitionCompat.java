/*
 * Turns shell remote transitions into launcher animation callbacks. Two IRemoteTransition stubs do
 * the work: the main stub's startAnimation wraps the transition's surfaces into
 * RemoteAnimationTargetCompat arrays, sets layers and counter-rotation, and then calls the
 * listener's opening or closing callback. Its mergeAnimation runs each merged transition through a
 * chain of checks, and either finishes it straight away or passes it to the closing callback or to
 * the recents runner. The pair stub handles paired-task launches. All per-transition state (finish
 * callbacks, transition infos, leashes, task ids, the lock) lives in the one
 * WindowTransitionCallbackHelper. When the listener signals the end, the helper's finish callbacks
 * complete the transitions.
 */
package com.android.systemui.shared.recents.system;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_HOME;
import static android.app.WindowConfiguration.ACTIVITY_TYPE_STANDARD;
import static android.view.WindowManager.TRANSIT_CLOSE;
import static android.view.WindowManager.TRANSIT_OPEN;
import static android.view.WindowManager.TRANSIT_TO_BACK;
import static android.view.WindowManager.TRANSIT_TO_FRONT;
import static android.window.TransitionInfo.FLAG_IS_WALLPAPER;
import static android.window.TransitionInfo.FLAG_TRANSLUCENT;

import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;
import android.view.RemoteAnimationTarget;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.SurfaceControl.Transaction;
import android.view.WindowManager;
import android.window.IHyperRemoteTransition;
import android.window.IHyperRemoteTransitionFinishedCallback;
import android.window.IRemoteTransition;
import android.window.IRemoteTransitionFinishedCallback;
import android.window.RemoteTransition;
import android.window.TransitionInfo;
import android.window.WindowAnimationState;
import android.window.WindowContainerTransaction;

import com.android.hideapi.RemoteTransitionExpose;
import com.android.hideapi.TransitionInfoExpose;
import com.android.systemui.shared.recents.IRecentsAnimationRunnerAtLeastS;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.utilities.DependPairRunnable;
import com.android.systemui.shared.recents.utilities.RecentsAnimationHelper;
import com.android.systemui.shared.recents.utilities.ReflectUtils;
import com.android.systemui.shared.recents.utilities.RemoteAnimationFinishCallbackManager;
import com.android.systemui.shared.recents.utilities.ShellTransitionCallback;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.android.systemui.shared.recents.utilities.WindowTransitionCallbackHelper;
import com.android.wm.shell.util.CounterRotator;
import com.android.wm.shell.util.TransitionUtil;
import com.miui.launcher.common.AnimBackgroundThread;
import com.miui.launcher.utils.BoostHelper;
import com.miui.launcher.utils.BoostRtHelper;
import com.miui.launcher.utils.ConfigurationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * One instance drives one launcher-side transition session. The public finish, merge and query
 * methods act on the state the binder stubs stored in mHelper.
 */
public class WindowTransitionCompat {
    private static String TAG = "WindowTransitionCompat";
    /**
     * Of these transition types, only TRANSITION_TYPE_APP_CLOSE_TO_HOME changes behaviour in this
     * class: it makes startAnimation take the closing path even when home is not opening.
     */
    public static final int TRANSITION_TYPE_DEFAULT = 0;
    public static final int TRANSITION_TYPE_APP_CLOSE_TO_HOME = 1;
    public static final int TRANSITION_TYPE_ELEMENT_OPEN = 2;
    public static final int TRANSITION_TYPE_APP_OPEN_WITHOUT_SOURCE = 3;
    /**
     * These values are compared with the result of the reflected getExpectHandlerType in
     * handleTransitionForHandlerType. A reflected value of -1 means no expected handler, and those
     * checks are skipped.
     */
    private static final int HANDLER_TYPE_DEFAULT = 0;
    private static final int HANDLER_TYPE_KEYGUARD = 2;
    private static final int HANDLER_TYPE_MIUI_FREEFORM_MODE = 6;
    private static final int HANDLER_TYPE_PIP = 8;
    private static final int HANDLER_TYPE_TASK_VIEW = 12;
    private static final int HANDLER_TYPE_SHELL = 99;
    /**
     * Optional extra callback run after the listener's onFinishCompleted. It is set through
     * setFinishTransitionCallback and may be null.
     */
    private ShellTransitionCallback mFinishTransitionCallback;
    /**
     * Given to mHelper when the helper is built. When the helper reports that the transition is
     * done, the listener is told first and the extra callback second.
     */
    private ShellTransitionCallback shellTransitionCallback = new ShellTransitionCallback() {
        @Override
        public void onFinish() {
            mWindowTransitionCompatListener.onFinishCompleted();
            if (mFinishTransitionCallback != null) {
                mFinishTransitionCallback.onFinish();
            }
        }
    };
    /**
     * Field initializers run in textual order, so shellTransitionCallback above is already
     * assigned when the helper is built. Moving this line above it would pass null to the helper.
     */
    private WindowTransitionCallbackHelper mHelper = new WindowTransitionCallbackHelper(shellTransitionCallback);
    /**
     * Filled lazily from RecentsAnimationHelper in the recents branch of mergeAnimation, or set
     * through setRecentsAnimationListener. reset() clears it.
     */
    private RecentsAnimationListener mRecentsAnimationListener;
    /**
     * Overwritten by every wrapRemoteTransition call, and read when the start runnable runs.
     */
    private int mTransitionType = TRANSITION_TYPE_DEFAULT;
    private WindowTransitionCompatListener mWindowTransitionCompatListener;
    /**
     * Debug id of the latest transition whose start runnable ran. wrapRemoteTransition forwards a
     * merge only when the merge's debugId equals this value.
     */
    private int mMainTransitionInfoDebugId;

    /**
     * Read on the finish-callback work handler when a pair transition starts. False makes that
     * start finish at once instead of animating.
     */
    private boolean needPairAnimation = true;

    /**
     * Exists only when the constructor was given fast launch as true. When it is null, the
     * start-animation work and the activity-start callback are each posted straight to
     * AnimBackgroundThread.
     */
    private DependPairRunnable mDependPairRunnable;

    /**
     * Volatile because setFastLaunch can write it from one thread while the binder thread reads it
     * in startAnimation.
     */
    private volatile boolean isFastLaunch = false;

    /**
     * Changes only the flag. It neither creates nor drops mDependPairRunnable, so whether the
     * runnables are paired stays as the constructor decided.
     */
    public void setFastLaunch(boolean fastLaunch) {
        isFastLaunch = fastLaunch;
    }

    /**
     * Boosts the gesture, then hands the success runnable to the pair runnable as its first part
     * when fast launch is on. Otherwise it posts the runnable straight to the animation background
     * thread.
     */
    public void startActivityFinished(Runnable onActivityStartSuccess) {
        BoostRtHelper.getInstance().boostGesture(null,
                true, false, 0);
        if (mDependPairRunnable != null) {
            mDependPairRunnable.setFirstRunnable(onActivityStartSuccess);
        }else {
            AnimBackgroundThread.post(onActivityStartSuccess);
        }
    }

    /**
     * Callbacks through which this class drives the launcher's animations and reports how
     * transitions ended. They are called from the background runnables, mostly while the helper
     * lock is held.
     */
    public interface WindowTransitionCompatListener {
        /**
         * This overload gets the rotation of the opened app. startAnimation uses it when the
         * divider wrap produced no targets.
         */
        void onOpeningWindowTransitionStart(RemoteAnimationTargetCompat[] apps,
                WindowTransitionCallbackHelper helper, RunningTaskInfo appearedTaskInfo,
                int openedRotation);
        /**
         * This overload gets the divider or non-app targets instead of a rotation. startAnimation
         * uses it when the divider wrap returned at least one target.
         */
        void onOpeningWindowTransitionStart(RemoteAnimationTargetCompat[] apps,
                WindowTransitionCallbackHelper helper, RunningTaskInfo appearedTaskInfo,
                RemoteAnimationTargetCompat[] nonAppTargets);
        /**
         * Used for return-to-home and close-to-home starts, and for merges with no recents
         * controller.
         */
        void onClosingWindowTransitionStart(
                RemoteAnimationTargetCompat[] apps, RemoteAnimationTargetCompat[] nonApps);
        /**
         * Reached only through cancelAnimAndFinishMain, after the incoming transaction has been
         * closed. The flag tells the listener whether to cancel at once.
         */
        void onAnimCancelByShellFinished(boolean shouldWTCancelImmediately);
        void onFinishCompleted();
        /**
         * mergeAnimation calls this with (false, false) as soon as it is entered, and later exits
         * call it again with the first flag true. The (true, true) pair comes from
         * notHandleMergeTransitionAndFinish and from controller-less closing merges.
         */
        void onTransitionMerged(boolean canReconnectRecent, boolean canReleaseRecent);

        /**
         * Called from the pair stub on the finish-callback work handler, with the app, wallpaper
         * and non-app targets wrapped there.
         */
        void onPairTaskOpeningWindowTransitionStart(RemoteAnimationTargetCompat[] apps,
                RemoteAnimationTargetCompat[] wallpapers,
                RemoteAnimationTargetCompat[] nonApps);
    }

    /**
     * The constructor argument, not later setFastLaunch calls, decides whether a
     * DependPairRunnable exists. That runnable is bound to the animation background handler.
     */
    public WindowTransitionCompat(WindowTransitionCompatListener listener, boolean isFastLaunch) {
        mWindowTransitionCompatListener = listener;
        this.isFastLaunch = isFastLaunch;
        if (isFastLaunch) {
            mDependPairRunnable = new DependPairRunnable(AnimBackgroundThread.getHandler());
        }
    }

    /**
     * start动画取消（失败）的时候, 关闭transaction并通知监听者, 让mainTransition结束
     */
    private void cancelAnimAndFinishMain(Transaction t, String traceInfo) {
        cancelAnimAndFinishMain(t, false, traceInfo);
    }

    /**
     * The main remote transition stub. getOpenRemoteTransition and wrapRemoteTransition route
     * shell calls here.
     */
    private IRemoteTransition.Stub iRemoteTransition = new IRemoteTransition.Stub() {

        @Override
        public void startAnimation(final IBinder token, TransitionInfo info, SurfaceControl.Transaction t,
                IRemoteTransitionFinishedCallback finishCallback) {

            // Boosts the gesture on the binder thread before the real work is queued, so the boost
            // is not delayed by the background queue.
            BoostRtHelper.getInstance().boostGesture(null,
                    true, false, 0);

            Log.i(TAG, "TransitionTest HomeShellTransition IRemoteTransition startAnimation");

            // All of the handling happens in this runnable on the animation thread, not on the
            // binder thread. It holds the helper lock throughout, so it cannot interleave with
            // mergeAnimation, which takes the same lock.
            Runnable runnable = () -> {
                printLeash(info);

                // The debug id is recorded before the early exits below. That way
                // wrapRemoteTransition still matches merges of this transition even if this start
                // gets intercepted.
                mMainTransitionInfoDebugId = info.getDebugId();

                synchronized (mHelper.getLock()) {
                    // A main callback is already held, so this second start is closed and finished
                    // with a null transaction and is not animated.
                    if (interceptTransitionAndFinishIfNeeded(finishCallback, t)) {
                        Log.i(TAG, "transition " + info.getDebugId() + " to be Intercept.");
                        return;
                    }

                    if (mHelper.checkAndFinishTransitionIfHyperFinish(token, finishCallback, t, info)) {
                        Log.i(TAG, "startAnimation: cur remote transition has been marked finished, "
                                + "the lately callback should be called directly!");
                        return;
                    }

                    // The previous session is finishing or already holds a main callback. The
                    // start transaction is applied so the surfaces show, and the transition
                    // finishes with the helper's to-home finish transaction.
                    if (mHelper.isFinishCalled() || mHelper.hasMainFinishCallback()
                            || mHelper.isWaitFinishMainAnim()) {
                        t.apply(true);
                        try {
                            finishCallback.onTransitionFinished(null, mHelper.buildToHomeFinishTransaction(info, true, false));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        Log.i(TAG, "transition already finish,not handle new startTransition.");
                        return;
                    }

                    TransitionInfoExpose infoExpose = TransitionInfoExpose.box(info);

                    // Prunes changes from other displays and same-direction changes before
                    // wrapping, so they never become targets. Their leashes are made transparent
                    // in t.
                    excludeDirtyChange(infoExpose, t);

                    // Resets the helper's per-transition leash state. It then registers this
                    // token's callback, info and root before wrapping, because the wrap calls
                    // receive mHelper.
                    mHelper.clearTempSaveOpenLeash();
                    mHelper.onFrameWorkAnimCall();
                    boolean isClosingType = isClosingType(info);
                    Log.i(TAG, "startAnimation token = " + token + ", isClosingType = " + isClosingType);
                    mHelper.setMainFinishCallback(token, finishCallback);
                    mHelper.setTransitionInfo(token, info);
                    mHelper.setRoot(info.getRootLeash());

                    // The wrap calls fill leashMap. The loops below use it to skip changes that
                    // were not wrapped and to look up the leash that should get layers and
                    // parents.
                    ArrayMap<SurfaceControl, SurfaceControl> leashMap = new ArrayMap<>();
                    TransitionInfoCompat infoCompat = new TransitionInfoCompat(info);

                    // Three wraps of the same info: app targets, the non-app group that gets the
                    // helper, and a divider group whose background handling follows the
                    // split-screen controller's support flag.
                    RemoteAnimationTargetCompat[] appsCompat = RemoteAnimationTargetCompat
                            .wrapAppsForCompat(infoCompat, t, leashMap, true, mHelper);
                    RemoteAnimationTargetCompat[] nonAppsCompat =
                            RemoteAnimationTargetCompat
                                    .wrapNonAppsForCompat(
                                            infoCompat, true, t, leashMap, mHelper, true);
                    RemoteAnimationTargetCompat[] dividerCompat =
                            RemoteAnimationTargetCompat
                                    .wrapNonAppsForCompat(
                                            infoCompat, false, t, leashMap, null,
                                            SoscSplitScreenController.getInstance().isSupportForDividerBg());
                    mHelper.addInfoExpose(infoExpose);
                    List<TransitionInfoExpose.ChangeExpose> transitList = infoExpose.getChanges();
                    RunningTaskInfo topActivityInfo = null;
                    int nonAppLayer = 0, rotation = Surface.ROTATION_0;
                    int animOpenedRotation = Surface.ROTATION_0;
                    TransitionInfoExpose.ChangeExpose homeChange = null;
                    TransitionInfoExpose.ChangeExpose closeChange = null;
                    boolean homeIsChangeOpening = false;
                    boolean topActivityIsOpening = false;
                    boolean isWallpaperTransition = false;
                    float screenWidth = 0;
                    float screenHeight = 0;
                    boolean topAppHasFlagMoveToNextWindow = false;
                    // Walks from the last change to the first, so when several changes match, the
                    // lowest index wins. For example, with home at index 0 and an app at index 1,
                    // index 1 is seen first and index 0 is kept. nonAppLayer is then size minus 0,
                    // which is 2 for two changes.
                    for (int i = transitList.size() - 1; i >= 0; --i) {
                        final TransitionInfoExpose.ChangeExpose change = transitList.get(i);
                        final SurfaceControl leash = change.getLeash();
                        RunningTaskInfo taskInfo = change.getTaskInfo();
                        final int topActivityType = taskInfo != null ? ConfigurationUtils.getActivityTypeFromTaskInfo(taskInfo) : -1;

                        // Changes whose leash was not wrapped are skipped. They are neither home,
                        // wallpaper nor top app candidates and do not add to rotation.
                        if (!leashMap.containsKey(leash)) {
                            // leash 不在leashMap中，说明不是appTargets
                            continue;
                        }

                        // For the home task, nonAppLayer counts from the end of the list. With
                        // three changes and home at index 0, it is 3. Home counts as opening if it
                        // is TO_FRONT, OPEN, or a change-mode opening.
                        if (taskInfo != null && topActivityType == ACTIVITY_TYPE_HOME) {
                            homeChange = change;
                            nonAppLayer = infoExpose.getChanges().size() - i;
                            homeIsChangeOpening = TransitionUtil.isChangeModeOpening(change.unbox());
                            topActivityIsOpening = change.getMode() == TRANSIT_TO_FRONT || change.getMode() == TRANSIT_OPEN
                                    || homeIsChangeOpening;
                        } else if ((change.getFlags() & FLAG_IS_WALLPAPER) != 0) {
                            closeChange = change;
                        } else if (taskInfo != null && topActivityType == ACTIVITY_TYPE_STANDARD){
                            if (change.getMode() == WindowManager.TRANSIT_CHANGE &&
                                    change.hasFlags(FLAG_TRANSLUCENT)) {
                                topAppHasFlagMoveToNextWindow = true;
                            }
                            animOpenedRotation = change.getAnimOpenedRotation();
                            topActivityInfo = taskInfo;
                        }

                        // Only root-level changes with a known end rotation (zero or more) give
                        // the rotation delta. For example, start ROTATION_90 (1) and end
                        // ROTATION_0 (0) give rotation -1, and the screen size comes from the end
                        // bounds.
                        if (change.getParent() == null) {
                            if (change.getEndRotation() >= 0) {
                                if (change.getEndRotation() != change.getStartRotation()) {
                                    rotation = change.getEndRotation() - change.getStartRotation();
                                    screenWidth = change.getEndAbsBounds().width();
                                    screenHeight = change.getEndAbsBounds().height();
                                }
                            }
                        }

                        // Any change flagged as in SOSC marks the main animation as split.
                        // mergeAnimation later refuses controller-less merges while that mark is
                        // set.
                        if (change.hasFlags(TransitionUtil.FLAG_TRANSIT_IN_SOSC)) {
                            mHelper.setMainAnimSplit();
                        }
                    }
                    // 桌面以change模式打开且应用为半透明change时，不按回桌面处理
                    if (topActivityIsOpening && homeIsChangeOpening && topAppHasFlagMoveToNextWindow) {
                        topActivityIsOpening = false;
                    }
                    // Both rotators are handed to the helper after the transaction is applied,
                    // even when setup was never called and they have no surface.
                    CounterRotator counterHome = new CounterRotator();
                    CounterRotator counterWallpaper = new CounterRotator();
                    // Counter-rotation is built only when the display rotated and home has a
                    // parent in the info. A parent that the info cannot unbox is logged as
                    // malformed and no rotation surface is made.
                    if (homeChange != null && rotation != Surface.ROTATION_0) {
                        if (homeChange.getParent() != null) {
                            final TransitionInfoExpose.ChangeExpose parentChange = infoExpose.getChange(
                                    homeChange.getParent());
                            if (parentChange.unbox() != null) {
                                counterHome.setup(t, parentChange.getLeash(), rotation, screenWidth, screenHeight);
                            } else {
                                Log.e(TAG, "Malformed: " + homeChange + " has parent=" + homeChange.getParent()
                                        + " but it's not in info.");
                            }
                        }

                        if (counterHome.getSurface() != null) {
                            t.setLayer(counterHome.getSurface(), nonAppLayer);
                        }
                    }
                    // Return-to-home layout, skipped when the helper already holds a hyper finish
                    // callback. The home rotator is raised to three times the change count so it
                    // sits above every closing layer set below.
                    if (topActivityIsOpening && !mHelper.hasHyperFinishCallback()) {
                        if (counterHome.getSurface() != null) {
                            t.setLayer(counterHome.getSurface(), infoExpose.getChanges().size() * 3);
                        }
                        for (int i = infoExpose.getChanges().size() - 1; i >= 0; --i) {
                            final TransitionInfoExpose.ChangeExpose change = infoExpose.getChanges().get(i);
                            final SurfaceControl leash = leashMap.get(change.getLeash());

                            if (leash == null) {
                                continue;
                            }
                            int mode = change.getMode();

                            // 闭合动画
                            if (TransitionUtil.isClosingType(change.unbox())) {
                                // Closing layer is size*3 - i, minus size more for element
                                // changes. With 4 changes and a closing change at index 1, that is
                                // 11, or 7 if it is an element. Lower indices end up higher, and
                                // each closing target is put under the home rotator so it turns
                                // with home.
                                if (!TransitionUtil.isDividerBarOrBackground(change)) {
                                    int layer = TransitionUtil.isElementType(change.unbox()) ?
                                            infoExpose.getChanges().size() : 0;
                                    layer = infoExpose.getChanges().size() * 3 - i - layer;
                                    t.setLayer(leash, layer);
                                    counterHome.addChild(t, leash);
                                }
                            }
                        }

                        // Targets from the first non-app wrap are shown at full alpha, so they
                        // stay visible under the closing apps.
                        for (int i = nonAppsCompat.length - 1; i >= 0; --i) {
                            final SurfaceControl leash = nonAppsCompat[i].leash.mSurfaceControl;
                            t.show(leash);
                            t.setAlpha(leash, 1.f);
                        }
                    } else {
                        // Outside the return-home layout, home is still parented to its rotator.
                        // The wallpaper is counter-rotated only when the rotation changed and it
                        // has a parent, and it goes at layer -1 below its siblings.
                        if (homeChange != null) {
                            counterHome.addChild(t, leashMap.get(homeChange.getLeash()));
                        }
                        if (closeChange != null) {
                            if (rotation != Surface.ROTATION_0) {
                                if (closeChange.getParent() != null) {
                                    final TransitionInfoExpose.ChangeExpose parentChange = infoExpose.getChange(
                                            closeChange.getParent());
                                    if (parentChange.unbox() != null) {
                                        counterWallpaper.setup(t, parentChange.getLeash(), rotation, screenWidth, screenHeight);
                                    } else {
                                        Log.e(TAG, "Malformed: " + closeChange + " has parent=" + closeChange.getParent()
                                                + " but it's not in info.");
                                    }

                                    if (counterWallpaper.getSurface() != null) {
                                        t.setLayer(counterWallpaper.getSurface(), -1);
                                        counterWallpaper.addChild(t, leashMap.get(closeChange.getLeash()));
                                    }
                                }
                            }
                        }
                    }

                    // The transaction is applied and waited on before the listener is called, so
                    // the animation starts from the layers and parents set above. The map is
                    // cleared because the targets now keep their leashes.
                    t.apply(true);
                    leashMap.clear();
                    mHelper.addCounterRotator(counterHome);
                    mHelper.addCounterRotator(counterWallpaper);

                    // Several apps with no home mark the main animation as one that must not be
                    // merged. A later merge with a home change then cancels the main animation
                    // through isNoNeedHandleMerge.
                    if (homeChange == null && appsCompat.length > 1) {
                        mHelper.setMainAnimNoNeedMerge("Main Anim No Home But its Running in RemoteHandler");
                    }

                    // Dispatch: with no app targets the main animation is cancelled. A
                    // close-to-home transition type or a return to home goes to the closing
                    // callback. Anything else is an app open, and the overload depends on whether
                    // divider targets exist.
                    boolean isReturnToHome = topActivityIsOpening;
                    if (mTransitionType == TRANSITION_TYPE_APP_CLOSE_TO_HOME) {
                        isWallpaperTransition = true;
                    }
                    Log.i(TAG, "onAnimationStart appsCompat size = " + appsCompat.length
                            + ", isWallpaperTransition=" + isWallpaperTransition
                            + ", isReturnToHome=" + isReturnToHome);
                    if (appsCompat.length == 0) {
                        cancelAnimAndFinishMain(t, "non appCompat");
                    } else if (isWallpaperTransition || isReturnToHome) {
                        mWindowTransitionCompatListener.onClosingWindowTransitionStart(appsCompat, dividerCompat);

                    } else {/* open app */
                        if (dividerCompat == null || dividerCompat.length == 0) {
                            mWindowTransitionCompatListener.onOpeningWindowTransitionStart(appsCompat,
                                    mHelper, topActivityInfo, animOpenedRotation);
                        } else {
                            mWindowTransitionCompatListener.onOpeningWindowTransitionStart(appsCompat,
                                    mHelper, topActivityInfo, dividerCompat);
                        }
                    }
                    Log.d(TAG, "startAnimation end");
                }
            };
            Log.e(TAG, "startAnimation isFastLaunch = " + isFastLaunch);
            // With fast launch, the start work becomes the pair runnable's second part, next to
            // the activity-start callback set through startActivityFinished. Otherwise it is
            // posted directly.
            if (mDependPairRunnable != null) {
                mDependPairRunnable.setSecondRunnable(runnable);
            } else {
                AnimBackgroundThread.post(runnable);
            }
        }

        /**
         * 处理合并到当前主转场上的转场
         */
        @Override
        public void mergeAnimation(final IBinder transition, TransitionInfo info, SurfaceControl.Transaction t,
                final IBinder mergeTarget, IRemoteTransitionFinishedCallback finishCallback)
                throws RemoteException {
            // Reads two optional TransitionInfo members by reflection. isOnlyActivityRecord may
            // come back null, and the handler type defaults to -1 when the member cannot be read.
            BoostRtHelper.getInstance().boostGesture(null,
                    true, false, 0);

            final Boolean isOnlyActivityRecord =  ReflectUtils.invokeObject(TransitionInfo.class, info,
                    "isOnlyActivityRecord", boolean.class);
            final Integer expectHandlerType = ReflectUtils.invokeObject(TransitionInfo.class, info,
                    "getExpectHandlerType", int.class, -1);
            Log.i(TAG, "HomeShellTransition IRemoteTransition mergeAnimation"
                    + ",expectHandlerType = " + expectHandlerType
                    + " only ar = " + isOnlyActivityRecord);
            // The listener hears about the merge at once on the binder thread, before the
            // background task decides what to do with it.
            mWindowTransitionCompatListener.onTransitionMerged(false, false);
            AnimBackgroundThread.execute(() -> {
                TransitionInfoExpose infoExpose = TransitionInfoExpose.box(info);
                printLeash(info);
                synchronized (mHelper.getLock()) {
                    // The main callback has already finished, so the merge is dropped here. The
                    // listener still gets a merged notice so it does not wait.
                    if (mHelper.isMainCallbackFinished()) {
                        Log.i(TAG, "mergeAnimation: return! because Main Callback has been finished.");
                        mWindowTransitionCompatListener.onTransitionMerged(true, false);
                        return;
                    }
                    if (mHelper.checkAndFinishTransitionIfHyperFinish(transition, finishCallback, t, info)) {
                        Log.i(TAG, "mergeAnimation: cur remote transition has been marked finished, "
                                + "the lately callback should be called directly!");
                        mWindowTransitionCompatListener.onTransitionMerged(true, false);
                        return;
                    }

                    // The early filters run in this order: info flags, expected handler type,
                    // display change. Each one that matches has already finished or held the merge
                    // when it returns true.
                    if (handleTransitionForInfoFlag(infoExpose, t, finishCallback)) return;

                    if (handleTransitionForHandlerType(infoExpose, expectHandlerType,
                            isOnlyActivityRecord, t, finishCallback)) return;

                    if (TransitionUtil.hasDisplayChange(infoExpose)) {
                        notHandleMergeTransitionAndFinish(t, "display change Merged.");
                        return;
                    }

                    // The same pruning as in startAnimation runs before any mode checks, so
                    // changes from other displays and same-direction changes are not counted.
                    excludeDirtyChange(infoExpose, t);
                    mHelper.onFrameWorkAnimCall();

                    // While the main animation waits to finish, only a home or recents opening is
                    // accepted. The scan stops at the first home change that is TO_FRONT (accept)
                    // or TO_BACK (reject). A taskless OPEN or TO_FRONT also counts as opening, and
                    // a flagged CHANGE vetoes. For example, [app TO_BACK, home TO_FRONT] is
                    // accepted.
                    if (mHelper.isWaitFinishMainAnim()) {
                        boolean isHomeOrRecentOpen = false;
                        boolean isLaunchOther = false;
                        for (int i = 0; i < info.getChanges().size(); ++i) {
                            TransitionInfo.Change change = info.getChanges().get(i);
                            int mode = change.getMode();
                            Log.i(TAG, "mergeAnimation isWaitFinishMainAnim, mode = "
                                    + mode + " ,taskInfo = " + change.getTaskInfo());
                            if (TransitionUtil.isHome(change)) {
                                if (mode == WindowManager.TRANSIT_TO_FRONT) {
                                    isHomeOrRecentOpen = true;
                                    break;
                                } else if (mode == WindowManager.TRANSIT_TO_BACK) {
                                    isHomeOrRecentOpen = false;
                                    break;
                                }
                            }
                            if (mode == WindowManager.TRANSIT_OPEN || mode == WindowManager.TRANSIT_TO_FRONT) {
                                if (change.getTaskInfo() == null) {
                                    isHomeOrRecentOpen = true;
                                }
                            }
                            if (mode == WindowManager.TRANSIT_CHANGE) {
                                if (change.hasFlags(1048576)) {
                                    isLaunchOther = true;
                                }
                            }
                        }
                        Log.i(TAG, "mergeAnimation needHandler = " + isHomeOrRecentOpen + ", " + isLaunchOther);
                        // An accepted merge adds its start transaction to the helper's and
                        // finishes the merge callback at once. A rejected one has its transaction
                        // closed without being applied.
                        if (isHomeOrRecentOpen && !isLaunchOther) {
                            mHelper.addInfoExpose(infoExpose);
                            mHelper.setMergeFinishCallback(transition, finishCallback);
                            if (t != null) {
                                mHelper.mergeStartT(t);
                            }
                            mHelper.finishMergeCallback();
                            mHelper.checkHandlerRunnable();
                        } else {
                            t.close();
                        }
                        mWindowTransitionCompatListener.onTransitionMerged(true, false);
                        return;
                    } else if (!mHelper.hasMainFinishCallback()) {
                        // 区别于正常case，isWaitFinishMainAnim必定为false。但此时mainAnim已经结束。
                        Log.i(TAG, "mergeAnimation but main anim is finish, abort");
                        // Closes the merge transaction and reports both merged and completed,
                        // since there is no main animation left to join.
                        t.close();
                        mWindowTransitionCompatListener.onTransitionMerged(true, false);
                        mWindowTransitionCompatListener.onFinishCompleted();
                        return;
                    }

                    // The transaction is applied before the merge is declined, because declining
                    // closes it. The changes are shown even though no animation runs.
                    if (isAllChangeModeAndMoveToTop(info)) {
                        t.apply();
                        notHandleMergeTransitionAndFinish(t, "all mode is change and flag has move to top.");
                        return;
                    }

                    // A non-null controller means this merge belongs to a recents animation. That
                    // decides most of the branches below.
                    final RecentsAnimationControllerCompat recentsController =
                            ActivityManagerWrapper.getInstance().getIRecentsAnimationController(transition);

                    final Object controller = recentsController != null ?
                            recentsController.getAnimationController() : null;
                    Log.i(TAG, "TransitionTest getIRecentsAnimationController = " + controller);

                    // 上一个打开应用动画仍在进行：新打开的任务挂到当前打开动画的leash下，并直接结束此转场
                    if (controller == null && mHelper.lastAnimIsOpenAppAnim()
                            && TransitionUtil.isAppOpening(info)
                            && mHelper.getOpenLeash() != null) {
                        // Non-standard tasks are skipped. Each standard task that opens is moved
                        // under the running open animation's leash only once, because its id is
                        // recorded in the helper. Taskless opening changes are still shown at full
                        // alpha, and the transition finishes with no transaction.
                        Log.i(TAG, "lastAnimIsOpenAppAnim");
                        for (TransitionInfo.Change change: info.getChanges()) {
                            RunningTaskInfo taskInfo = change.getTaskInfo();
                            Log.i(TAG, "change = " + change);
                            if (taskInfo != null
                                    && ActivityManagerWrapper.getTopActivityTypeFromTaskInfo(taskInfo)
                                    != ACTIVITY_TYPE_STANDARD) {
                                continue;
                            }
                            if (change.getMode() == WindowManager.TRANSIT_OPEN
                                    || change.getMode() == WindowManager.TRANSIT_TO_FRONT) {
                                final SurfaceControl leash = change.getLeash();
                                if (taskInfo != null) {
                                    int taskid = taskInfo.taskId;
                                    Log.i(TAG, "is open");
                                    if (!mHelper.containsTaskId(taskid)) {
                                        Log.i(TAG, "!containsTaskId");
                                        t.reparent(leash, mHelper.getOpenLeash());
                                        mHelper.addTaskId(taskid);
                                    }
                                }
                                if (leash.isValid()) {
                                    t.setAlpha(leash, 1f);
                                    t.setVisibility(leash, true);
                                } else {
                                    Log.i(TAG, "sc is not valid.");
                                }
                            }
                        }
                        t.apply(true);
                        try {
                            finishCallback.onTransitionFinished(null, null);
                            Log.i(TAG + "_FW_FINISH", "TransitionTest special case, onTransitionFinished  end");
                        } catch (Exception e) {
                            Log.i(TAG + "_FW_FINISH", "TransitionTest special case, onTransitionFinished fail", e);
                        }
                        mHelper.addInfoExpose(infoExpose);
                        mWindowTransitionCompatListener.onTransitionMerged(true, false);
                        return;
                    }

                    // Returns true only when it has already finished the transition, for a
                    // standard task brought to front that matches the helper's task id.
                    KeyInfoOfChanges calculateInfo = new KeyInfoOfChanges();
                    if (fillKeyInfoOfChanges(info, calculateInfo, infoExpose, transition, finishCallback, t)) {
                        Log.i(TAG, "calculateTransitionInfoFlags return false, no need anim, finish it!");
                        return;
                    }

                    // Outside large-screen mode, merges that carry the SOSC flag are not animated.
                    if (!Utilities.sIsLargeScreenMode && calculateInfo.containsSOSCFlag) {
                        notHandleMergeTransitionAndFinish(t, "phone and sosc transition.");
                        return;
                    }

                    // While a recents finish controller is held, only an app self-open keeps its
                    // start transaction and merge callback in the helper. Every other merge is
                    // reported as merged and left there.
                    boolean hasRecentFinishController = mHelper.hasRecentFinishController();
                    Log.i(TAG, "hasRecentFinishController=" + hasRecentFinishController);
                    if (hasRecentFinishController) {
                        if (TransitionUtil.isAppSelfOpen(info)) {
                            mHelper.mergeStartT(t);
                            t.apply(true);
                            mHelper.setMergeFinishCallback(transition, finishCallback);
                            mHelper.setAppSelfOpenTransitionInfo(info);
                        }
                        mWindowTransitionCompatListener.onTransitionMerged(true,  false);
                        return;
                    }

                    // With no controller, a merge needs a home change, a main animation that is
                    // not split, and no conflicting modes. With a controller but no home change,
                    // the home surface found by the helper is made visible in the finish
                    // transaction. With home present, a no-merge main animation is cancelled at
                    // once.
                    if (controller == null) {
                        if (mHelper.isMainAnimSplit()
                                || calculateInfo.homeChange == null
                                || isOtherCase(calculateInfo.homeChangeMode,
                                calculateInfo.otherChangeModes,
                                calculateInfo.containsTranslucentChange)) {
                            notHandleMergeTransitionAndFinish(t, "split or no home or otherCase");
                            return;
                        }
                    } else if (calculateInfo.homeChange == null) {
                        SurfaceControl homeSC = mHelper.findHomeSurfaceControl();
                        Log.i(TAG, "TransitionTest SP_case, has controller, find home surfaceControl = " + homeSC);
                        if (homeSC == null) {
                            notHandleMergeTransitionAndFinish(t, "SC is null");
                            return;
                        }

                        Transaction finishT = new Transaction();
                        finishT.setVisibility(homeSC, true);

                        ActivityManagerWrapper.getInstance().addToFinishTransaction(transition, finishT);
                    } else if (mHelper.isNoNeedHandleMerge()) {
                        mWindowTransitionCompatListener.onTransitionMerged(true, false);
                        cancelAnimAndFinishMain(t, true, "no need handle merge Transition.");
                        return;
                    }

                    // Any valid expected handler type other than 4 or 11 cancels the main
                    // animation here. Those two values also pass handleTransitionForHandlerType
                    // untouched.
                    if (isExpectHandlerTypeValid(expectHandlerType) && expectHandlerType != 4 &&
                            expectHandlerType != 11) {
                        mWindowTransitionCompatListener.onTransitionMerged(true, false);
                        cancelAnimAndFinishMain(t, "dont need handle transition type.type is " + expectHandlerType);
                        return;
                    }

                    // Home that is neither TO_FRONT nor OPEN counts as an app open, unless home
                    // opens in change mode while an app closes. For example, home TO_BACK gives
                    // true: the stored merge callback is cleared and the main animation cancelled.
                    // Home CHANGE-opening with an app TO_BACK gives false and goes on.
                    if (controller == null) {
                        final boolean isOpenApp = (calculateInfo.homeChangeMode != TRANSIT_TO_FRONT && calculateInfo.homeChangeMode != TRANSIT_OPEN) &&
                                (!(TransitionUtil.isChangeModeOpening(calculateInfo.homeChange) && calculateInfo.containsClosingApp));
                        Log.i(TAG, "TransitionTest isOpenApp = " + isOpenApp + ", homeMode = " + calculateInfo.homeChangeMode);
                        if (isOpenApp) {
                            mHelper.setMergeFinishCallback(null, null);
                            cancelAnimAndFinishMain(t, "app open , do not handle from merge.");
                            return;
                        }
                    }

                    Log.e(TAG, "IRemoteTransition mergeAnimation isClosingType = "
                            + calculateInfo.containsCloseChangeMode + ", hasHome = "
                            + (calculateInfo.homeChange != null));


                    // The empty Rect is passed as both bounds arguments to the recents runner.
                    Rect appsBounds = new Rect();
                    ArrayMap<SurfaceControl, SurfaceControl> leashMap = new ArrayMap<>();
                    TransitionInfoCompat infoCompat = new TransitionInfoCompat(info);
                    Log.e(TAG, "before wrap app");
                    // App and wallpaper targets share one leashMap, so a leash picked by both
                    // filters is mapped once. The non-app wrap gets no helper.
                    RemoteAnimationTarget[] appTargets = RemoteAnimationTargetCompat.wrap(
                            infoCompat.getWrapped(), t, leashMap, new TransitionUtil.LeafTaskFilter(), true, mHelper);
                    Log.e(TAG, "before wrap wallpaper");
                    RemoteAnimationTarget[] wallpaperTargets = RemoteAnimationTargetCompat.wrap(
                            infoCompat.getWrapped(), t, leashMap, TransitionUtil::isWallpaper, true, mHelper);
                    RemoteAnimationTargetCompat[] nonAppTargets =
                            RemoteAnimationTargetCompat
                                    .wrapNonAppsForCompat(
                                            infoCompat, false, t, leashMap, null,
                                            SoscSplitScreenController.getInstance().isSupportForDividerBg());

                    // The merged surfaces are applied before the merge callback and info are
                    // registered, so the helper only finishes a transition whose start state is
                    // already shown.
                    t.apply(true);
                    leashMap.clear();
                    mHelper.setMergeFinishCallback(transition, finishCallback);
                    mHelper.setTransitionInfo(transition, info);

                    // Without a controller, the merge plays as a closing animation, and the
                    // listener is told it may release. With a controller, the merged targets are
                    // fed to the recents runner as a new animation start.
                    if (controller == null) {
                        RemoteAnimationTargetCompat[] appTargetsCompat = RemoteAnimationTargetCompat.wrap(appTargets);
                        mWindowTransitionCompatListener.onClosingWindowTransitionStart(
                                appTargetsCompat, nonAppTargets);
                        mWindowTransitionCompatListener.onTransitionMerged(true, true);
                    } else {
                        // The recents listener is fetched once and kept for later merges. It is
                        // marked as merged before its controller is registered as the recents
                        // finish controller.
                        if (mRecentsAnimationListener == null) {
                            mRecentsAnimationListener = RecentsAnimationHelper.getInstance().getRecentsAnimationListenerImpl();
                        }
                        if (mRecentsAnimationListener != null) {
                            mRecentsAnimationListener.setIsMergedAnimation(true);
                            RecentsAnimationControllerCompat finishController = mRecentsAnimationListener.getRecentController();
                            if (finishController != null) {
                                wrapRecentTransition(finishController);
                            }
                            try {
                                ActivityManagerWrapper.getInstance()
                                        .initIRecentsAnimationRunnerAtLeastS(mRecentsAnimationListener)
                                        .onAnimationStart(recentsController, appTargets,
                                                wallpaperTargets, nonAppTargets,
                                                appsBounds, appsBounds, null);
                            } catch (Exception e) {
                                Log.e(TAG, "onAnimationStart fail", e);
                            }
                            // Once the recents runner has the targets, the merge callback is
                            // finished right away, so the merged transition does not hold up the
                            // shell.
                            mWindowTransitionCompatListener.onTransitionMerged(true, false);
                            mHelper.finishMergeCallback();
                        } else {
                            // Without a recents listener the targets would have no owner, so the
                            // main animation is cancelled at once.
                            Log.w(TAG, "mergeAnimation: mRecentsAnimationListener is null in recents branch, "
                                    + "cancel main to prevent leash leak.");
                            mWindowTransitionCompatListener.onTransitionMerged(true, false);
                            cancelAnimAndFinishMain(t, true, "mRecentsAnimationListener is null, abort all.");
                        }
                    }
                    // The info is recorded after dispatch, in both the closing and the recents
                    // branch.
                    mHelper.addInfoExpose(infoExpose);

                    Log.e(TAG, "IRemoteTransition mergeAnimation end");
                }
            });
        }

        // Fills the merge summary from every non-wallpaper change. A null change list counts as
        // empty. Taskless changes add only their mode to otherChangeModes, and a later home change
        // replaces an earlier one. It returns true only after finishing the transition itself.
        private boolean fillKeyInfoOfChanges(TransitionInfo info, KeyInfoOfChanges calculateInfo,
                    TransitionInfoExpose infoExpose, IBinder transition,
                    IRemoteTransitionFinishedCallback finishCallback, Transaction t) {
            List<TransitionInfo.Change> valChanges =
                    info.getChanges() != null ? info.getChanges().stream()
                            .filter(item -> !TransitionUtil.isWallpaper(item))
                            .collect(Collectors.toList())
                            : Collections.emptyList();

            for (int i = 0; i < valChanges.size(); ++i) {
                TransitionInfo.Change change = valChanges.get(i);

                if (change.hasFlags(TransitionUtil.FLAG_TRANSIT_IN_SOSC)) {
                    Log.i(TAG, "has flag FLAG_TRANSIT_IN_SOSC");
                    calculateInfo.containsSOSCFlag = true;
                }

                final int mode = change.getMode();
                RunningTaskInfo taskInfo = change.getTaskInfo();
                if (taskInfo == null) {
                    Log.e(TAG, "i = " + i
                            + ", changes leash = " + change.getLeash()
                            + ", change = " + change
                            + ", taskInfo == null");
                    calculateInfo.otherChangeModes.add(mode);
                    continue;
                }
                final int type = ActivityManagerWrapper.getTopActivityTypeFromTaskInfo(taskInfo);
                boolean isTranslucent = change.hasFlags(FLAG_TRANSLUCENT);
                calculateInfo.containsTranslucentChange |= isTranslucent;
                Log.i(TAG, i + ", check isClosingType type = " + type
                        + ", mode = " + mode
                        + ", taskId = " + taskInfo.taskId
                        + ", changes leash = " + change.getLeash()
                        + ", change = " + change);
                // For standard tasks, the CLOSE, TO_BACK and default cases fall through. A CLOSE
                // therefore also sets containsClosingApp and records its mode, and TO_BACK records
                // its mode too.
                switch (type) {
                    case ACTIVITY_TYPE_HOME:
                        Log.i(TAG, "has home");
                        calculateInfo.homeChangeMode = mode;
                        calculateInfo.homeChange = change;
                        break;
                    case ACTIVITY_TYPE_STANDARD:
                        switch (mode) {
                            case WindowManager.TRANSIT_TO_FRONT:
                                // 正在打开的同一任务被带到前台，无需动画，直接结束此转场
                                if (taskInfo.taskId == mHelper.getTaskId()) {
                                    mHelper.addInfoExpose(infoExpose);
                                    mHelper.setMergeFinishCallback(transition, finishCallback);
                                    noNeedAnimFinishIt(transition, info, change, t, mHelper);
                                    return true;
                                }
                                calculateInfo.otherChangeModes.add(mode);
                                break;
                            case WindowManager.TRANSIT_CLOSE:
                                calculateInfo.containsCloseChangeMode = true;
                            case WindowManager.TRANSIT_TO_BACK:
                                calculateInfo.containsClosingApp = true;
                            default:
                                calculateInfo.otherChangeModes.add(mode);
                        }
                        break;
                    default:
                        calculateInfo.otherChangeModes.add(mode);
                }
            }
            return false;

        }

        // Only logs. Nothing in the helper is updated when the shell reports the transition
        // consumed.
        @Override
        public void onTransitionConsumed(IBinder transition, boolean aborted) throws RemoteException {
            Log.i(TAG, "onTransitionConsumed");
        }

        // Only logs. The given finish callback is not called here.
        @Override
        public void takeOverAnimation(IBinder transition, TransitionInfo info, SurfaceControl.Transaction t,
                IRemoteTransitionFinishedCallback finishCallback, WindowAnimationState[] states) {
            Log.i(TAG, "takeOverAnimation");
        }

        /**
         * 一个转场被transfered or merge, 会出现多个rootLeash
         * 1： 过滤多个rootLeash里, displayId != 0 的change, 把他们和他们对应的sc排除
         * 2： 找到第一个home change， 并且mode == opening or mode == close
         * 3： 移除与home同向的其他任务change， 并把它们的leash置为透明
         *
         * @param info animating transition
         */
        private void excludeDirtyChange(TransitionInfoExpose info, Transaction t) {

            // With more than one root, changes whose task is on a non-zero display are dropped.
            // Taskless changes keep the default display 0 and stay.
            if (info.getRootCount() > 1) {
                info.unbox().getChanges().removeIf(change -> {
                    int displayId = 0;
                    RunningTaskInfo taskInfo = change.getTaskInfo();
                    if (taskInfo != null) {
                        displayId = taskInfo.displayId;
                    }
                    boolean remove = displayId != 0;
                    if (remove) {
                        Log.i(TAG, "excludeDirtyChange remove: " + change + ", displayId=" + displayId);
                    }
                    return remove;
                });
            }

            boolean closing = false;
            boolean opening = false;
            TransitionInfo.Change exemptChange = null;
            List<TransitionInfo.Change> closings = new ArrayList<>();

            List<TransitionInfoExpose.ChangeExpose> valChanges = info.getChanges();
            Iterator<TransitionInfoExpose.ChangeExpose> iterator = valChanges.iterator();
            // The scan stops at the first home change, whatever its mode. If that change is
            // neither closing nor opening, exemptChange stays null and nothing more is pruned.
            // SOSC changes in CHANGE mode that come before it are removed from the exposed list.
            while (iterator.hasNext()) {
                TransitionInfoExpose.ChangeExpose item = iterator.next();
                if (item.hasFlags(TransitionUtil.FLAG_TRANSIT_IN_SOSC)) {
                    if (item.getMode() == WindowManager.TRANSIT_CHANGE) {
                        iterator.remove();
                    }
                }
                if (TransitionUtil.isHome(item)) {
                    if (item.getMode() == WindowManager.TRANSIT_TO_BACK ||
                            TransitionUtil.isChangeModeClosing(item.unbox())) {
                        closing = true;
                        exemptChange = item.unbox();
                    } else if (item.getMode() == WindowManager.TRANSIT_TO_FRONT ||
                            TransitionUtil.isChangeModeOpening(item.unbox())) {
                        opening = true;
                        exemptChange = item.unbox();
                    }
                    break;
                }
            }

            if (exemptChange == null) {
                return;
            }

            // Changes with neither a task nor an activity are never pruned. When home closes,
            // other closing changes are collected. When home opens, other changes of the kind
            // isChangeOpen matches are collected.
            for (TransitionInfoExpose.ChangeExpose item : valChanges) {
                RunningTaskInfo taskInfo = item.getTaskInfo();
                ComponentName activity = item.getActivityComponent();
                if (taskInfo == null && activity == null) {
                    continue;
                }
                if (closing && item.unbox() != exemptChange) {
                    if (TransitionUtil.isClosingType(item.unbox())) {
                        closings.add(item.unbox());
                        continue;
                    }
                }
                if (opening && item.unbox() != exemptChange) {
                    if (TransitionUtil.isChangeOpen(item.unbox())) {
                        closings.add(item.unbox());
                    }
                }
            }

            // The collected changes are removed from the unboxed info and hidden in t, so they
            // take no part in the animation.
            if (!closings.isEmpty()) {
                for (TransitionInfo.Change change : closings) {
                    info.unbox().getChanges().remove(change);
                    Log.i(TAG, "excludeDirtyChange " + change);
                    t.setAlpha(change.getLeash(), 0f);
                }
            }
        }

        // True only when there are at least two changes and each of them is a change-mode opening.
        // An empty list leaves the flag null and gives false. A single opening change gives false
        // through the size check.
        private boolean isAllChangeModeAndMoveToTop(TransitionInfo info) {
            Boolean isAllAppOpen = null;
            for (TransitionInfo.Change change : info.getChanges()) {
                if (!TransitionUtil.isChangeModeOpening(change)) {
                    isAllAppOpen = false;
                    break;
                }
                if (isAllAppOpen == null) {
                    isAllAppOpen = true;
                }
            }
            return (isAllAppOpen == null? false: isAllAppOpen)
                    && info.getChanges() != null
                    && info.getChanges().size() > 1;
        }

    };

    /**
     * The pair stub runs on the binder thread without the helper lock. It wraps with no leash map
     * and hands dispatch to the front of the finish-callback work handler's queue.
     */
    private IRemoteTransition.Stub pairRemoteTransition = new IRemoteTransition.Stub() {

        @Override
        public void startAnimation(IBinder token, TransitionInfo info,
                SurfaceControl.Transaction t, IRemoteTransitionFinishedCallback finishCallback) {
            Log.i(TAG, "HomeShellTransition PairRemoteTransition startAnimation");
            BoostHelper.getInstance().setDynamicVIPTaskIfNeeded(150);

            TransitionInfoCompat infoCompat = new TransitionInfoCompat(info);

            // Registers this token's callback, info and root in the helper before wrapping, as the
            // main stub does.
            mHelper.clearTempSaveOpenLeash();
            mHelper.onFrameWorkAnimCall();
            boolean isClosingType = isClosingType(info);
            Log.i(TAG, "startAnimation token = " + token + ", isClosingType = " + isClosingType);
            mHelper.setMainFinishCallback(token, finishCallback);
            mHelper.setTransitionInfo(token, info);
            mHelper.setRoot(info.getRootLeash());

            RemoteAnimationTargetCompat[] appsCompat = RemoteAnimationTargetCompat
                    .wrapAppsForCompat(infoCompat, t, null, false, mHelper);
            RemoteAnimationTargetCompat[] wallpapCompat =
                    RemoteAnimationTargetCompat
                            .wrapNonAppsForCompat(infoCompat, true, t, null, mHelper, false);

            RemoteAnimationTargetCompat[] nonAppsCompat =
                    RemoteAnimationTargetCompat.wrapNonAppsForCompat(
                            infoCompat, false, t, null, null,
                            SoscSplitScreenController.getInstance().isSupportForDividerBg()
                    );

            TransitionInfoExpose infoExpose = TransitionInfoExpose.box(info);
            mHelper.addInfoExpose(infoExpose);
            // Posting at the front lets the pair dispatch run before other queued work. When pair
            // animation is off, the queued task finishes the transition without animating.
            RemoteAnimationFinishCallbackManager.getInstance().getWorkHandler().postAtFrontOfQueue(() -> {
                if (needPairAnimation) {
                    mWindowTransitionCompatListener.onPairTaskOpeningWindowTransitionStart(
                            appsCompat, wallpapCompat, nonAppsCompat);
                } else {
                    finishTransition(false, true, false, 0);
                }
            });
            // The start transaction is applied on the binder thread right after posting, not
            // inside the posted task.
            t.apply();
        }

        @Override
        public void mergeAnimation(IBinder token, TransitionInfo info, SurfaceControl.Transaction t,
                IBinder mergeTarget, IRemoteTransitionFinishedCallback finishCallback)
                throws RemoteException {
            // Any merge into a pair transition closes its transaction and cancels the main
            // animation. The given finish callback is not called here.
            cancelAnimAndFinishMain(t, "pair mergeAnimation");
        }
        @Override
        public void onTransitionConsumed(IBinder transition, boolean aborted)
                throws RemoteException {
        }
        @Override
        public void takeOverAnimation(IBinder transition, TransitionInfo info, SurfaceControl.Transaction t,
                IRemoteTransitionFinishedCallback finishCallback, WindowAnimationState[] states) {
        }
    };


    /**
     * Closes the transaction without applying it, then tells the listener that the shell cancelled
     * the animation.
     */
    private void cancelAnimAndFinishMain(Transaction t, boolean shouldWTCancelImmediately, String traceInfo) {
        Log.i(TAG, "cancelAnimAndFinishMain," + traceInfo);
        t.close();
        mWindowTransitionCompatListener.onAnimCancelByShellFinished(shouldWTCancelImmediately);
    }

    /**
     * Records the task id in the helper, then finishes any pending merge callback and runs any
     * finish runnable waiting on the helper's work handler.
     */
    public void launchTask(int taskId) {
        if (mHelper != null) {
            mHelper.setOpenTaskId(taskId);
        }
        if (mHelper.hasMergeFinishCallback()) {

            mHelper.finishMergeCallback();
        }
        mHelper.directExecuteWorkHandlerFinishRunnableIfNeed();
    }

    /**
     * The helper decides what to finish: finishMain, forceFinish and delay are passed through
     * unchanged.
     */
    public void finishTransition(final boolean toHome, boolean finishMain, boolean forceFinish, int delay) {
        Log.e(TAG, this + " finishTransition toHome = " + toHome);
        mHelper.executeFinishCallback(toHome, finishMain, forceFinish, delay);
    }

    public boolean hasMergeCallback() {
        return mHelper.hasMergeFinishCallback();
    }

    public boolean isAnimInterrupted() {
        return mHelper.isAnimInterrupted();
    }

    public boolean hasMainCallback() {
        return mHelper.hasMainFinishCallback();
    }

    /**
     * Each call gives the helper a new, empty WindowContainerTransaction together with the
     * caller's callback.
     */
    public void finishRemoteTransitionForCallback(final boolean toHome, boolean finishMain, int delay,
            ShellTransitionCallback shellTransitionCallback, boolean forceFinish) {
        Log.e(TAG, this + " finishTransition finishRemoteTransitionForCallback toHome = " + toHome  + ", callback: " +  shellTransitionCallback);
        mHelper.executeFinishCallback(toHome, finishMain, delay, new WindowContainerTransaction(), shellTransitionCallback, forceFinish);
    }

    /**
     * Entry point for callers that receive shell transitions themselves. It records the transition
     * type. A merge is forwarded only when its debugId matches the last start, and a mismatch is
     * only logged. RemoteException is rethrown unchecked.
     */
    public void wrapRemoteTransition(final IBinder token, int debugId, TransitionInfo info,
            SurfaceControl.Transaction t, IRemoteTransitionFinishedCallback finishCallback,
            boolean isMerge,
            IBinder mergeTarget, int transitionType) {
        Log.e(TAG, "TransitionTest wrapRemoteTransition");
        mTransitionType = transitionType;
        if (isMerge) {
            if (debugId == mMainTransitionInfoDebugId) {
                try {
                    iRemoteTransition.mergeAnimation(token, info, t, mergeTarget, finishCallback);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            } else {
                Log.i(TAG, "TransitionTest wrapMergeTransition merge failed");
            }
        } else {
            try {
                iRemoteTransition.startAnimation(token, info, t, finishCallback);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Once a recents finish controller is stored, mergeAnimation stops animating merges and only
     * keeps app self-opens.
     */
    public void wrapRecentTransition(RecentsAnimationControllerCompat compat) {
        mHelper.setRecentFinishController(compat);
    }

    public void setHyperRemoteTransitionFinishedCallback(IHyperRemoteTransitionFinishedCallback
            callback, int transitionId) {
        mHelper.setHyperRemoteTransitionFinishedCallback(callback, transitionId);
    }

    public void onRecentsTransitionRequest() {
        mHelper.onStartRecentTransition();
    }
    public boolean isRecentTransitionRequested() { return mHelper.isRecentTransitionRequested(); }

    public boolean isWaitFinishMainAnim() {
        return mHelper.isWaitFinishMainAnim();
    }

    public boolean isFinishCalled() {
        return mHelper.isFinishCalled();
    }

    public WindowTransitionCallbackHelper getCallbackHelper() {
        return mHelper;
    }

    /**
     * Builds a new RemoteTransition around the main stub on each call and keeps the latest in
     * mRemoteTransition.
     */
    public RemoteTransition getOpenRemoteTransition() {
        mRemoteTransition = RemoteTransitionExpose.newInstance(iRemoteTransition);
        return mRemoteTransition;
    }

    public RemoteTransition getOpenRemoteTransition(IHyperRemoteTransition remoteTransition) {
        mRemoteTransition = RemoteTransitionExpose.newInstance(iRemoteTransition, remoteTransition);
        return mRemoteTransition;
    }

    /**
     * Returns the pair transition built at construction, not a new one.
     */
    public RemoteTransition getPairRemoteTransition(boolean isNeedPairAnimation) {
        needPairAnimation = !isNeedPairAnimation;
        return mPairRemoteTransition;
    }

    /**
     * These initializers come after both stub fields in the text, so the stubs are already
     * assigned when they are wrapped.
     */
    private RemoteTransition mRemoteTransition = RemoteTransitionExpose.newInstance(iRemoteTransition);
    private RemoteTransition mPairRemoteTransition = RemoteTransitionExpose.newInstance(pairRemoteTransition);

    /**
     * Builds one debug log line holding the info, each change with its task info, and each root
     * leash. A null change list is tolerated.
     */
    public static void printLeash(TransitionInfo info) {
        StringBuilder s = new StringBuilder();
        s.append("\n printLeash::TransitionInfo = ").append(info);
        if (info.getChanges() != null) {
            for (int i = 0; i < info.getChanges().size(); i++) {
                s.append("\n printLeash::index = ").append(i).append(", change = ").append(info.getChanges().get(i));
                RunningTaskInfo taskInfo = info.getChanges().get(i).getTaskInfo();
                if (taskInfo != null) {
                    s.append("\n printLeash::taskInfo = ").append(taskInfo);
                }
            }
        }
        for (int i = 0, count = info.getRootCount(); i < count; i++) {
            s.append("\n printLeash::index = ").append(i).append(", root = ").append(info.getRoot(i).getLeash());
        }
        Log.d(TAG, s.toString());
    }

    /**
     * True as soon as any change for a standard task has mode CLOSE. In this class the result is
     * only logged.
     */
    public static boolean isClosingType(TransitionInfo info) {
        for (int i = 0; i < info.getChanges().size(); i++) {
            TransitionInfo.Change change = info.getChanges().get(i);
            RunningTaskInfo taskInfo = change.getTaskInfo();
            if (taskInfo != null) {
                int type = ActivityManagerWrapper.getTopActivityTypeFromTaskInfo(taskInfo);
                int mode = change.getMode();
                Log.e(TAG, i + ", check isClosingType type = " + type + ", mode = " + mode);
                if (type == ACTIVITY_TYPE_STANDARD) {
                    if (mode == WindowManager.TRANSIT_CLOSE) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A held main callback means a transition is already being animated. The new one is closed and
     * finished with no transaction, and true tells the caller to stop.
     */
    private boolean interceptTransitionAndFinishIfNeeded(IRemoteTransitionFinishedCallback finishCallback, Transaction t) {
        if (hasMainCallback()) {
            try {
                t.close();
                finishCallback.onTransitionFinished(null, null);
                Log.d(TAG + "_FW_FINISH", "interceptTransitionAndFinishIfNeeded: onTransitionFinished");
            } catch (RemoteException e) {
                Log.e(TAG + "_FW_FINISH", "finish error", e);
            }
            return true;
        }

        return false;
    }

    public void noNeedAnimFinishIt(IBinder transition, TransitionInfo info,
                                   TransitionInfo.Change change,
                                   Transaction t,
                                   WindowTransitionCallbackHelper callbackHelper) {

        // 清除shell缓存，显示该任务并立即结束转场，再通知任务已出现
        Log.i(TAG, ", same task id, noNeedAnimFinish it");
        // Clears the helper's stored info and open task id, so this same-task merge is not treated
        // as still pending.
        callbackHelper.setTransitionInfo(null, null);
        callbackHelper.setOpenTaskId(-1);
        // The finish transaction keeps the task's leash visible at full alpha after the shell
        // applies it.
        try (Transaction transaction = new Transaction()) {
            transaction.setAlpha(change.getLeash(), 1.f);
            transaction.setVisibility(change.getLeash(), true);
            ActivityManagerWrapper.getInstance().addToFinishTransaction(transition, transaction);
        } catch (Exception e) {
            Log.e(TAG, "addToFinishTransaction fail", e);
        }

        ArrayMap<SurfaceControl, SurfaceControl> leashMap = new ArrayMap<>();
        TransitionInfoCompat infoCompat = new TransitionInfoCompat(info);
        WindowContainerTransaction wct = new WindowContainerTransaction();

        // The window reordering goes into the wct that is passed to the helper's finish call
        // below.
        TransitionUtil.reorderWindow(change, wct);
        Log.i(TAG, "executeFinishCallback, wct = " + wct);

        RemoteAnimationTarget[] appTargets =
                RemoteAnimationTargetCompat.wrap(infoCompat.getWrapped(), t, leashMap,
                        new TransitionUtil.LeafTaskFilter(), true, callbackHelper);
        t.setVisibility(change.getLeash(), true);
        t.setAlpha(change.getLeash(), 1.f);

        // The start transaction is applied and waited on before the finish callback runs, so the
        // task is visible when the shell completes the transition.
        t.apply(true);
        leashMap.clear();

        // Forced finish with the reorder wct and no callback. Then the recents runner is told
        // which app targets appeared.
        callbackHelper.executeFinishCallback(false, false, 0, wct, null, true);
        try {
            IRecentsAnimationRunnerAtLeastS runner = ActivityManagerWrapper.getInstance().initIRecentsAnimationRunnerAtLeastS(mRecentsAnimationListener);
            if (runner != null) {
                runner.onTasksAppeared(appTargets);
            } else {
                Log.e(TAG, "IRecentsAnimationRunnerAtLeastS is null");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "onTasksAppeared fail", e);
        }
    }

    /**
     * Finds mode mixes that a controller-less merge does not animate. Home TO_FRONT together with
     * any other OPEN or TO_FRONT gives true. Home TO_BACK gives true only when another change is
     * TO_BACK and some change was translucent. For example, home TO_FRONT with others [TO_BACK]
     * gives false.
     */
    private static boolean isOtherCase(
            int homeChangeMode, List<Integer> otherChangeModes, boolean containsTranslucentChange) {
        if (homeChangeMode == TRANSIT_TO_FRONT) {
            for (int i = 0; i < otherChangeModes.size(); ++i) {
                if (otherChangeModes.get(i) == TRANSIT_OPEN ||
                        otherChangeModes.get(i) == TRANSIT_TO_FRONT) {
                    Log.i(TAG, "home mode TO_FRONT, isOtherCase true ");
                    return true;
                }
            }
        } else if (homeChangeMode == TRANSIT_TO_BACK) {
            for (int i = 0; i < otherChangeModes.size(); ++i) {
                if (otherChangeModes.get(i) == TRANSIT_TO_BACK) {
                    if (containsTranslucentChange) {
                        Log.i(TAG, "home mode TO_BACK, isOtherCase true ");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Declines the merge when the info carries either of the two flags the logs name as keyguard
     * appearing and sub screen. A null info is let through.
     */
    private boolean handleTransitionForInfoFlag(TransitionInfoExpose infoExpose,
                    Transaction t, IRemoteTransitionFinishedCallback finishCallback) {
        if (infoExpose != null) {
            if (infoExpose.hasFlag(2048)) {
                Log.i(TAG, "mergeAnimation: return! because keyguard appearing.");
                notHandleMergeTransitionAndFinish(t, "keyguard appearing");
                return true;
            }

            if (infoExpose.hasFlag(8388608)) {
                Log.i(TAG, "mergeAnimation: return! because sub screen.");
                notHandleMergeTransitionAndFinish(t, "sub screen");
                return true;
            }
        }
        return false;
    }

    /**
     * Handles only merges where both reflected values are present and the handler type is valid. A
     * default type with only activity records is finished here, or held when it has a horizontal
     * change. Freeform is held, and pip, keyguard, task view and shell are declined. Every other
     * type returns false.
     */
    private boolean handleTransitionForHandlerType(TransitionInfoExpose infoExpose,
                    Object expectHandlerType, Object isOnlyActivityRecord,
                    Transaction t, IRemoteTransitionFinishedCallback finishCallback) {
        if (isOnlyActivityRecord != null && isExpectHandlerTypeValid(expectHandlerType)) {
            Integer typeValue = (Integer)expectHandlerType;
            if (typeValue == HANDLER_TYPE_DEFAULT && (Boolean)isOnlyActivityRecord) {
                if (TransitionUtil.hasHorizontalChange(infoExpose)) {
                    holdMergeTransitionIfHasRecent(t, "horizontal AR Merged.");
                } else {
                    // The merge's surfaces are applied before its callback is finished, so
                    // activity-record changes show without an animation.
                    t.apply(true);
                    try {
                        finishCallback.onTransitionFinished(null, null);
                        Log.d(TAG + "_FW_FINISH", "handleTransitionForHandlerType: onTransitionFinished");
                    } catch (RemoteException e) {
                        Log.e(TAG + "_FW_FINISH", "finishTransitionFail", e);
                    }
                    mWindowTransitionCompatListener.onTransitionMerged(true, false);
                    Log.i(TAG, "AR transition merge in,finish it.");
                }
                return true;
            } else if (typeValue == HANDLER_TYPE_MIUI_FREEFORM_MODE) {
                holdMergeTransitionIfHasRecent(t, "freeform Merged.");
                return true;
            } else if (typeValue == HANDLER_TYPE_PIP) {
                notHandleMergeTransitionAndFinish(t, "pip Merged.");
                return true;
            } else if (typeValue == HANDLER_TYPE_KEYGUARD) {
                notHandleMergeTransitionAndFinish(t, "keyguard Merged.");
                return true;
            } else if (typeValue == HANDLER_TYPE_TASK_VIEW) {
                notHandleMergeTransitionAndFinish(t, "bubble Merged.");
                return true;
            } else if (typeValue == HANDLER_TYPE_SHELL) {
                notHandleMergeTransitionAndFinish(t, "origin SHELL Merged.");
                return true;
            }
        }
        return false;
    }

    /**
     * A held recents finish controller keeps the merge: it is reported but its transaction is not
     * closed. Without one the merge is declined.
     */
    private void holdMergeTransitionIfHasRecent(Transaction t, String traceInfo) {
        if (mHelper.hasRecentFinishController()) {
            mWindowTransitionCompatListener.onTransitionMerged(true, false);
        } else {
            notHandleMergeTransitionAndFinish(t, traceInfo);
        }
    }

    /**
     * Valid means present and not -1. The cast expects the reflected value to be an Integer.
     */
    private boolean isExpectHandlerTypeValid(Object expectHandlerType) {
        return expectHandlerType != null && (Integer) expectHandlerType != -1;
    }

    /**
     * Reports the merge as handled with both flags true, then closes its transaction and cancels
     * the main animation.
     */
    private void notHandleMergeTransitionAndFinish(Transaction t, String traceInfo) {
        mWindowTransitionCompatListener.onTransitionMerged(true, true);
        cancelAnimAndFinishMain(t, traceInfo);
    }

    public boolean mainAnimNoFinishClear() {
        return mHelper.mainAnimNoFinishClear();
    }

    public void setFinishTransitionCallback(ShellTransitionCallback transitionCallback) {
        mFinishTransitionCallback = transitionCallback;
    }

    /**
     * Tells the stored recents controller, if any, that it will not finish to home.
     */
    public void onRecentAnimToFullScreen() {
        RecentsAnimationControllerCompat controllerCompat = mHelper.getRecentFinishController();
        if (controllerCompat != null) {
            controllerCompat.setWillFinishToHome(false);
        }
    }

    /**
     * Summary that fillKeyInfoOfChanges builds fresh for each merge. homeChangeMode stays 0
     * (TRANSIT_NONE) when no home change is found.
     */
    static private class KeyInfoOfChanges {
        boolean containsCloseChangeMode = false;
        boolean containsClosingApp = false;
        boolean containsTranslucentChange = false;
        boolean containsSOSCFlag = false;
        TransitionInfo.Change homeChange = null;
        int homeChangeMode = 0;
        List<Integer> otherChangeModes = new ArrayList<>();
    }

    /**
     * Clears the start and merge marks on the recents listener before dropping it, so the next
     * merge fetches the listener again.
     */
    public void reset() {
        if (mRecentsAnimationListener != null) {
            mRecentsAnimationListener.setIsStart(false);
            mRecentsAnimationListener.setIsMergedAnimation(false);
            mRecentsAnimationListener = null;
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public WindowTransitionCompat setRecentsAnimationListener(RecentsAnimationListener listener) {
        mRecentsAnimationListener = listener;
        return this;
    }
}
