/*
 * Adapts one launcher-side RemoteAnimationRunnerCompat to two framework entry points: the legacy
 * IRemoteAnimationRunner, and, on Android U and later, an IRemoteTransition wrapped in a
 * RemoteTransitionCompat. On the legacy path, framework targets are wrapped into compat targets
 * and the runner gets a plain Runnable that ends the framework animation. On the transition path,
 * startAnimation turns TransitionInfo into compat targets, counter-rotates home when a root change
 * rotates, and records the main finish callback and transition state in the
 * RemoteAnimationFinishCallbackManager singleton. mergeAnimation runs under the same manager lock
 * and reads that state together with the incoming changes. From them it decides whether to take
 * over the merged transition, finish it at once, or drop it and end the main animation.
 */
package com.android.systemui.shared.recents.system;

import static android.view.WindowManager.TRANSIT_CHANGE;
import static android.view.WindowManager.TRANSIT_CLOSE;
import static android.view.WindowManager.TRANSIT_NONE;
import static android.view.WindowManager.TRANSIT_OPEN;
import static android.view.WindowManager.TRANSIT_TO_BACK;
import static android.view.WindowManager.TRANSIT_TO_FRONT;

import android.app.ActivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;
import android.view.IRemoteAnimationFinishedCallback;
import android.view.IRemoteAnimationRunner;
import android.view.RemoteAnimationAdapter;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.window.IHyperRemoteTransition;
import android.window.IRemoteTransition;
import android.window.IRemoteTransitionFinishedCallback;
import android.window.TransitionInfo;
import android.window.WindowAnimationState;
import android.window.WindowContainerTransaction;

import com.android.hideapi.RemoteTransitionExpose;
import com.android.hideapi.TransitionInfoExpose;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.utilities.RemoteAnimationFinishCallbackManager;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.android.systemui.shared.system.RemoteTransitionCompat;
import com.android.wm.shell.util.CounterRotator;
import com.android.wm.shell.util.TransitionUtil;
import com.miui.launcher.utils.BoostHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class to provide RemoteAnimationAdapter unhide methods to Launcher.
 */
public class RemoteAnimationAdapterCompat {

    private static final String TAG = "RemoteAnimationAdapterCompat";
    /**
     * Legacy adapter whose runner stub forwards to the compat runner; it is built once in the
     * constructor.
     */
    private RemoteAnimationAdapter mAnimationWrapped;
    /**
     * Shell-transition wrapper around the same runner; it is null below Android U, because
     * buildRemoteTransition returns null there.
     */
    private RemoteTransitionCompat mRemoteTransition;

    /**
     * Builds both paths from the same runner; duration and statusBarTransitionDelay only reach the
     * legacy adapter.
     */
    public RemoteAnimationAdapterCompat(RemoteAnimationRunnerCompat runner, long duration,
            long statusBarTransitionDelay) {
        mAnimationWrapped = new RemoteAnimationAdapter(wrapRemoteAnimationRunner(runner),
                duration, statusBarTransitionDelay);
        mRemoteTransition = buildRemoteTransition(runner);
    }

    /**
     * Same as the other constructor, but also passes hyperRemoteTransition into the
     * RemoteTransitionExpose instance; the legacy adapter is built the same way.
     */
    public RemoteAnimationAdapterCompat(RemoteAnimationRunnerCompat runner, long duration,
            long statusBarTransitionDelay, IHyperRemoteTransition hyperRemoteTransition) {
        mAnimationWrapped = new RemoteAnimationAdapter(wrapRemoteAnimationRunner(runner),
                duration, statusBarTransitionDelay);
        mRemoteTransition = buildRemoteTransition(runner, hyperRemoteTransition);
    }

    public RemoteAnimationAdapter getWrapped() {
        return mAnimationWrapped;
    }

    /**
     * May return null below Android U, so callers must check it before use.
     */
    public RemoteTransitionCompat getRemoteTransition() {
        return mRemoteTransition;
    }

    /**
     * Builds a binder stub that converts framework targets into compat targets and gives the
     * runner a Runnable in place of the binder callback, so runner code never handles
     * RemoteException itself.
     */
    private static IRemoteAnimationRunner.Stub wrapRemoteAnimationRunner(
            final RemoteAnimationRunnerCompat remoteAnimationAdapter) {
        return new IRemoteAnimationRunner.Stub() {
            // Two-argument entry: its finish Runnable calls the binder callback directly with no
            // connect-animation check, and any exception from that call is logged and swallowed.
            public void onAnimationStart(RemoteAnimationTarget[] apps,
                    final IRemoteAnimationFinishedCallback finishedCallback) {
                final RemoteAnimationTargetCompat[] appsCompat =
                        RemoteAnimationTargetCompat.wrap(apps);

                final Runnable animationFinishedCallback = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e("ActivityOptionsCompat", "to call app controlled animation finished callback");
                            finishedCallback.onAnimationFinished();
                        } catch (Exception e) {
                            Log.e("ActivityOptionsCompat", "Failed to call app controlled animation finished"
                                    + " callback", e);
                        }
                    }
                };

                remoteAnimationAdapter.onAnimationStart(appsCompat,
                        animationFinishedCallback);
            }

            // Wallpaper targets are dropped here; only the apps reach the runner through the
            // two-argument path.
            public void onAnimationStart(RemoteAnimationTarget[] apps,
                    RemoteAnimationTarget[] wallpapers,
                    IRemoteAnimationFinishedCallback finishedCallback) {
                onAnimationStart(apps, finishedCallback);
            }

            @Override
            public void onAnimationStart(int transit,
                    RemoteAnimationTarget[] apps,
                    RemoteAnimationTarget[] wallpapers,
                    RemoteAnimationTarget[] nonApps,
                    final IRemoteAnimationFinishedCallback finishedCallback) {
                // Registering the callback with the manager first lets the manager end the
                // framework animation later, when the Runnable below returns early because a
                // connect animation is still running.
                if (RemoteAnimationFinishCallbackManager.USE_CONNECT_ANIM) {
                    RemoteAnimationFinishCallbackManager.getInstance()
                            .setFinishCallback(finishedCallback);
                }
                // Each target group is wrapped separately, so the runner gets apps, wallpapers and
                // other windows as three arrays in the order the framework sent them.
                final RemoteAnimationTargetCompat[] appsCompat =
                        RemoteAnimationTargetCompat.wrap(apps);
                final RemoteAnimationTargetCompat[] wallpapersCompat =
                        RemoteAnimationTargetCompat.wrap(wallpapers);
                final RemoteAnimationTargetCompat[] nonAppsCompat =
                        RemoteAnimationTargetCompat.wrap(nonApps);

                final Runnable animationFinishedCallback = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // While a connect animation runs, finishing is put off: the Runnable
                            // returns without calling the framework, and the callback stays stored
                            // in the manager.
                            if (RemoteAnimationFinishCallbackManager.USE_CONNECT_ANIM
                                    && RemoteAnimationFinishCallbackManager.getInstance()
                                            .isConnectAnimRunning()) {
                                Log.i("ActivityOptionsCompat", "before onAnimationFinished, but connect anim is running,"
                                        + " wait for connect anim finish to call, return");
                                return;
                            }
                            Log.i("ActivityOptionsCompat", "before call finish callback onAnimationFinished");
                            finishedCallback.onAnimationFinished();
                        } catch (Exception e) {
                            Log.e("ActivityOptionsCompat", "Failed to call app controlled animation"
                                    + " finished callback", e);
                        }
                    }
                };

                remoteAnimationAdapter.onAnimationStart(transit, appsCompat, wallpapersCompat,
                        nonAppsCompat, animationFinishedCallback);
            }

            // The keyguard-occluded flag is ignored; both cancel overloads end in the runner's
            // onAnimationCancelled.
            public void onAnimationCancelled(boolean isKeyguardOccluded) {
                onAnimationCancelled();
            }

            @Override
            public void onAnimationCancelled() {
                remoteAnimationAdapter.onAnimationCancelled();
            }
        };
    }

    /**
     * Returns null below Android U, so on older platforms getRemoteTransition also yields null and
     * only the legacy adapter can be used.
     */
    public static RemoteTransitionCompat buildRemoteTransition(
            RemoteAnimationRunnerCompat remoteAnimationAdapter) {
        if (Utilities.atLeastAndroidU()) {
            return new RemoteTransitionCompat(RemoteTransitionExpose.newInstance(
                    wrapRemoteTransition(remoteAnimationAdapter)));
        } else {
            return null;
        }
    }

    /**
     * Same version gate as the one-argument overload; the hyper transition is passed through
     * unchanged.
     */
    public static RemoteTransitionCompat buildRemoteTransition(
            RemoteAnimationRunnerCompat remoteAnimationAdapter,
            IHyperRemoteTransition hyperRemoteTransition) {
        if (Utilities.atLeastAndroidU()) {
            return new RemoteTransitionCompat(RemoteTransitionExpose.newInstance(
                    wrapRemoteTransition(remoteAnimationAdapter), hyperRemoteTransition));
        } else {
            return null;
        }
    }

    /**
     * Every stub gets its manager from getInstance(), so the state that startAnimation records is
     * what mergeAnimation later reads and checks.
     */
    public static IRemoteTransition.Stub wrapRemoteTransition(
            final RemoteAnimationRunnerCompat remoteAnimationAdapter) {
        return new IRemoteTransition.Stub() {
            private final RemoteAnimationFinishCallbackManager mManager =
                    RemoteAnimationFinishCallbackManager.getInstance();
            private final Handler mHandler = new Handler(Looper.getMainLooper());

            @Override
            public void startAnimation(IBinder token, TransitionInfo info,
                    SurfaceControl.Transaction t,
                    IRemoteTransitionFinishedCallback finishCallback) {
                Log.i(TAG, "HomeShellTransition IRemoteTransition startAnimation");
                BoostHelper.getInstance().setDynamicVIPTaskIfNeeded(150);
                printLeash(info);

                // All manager updates for a start happen under the manager lock, so a
                // mergeAnimation cannot interleave with this reset and setup.
                synchronized (mManager.getLock()) {
                    // Clears what the previous main animation left before recording this one: the
                    // connect animation is marked not running and the leash map is cleared. Then
                    // the close type, the finish callback and info keyed by token, and the root
                    // leash are stored.
                    mManager.clearTempSaveOpenLeash();
                    mManager.onFrameWorkAnimCall();
                    mManager.setConnectAnimRunning(false);
                    boolean isClosingType = isClosingType(info);
                    Log.i(TAG, "startAnimation token = " + token
                            + ", isClosingType = " + isClosingType
                            + ", runner = " + remoteAnimationAdapter);
                    mManager.clearLeashMap();
                    mManager.setActivityIsCloseType(isClosingType);
                    mManager.setMainFinishCallback(token, finishCallback);
                    mManager.setTransitionInfo(token, info);
                    mManager.setRoot(info.getRootLeash());
                    // One map is shared by the three wrap calls, so every leash they wrap is
                    // recorded in it; the loop below skips any change whose leash is not in the
                    // map.
                    ArrayMap<SurfaceControl, SurfaceControl> leashMap = new ArrayMap<>();
                    TransitionInfoCompat wrappedInfo = new TransitionInfoCompat(info);
                    final RemoteAnimationTargetCompat[] appsCompat =
                            RemoteAnimationTargetCompat.wrapAppsForCompat(wrappedInfo, t,
                                    leashMap, true, null);
                    final RemoteAnimationTargetCompat[] wallpapersCompat =
                            RemoteAnimationTargetCompat.wrapNonAppsForCompat(wrappedInfo,
                                    true /* wallpapers */, t, leashMap, null, false);
                    // Only the non-app wrap receives whether the split controller supports a
                    // divider background.
                    final RemoteAnimationTargetCompat[] nonAppsCompat =
                            RemoteAnimationTargetCompat.wrapNonAppsForCompat(wrappedInfo,
                                    false /* wallpapers */, t, leashMap, null,
                                    SoscSplitScreenController.getInstance().isSupportForDividerBg());

                    // The boxed info is stored in the manager, so later steps can reach this
                    // transition's changes.
                    TransitionInfoExpose infoExpose = TransitionInfoExpose.box(info);
                    mManager.addInfoExpose(infoExpose);
                    final List<TransitionInfoExpose.ChangeExpose> changes =
                            infoExpose.getChanges();
                    TransitionInfoExpose.ChangeExpose homeChange = null;
                    TransitionInfoExpose.ChangeExpose otherChange = null;
                    int homeTransitionRotation = 0;
                    float homeTransitionWidth = 0;
                    float homeTransitionHeight = 0;
                    boolean topIsHome = false;
                    int changeMode = -1;
                    // Walks from the last change to the first, so when several changes match, the
                    // lower index is written last and wins. homeChange ends as the lowest-index
                    // home change, and the rotation data comes from the lowest-index rotating root
                    // change.
                    for (int i = changes.size() - 1; i >= 0; --i) {
                        TransitionInfoExpose.ChangeExpose change =  changes.get(i);
                        if (!leashMap.containsKey(change.getLeash())) {
                            continue;
                        }
                        if (TransitionUtil.isHome(change)) {
                            homeChange = change;
                            // topIsHome follows the home change that is finally kept, so it tells
                            // whether that change is opening.
                            topIsHome = TransitionUtil.isChangeOpen(change.unbox());
                            // Layer for the home counter surface, counted from the end of the
                            // list: with 5 changes and home at index 1, changeMode is 4.
                            changeMode = infoExpose.getChanges().size() - i;
                        } else if ((change.getFlags() & 2) != 0) {
                            otherChange = change;
                        }
                        // Only root-level changes with a known end rotation count. The delta is
                        // end minus start, so start 0 and end 1 give 1, and the end bounds give
                        // the size used for counter-rotation.
                        if (change.getParent() == null && change.getEndRotation() >= 0) {
                            if (change.getEndRotation() != change.getStartRotation()) {
                                homeTransitionRotation = change.getEndRotation()
                                        - change.getStartRotation();
                                homeTransitionWidth = change.getEndAbsBounds().width();
                                homeTransitionHeight = change.getEndAbsBounds().height();
                            }
                        }
                        // Any wrapped change with the in-SOSC flag marks the main animation as
                        // split; mergeAnimation checks isMainAnimSplit when there is no recents
                        // controller.
                        if (change.hasFlags(TransitionUtil.FLAG_TRANSIT_IN_SOSC)) {
                            mManager.setMainAnimSplit();
                        }
                    }

                    // Both rotators are created even when they stay unused, and both are handed to
                    // the manager below, so every start leaves cleanup through the same path.
                    CounterRotator counterHome = new CounterRotator();
                    CounterRotator counterOther = new CounterRotator();

                    // Counter-rotation is set up only when there is a rotation delta and home has
                    // a parent. If the parent is missing from info, counterHome gets no setup, and
                    // the getSurface null checks then skip it.
                    if (homeChange != null && homeTransitionRotation != 0
                            && homeChange.getParent() != null) {
                        final TransitionInfoExpose.ChangeExpose parentHome =
                                infoExpose.getChange(homeChange.getParent());
                        if (parentHome.unbox() != null) {
                            counterHome.setup(t, parentHome.getLeash(), homeTransitionRotation,
                                    homeTransitionWidth, homeTransitionHeight);
                        } else {
                            // fallback to the normal path. no need for CounterRotator
                            Log.e(TAG, "Malformed: " + homeChange + " has parent=" + homeChange.getParent()
                                    + " but it's not in info.");
                        }

                        if (counterHome.getSurface() != null) {
                            t.setLayer(counterHome.getSurface(), changeMode);
                        }
                    }
                    // We have changes on top of home that need to be counter-rotated, so we put
                    // them into a custom root (counter-rotate surface) which is transformed per-frame
                    // individually, but we ALSO layer them on top of home. This means that home and
                    // these changes are never animated on top of each other, so if a window of home
                    // changes bounds in its own, it may now appear on top of/behind windows which are
                    // participating in the animation.
                    if (topIsHome) {
                        // To do this, we emulate Z-order by setting layers manually.
                        if (counterHome.getSurface() != null) {
                            // With 4 changes, the counter surface goes to layer 12 and each
                            // closing change at index i goes to 12 minus i, so index 0 gets 12 and
                            // index 3 gets 9. This keeps list order as z-order.
                            t.setLayer(counterHome.getSurface(), infoExpose.getChanges().size() * 3);
                        }
                        // put remaining changes on, in z-order
                        for (int i = (infoExpose.getChanges().size() - 1); i >= 0; --i) {
                            final TransitionInfoExpose.ChangeExpose change = infoExpose.getChanges().get(i);
                            // Changes without a wrapped leash are skipped, so only targets
                            // produced by the wrap calls are re-layered.
                            final SurfaceControl leash1 = leashMap.get(change.getLeash());
                            if (leash1 == null) {
                                continue;
                            }
                            change.getMode();
                            // Only closing changes move into the home counter surface; opening
                            // ones keep the layers the wrap gave them.
                            if (TransitionUtil.isClosingType(change.unbox())) {
                                t.setLayer(leash1, infoExpose.getChanges().size() * 3 - i);
                                counterHome.addChild(t, leash1);
                            }
                        }
                        // When home ends on top, every wallpaper leash is shown at full alpha.
                        for (int i = wallpapersCompat.length - 1; i >= 0; --i) {
                            t.show(wallpapersCompat[i].leash.mSurfaceControl);
                            t.setAlpha(wallpapersCompat[i].leash.mSurfaceControl, 1.0f);
                        }
                    } else {
                        // Home is not opening here, so its own leash goes under the counter
                        // surface. homeChange was only set for a leash present in leashMap, so
                        // this lookup finds it.
                        if (homeChange != null) {
                            counterHome.addChild(t, leashMap.get(homeChange.getLeash()));
                        }
                        // The flagged non-home change gets its own counter surface at layer -1,
                        // using the same rotation delta and size as home.
                        if (otherChange != null && homeTransitionRotation != 0
                                && otherChange.getParent() != null) {
                            final TransitionInfoExpose.ChangeExpose parent = infoExpose.getChange(
                                    otherChange.getParent());
                            if (parent.unbox() != null) {
                                counterOther.setup(t, parent.getLeash(), homeTransitionRotation,
                                        homeTransitionWidth, homeTransitionHeight);
                            } else {
                                Log.e(TAG, "Malformed: " + otherChange
                                        + " has parent=" + otherChange.getParent()
                                        + " but it's not in info.");
                            }
                            if (counterOther.getSurface() != null) {
                                t.setLayer(counterOther.getSurface(), -1);
                                counterOther.addChild(t, leashMap.get(otherChange.getLeash()));
                            }
                        }
                    }
                    // The synchronous apply makes the wrapped leashes and layers take effect
                    // before the runner starts animating them; the map is only needed during
                    // wrapping, so it is cleared.
                    t.apply(true /* sync */);
                    leashMap.clear();
                    // Save the counters for later cleanup
                    mManager.addCounterRotator(counterHome);
                    mManager.addCounterRotator(counterOther);

                    // With no home change and more than one app target, the manager is told that
                    // this main animation should not take merges.
                    if (homeChange == null && appsCompat.length > 1) {
                        mManager.setMainAnimNoNeedMerge("Main Anim No Home But its Running in RemoteHandler");
                    }

                    Log.i(TAG, "onAnimationStart appsCompat size = " + appsCompat.length);
                    // Finish Runnable for the runner. It waits while a connect animation runs and
                    // returns while a merge finish callback is pending. Otherwise it finishes only
                    // if this token is still the manager's main token, compared by reference, so a
                    // Runnable from an older start does nothing once a newer start has replaced
                    // the token.
                    final Runnable animationFinishedCallback = () -> {
                        if (RemoteAnimationFinishCallbackManager.USE_CONNECT_ANIM
                                && mManager.isConnectAnimRunning()) {
                            Log.i("ActivityOptionsCompat", "before onAnimationFinished, but connect anim is running,"
                                    + " wait for connect anim finish to call, return");
                            return;
                        }
                        if (mManager.hasMergeFinishCallback()) {
                            Log.i("ActivityOptionsCompat", "before onAnimationFinished, but has merge finish callback,"
                                    + " return");
                            return;
                        }
                        Log.i("ActivityOptionsCompat", "before execute token = " + token);
                        if (mManager.getMainToken() == token) {
                            mManager.executeFinishCallback();
                        }
                    };
                    // Transit is always TRANSIT_NONE on this path, so the runner must read change
                    // modes from the targets.
                    remoteAnimationAdapter.onAnimationStart(TRANSIT_NONE, appsCompat,
                            wallpapersCompat, nonAppsCompat, animationFinishedCallback);

                    Log.d(TAG, "startAnimation   end");
                }
            }

            // Handles a transition merged into the running main one. When not waiting for the main
            // finish, it aborts if there is no main callback, takes the open-app shortcut, or
            // classifies the changes and then either ends the main animation or wraps the leashes
            // and keeps finishCallback as the merge callback. When waiting, it only takes opening
            // changes without task info.
            @Override
            public void mergeAnimation(IBinder token, TransitionInfo info,
                    SurfaceControl.Transaction t,
                    IBinder mergeTarget,
                    IRemoteTransitionFinishedCallback finishCallback) throws RemoteException {
                Log.i(TAG, "HomeShellTransition IRemoteTransition mergeAnimation");
                
                printLeash(info);

                // Uses the same lock as startAnimation, so a merge never sees a half-recorded main
                // animation.
                synchronized (mManager.getLock()) {
                    mManager.onFrameWorkAnimCall();
                    if (!mManager.isWaitFinishMainAnim()) {
                        // Without a main finish callback there is nothing to merge into; the
                        // transaction is closed without being applied and finishCallback is not
                        // called.
                        if (!mManager.hasMainFinishCallback()) {
                            Log.i(TAG, "mergeAnimation but main anim is finish, abort");
                            t.close();
                            return;
                        }

                        // A null controller leads to the branches that compare home's mode; a
                        // non-null one leads to the branch that looks up the saved home surface.
                        final RecentsAnimationControllerCompat recentsAnimationController
                                = ActivityManagerWrapper.getInstance()
                                .getIRecentsAnimationController(token);
                        final Object animationController
                                = recentsAnimationController != null ?
                                recentsAnimationController.getAnimationController() : null;
                        Log.i(TAG, "getIRecentsAnimationController = " + animationController);
                        // Shortcut for when the previous animation opened an app and this one
                        // opens another: the new task leashes move under the saved open leash, and
                        // the merge is finished at once.
                        if (animationController == null && mManager.lastAnimIsOpenAppAnim()
                                && TransitionUtil.isAppOpening(info) && mManager.getOpenLeash() != null) {
                            Log.i(TAG, "lastAnimIsOpenAppAnim");
                            for (TransitionInfo.Change change : info.getChanges()) {
                                final ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
                                Log.i(TAG, "change = " + change);
                                // Task changes whose top activity type is not 1 are skipped;
                                // changes without task info go on and are shown if they are
                                // opening.
                                if (taskInfo != null
                                        && ActivityManagerWrapper.getTopActivityTypeFromTaskInfo(taskInfo) != 1){
                                    continue;
                                }
                                if (change.getMode() == TRANSIT_OPEN || change.getMode() == TRANSIT_TO_FRONT) {
                                    SurfaceControl leash = change.getLeash();
                                    if (taskInfo != null) {
                                        int taskId = taskInfo.taskId;
                                        Log.i(TAG, "is open");
                                        // The task id set makes the reparent happen once per task,
                                        // so a repeated merge for the same task only resets alpha
                                        // and visibility.
                                        if (!mManager.containsTaskId(taskId)) {
                                            Log.i(TAG, "!containsTaskId");
                                            t.reparent(leash, mManager.getOpenLeash());
                                            mManager.addTaskId(taskId);
                                        }
                                    }
                                    t.setAlpha(leash, 1.0f);
                                    t.setVisibility(leash, true);
                                }
                            }
                            t.apply(true);
                            try {
                                // Finished with no transaction and no WindowContainerTransaction,
                                // since everything was applied above; a failing call is only
                                // logged.
                                finishCallback.onTransitionFinished(null, null);
                                Log.i("RemoteAnimationAdapterCompat_FW_FINISH", "special case, onTransitionFinished  end");
                            } catch (Exception e) {
                                Log.i("RemoteAnimationAdapterCompat_FW_FINISH", "special case, onTransitionFinished fail", e);
                            }
                            final TransitionInfoExpose infoExpose = TransitionInfoExpose.box(info);
                            mManager.addInfoExpose(infoExpose);
                            return;
                        }
                        final TransitionInfoExpose infoExpose = TransitionInfoExpose.box(info);
                        final List<Integer> otherMode = new ArrayList<>();
                        boolean hasHome = false;
                        int homeType = 0;
                        TransitionInfo.Change homeChange = null;
                        boolean isClosingType = false;
                        boolean isSoScAnim = false;
                        boolean isRecent = false;
                        // an app task is closing or moving to back
                        boolean hasAppHidden = false;
                        // Classifies each change until the first one with the in-SOSC flag, which
                        // stops the loop and leaves the later changes unread.
                        for (int i = 0; i < info.getChanges().size(); i++) {
                            final TransitionInfo.Change changeInList = info.getChanges().get(i);
                            boolean isFlagSOSC = changeInList.hasFlags(TransitionUtil.FLAG_TRANSIT_IN_SOSC);
                            if (isFlagSOSC){
                                Log.i(TAG, "has flag FLAG_TRANSIT_IN_SOSC");
                                isSoScAnim = true;
                                break;
                            }
                            int mode = changeInList.getMode();
                            final ActivityManager.RunningTaskInfo taskInfo = changeInList.getTaskInfo();
                            // Changes without a task are not typed, but their mode still counts
                            // for isOtherCase.
                            if (taskInfo == null) {
                                Log.e(TAG, "i = " + i + ", "+ "changes leash = " + changeInList.getLeash() + ", change = " + changeInList + ", taskInfo == null");
                                otherMode.add(mode);
                            } else {
                                int topType = ActivityManagerWrapper.getTopActivityTypeFromTaskInfo(taskInfo);
                                // isRecent turns true at the first task change with flag 4 and
                                // then stays true, so it is an OR over the task changes seen.
                                boolean flagHasNoAnim = changeInList.hasFlags(4);
                                if (!isRecent && !flagHasNoAnim) {
                                    isRecent = false;
                                } else {
                                    isRecent = true;
                                }
                                Log.i(TAG, i + ", check isClosingType type = " + topType
                                        + ", mode = " + mode + ", taskId = " + taskInfo.taskId + ", changes leash = " + changeInList.getLeash() + ", change = " + changeInList);
                                // Arrow cases do not fall through. Type 2 stores the home change
                                // and its mode, type 1 checks the mode before adding it to
                                // otherMode, and any other type only adds its mode.
                                switch (topType) {
                                    // If more than one change has type 2, the last one in list
                                    // order is kept.
                                    case 2 -> {
                                        Log.i(TAG, "has home");
                                        homeType = mode;
                                        homeChange = changeInList;
                                        hasHome = true;
                                    }
                                    case 1 -> {
                                        switch (mode) {
                                            case TRANSIT_CLOSE -> {
                                                isClosingType = true;
                                                hasAppHidden = true;
                                            }
                                            case TRANSIT_TO_FRONT -> {
                                                // A task moved to front that is the manager's
                                                // current task needs no animation. Its info and
                                                // finish callback are stored, noNeedAnimFinishIt
                                                // finishes it, and the merge ends here.
                                                if (taskInfo.taskId == mManager.getTaskId()) {
                                                    //same top task is opening, so no need do anim(switchTask)
                                                    mManager.addInfoExpose(infoExpose);
                                                    mManager.setMergeFinishCallback(token, finishCallback);
                                                    noNeedAnimFinishIt(token, info, changeInList, t, mManager);
                                                    return;
                                                }
                                            }
                                            case TRANSIT_TO_BACK -> hasAppHidden = true;
                                            default -> {
                                            }
                                        }
                                        otherMode.add(mode);
                                    }
                                    default -> otherMode.add(mode);
                                }
                            }
                        }
                        // On small screens, an in-SOSC merge always ends the main animation. On
                        // large screens the partly classified result goes on to the checks below.
                        if (!Utilities.sIsLargeScreenMode) {
                            //small screen
                            if (isSoScAnim) {
                                cancelAnimAndFinishMain(t);
                                return;
                            }
                        }
                        if (animationController == null) {
                            // Without a controller, the merge is kept only when home is present,
                            // the main animation was not split, and isOtherCase finds no conflict.
                            if (mManager.isMainAnimSplit() || !hasHome
                                    || isOtherCase(homeType, otherMode, isRecent)) {
                                Log.i(TAG, "cancelAnimAndFinishMain for split or no home or otherCase");
                                cancelAnimAndFinishMain(t);
                                return;
                            }
                        } else {
                            // With a controller but no home, the home surface saved by the manager
                            // is made visible through the token's finish transaction. If no such
                            // surface is found, the main animation ends instead.
                            if (!hasHome){
                                SurfaceControl homeSc = mManager.findHomeSurfaceControl();
                                Log.i(TAG, "SP_case, has controller, find home surfaceControl = " + homeSc);
                                if (homeSc == null){
                                    cancelAnimAndFinishMain(t);
                                    return;
                                }
                                SurfaceControl.Transaction cancelT = new SurfaceControl.Transaction();
                                cancelT.setVisibility(homeSc, true);
                                ActivityManagerWrapper.getInstance()
                                        .addToFinishTransaction(token, cancelT);
                            } else if (mManager.isNoNeedHandleMerge()){
                                cancelAnimAndFinishMain(t);
                                Log.i(TAG, "no need handle merge is true");
                                return;
                            }
                        }
                        Log.e(TAG, "IRemoteTransition mergeAnimation isClosingType = " + isClosingType + ", hasHome = " + hasHome);
                        // The close type from this merge replaces the one recorded at start.
                        mManager.setActivityIsCloseType(isClosingType);
                        // Apps are wrapped through a leaf-task filter, then wallpapers, then
                        // non-app windows. All share one map and one transaction, which is applied
                        // synchronously before the callback is stored.
                        final ArrayMap<SurfaceControl, SurfaceControl> leashMap = new ArrayMap<>();
                        TransitionInfoCompat wrappedInfo = new TransitionInfoCompat(info);
                        Log.e(TAG, "before wrap app");
                        final RemoteAnimationTarget[] appTargets =
                                RemoteAnimationTargetCompat.wrap(wrappedInfo.getWrapped(), t, leashMap,
                                        new TransitionUtil.LeafTaskFilter(), true, null);
                        //wrap wallpaper
                        Log.e(TAG, "before wrap wallpaper");
                        RemoteAnimationTargetCompat.wrap(wrappedInfo.getWrapped(), t, leashMap, TransitionUtil::isWallpaper);
                        RemoteAnimationTargetCompat.wrapNonAppsForCompat(wrappedInfo,
                                false /* wallpapers */, t, leashMap, null,
                                SoscSplitScreenController.getInstance().isSupportForDividerBg());
                        t.apply(true /* sync */);
                        leashMap.clear();
                        // The merge finish callback and info are stored under this token; the
                        // startAnimation Runnable checks hasMergeFinishCallback and returns early
                        // while one is pending.
                        mManager.setMergeFinishCallback(token, finishCallback);
                        mManager.setTransitionInfo(token, info);
                        boolean isOpenApp = true;
                        if (animationController == null) {
                            // homeChange is non-null here, because a null controller with no home
                            // already returned above. Home moving to front or opening, or changing
                            // with flag 1048576 while an app was hidden, clears isOpenApp; every
                            // other case keeps it true.
                            if (homeType == TRANSIT_TO_FRONT || homeType == TRANSIT_OPEN
                                    || (homeType == TRANSIT_CHANGE && homeChange.hasFlags(1048576) && hasAppHidden)) {
                                isOpenApp = false;
                            }
                            Log.i(TAG, "isOpenApp = " + isOpenApp + ", homeMode = " + homeType);
                            RemoteAnimationTargetCompat.wrap(appTargets);
                            // The stored merge callback is cleared first, then the main animation
                            // ends, and the merge is not handled here.
                            if (isOpenApp) {
                                mManager.setMergeFinishCallback(null, null);
                                cancelAnimAndFinishMain(t);
                                Log.i(TAG, "app open , do not handle from merge.");
                                return;
                            }
                            Log.i(TAG, "get close runner = null");
                            // When isOpenApp is false, the main finish callback runs now, and the
                            // stored merge callback stays in the manager.
                            mManager.executeFinishCallback();
                        }

                        mManager.addInfoExpose(infoExpose);
                        Log.e(TAG, "IRemoteTransition mergeAnimation end");
                    } else {
                        // While waiting for the main animation to finish, only a merge with an
                        // opening change that has no task info, and no changing window with flag
                        // 1048576, is taken; any other merge is closed without being applied.
                        boolean isOnlySOSC = false;
                        boolean hasHome = false;
                        for (int i = 0; i < info.getChanges().size(); i++) {
                            final TransitionInfo.Change changeInList = info.getChanges().get(i);
                            int mode = changeInList.getMode();
                            Log.i(TAG, "mergeAnimation isWaitFinishMainAnim, mode = " + mode + " ,taskInfo = " + changeInList.getTaskInfo());
                            if (mode == TRANSIT_OPEN || mode == TRANSIT_TO_FRONT) {
                                if (changeInList.getTaskInfo() == null) {
                                    // Set by any open or to-front change without task info, even
                                    // when other changes do have task info.
                                    isOnlySOSC = true;
                                }
                            } else if (mode == TRANSIT_CHANGE && changeInList.hasFlags(1048576)){
                                hasHome = true;
                            }
                        }
                        Log.i(TAG, "mergeAnimation needHandler = " + isOnlySOSC + ", " + hasHome);
                        if (isOnlySOSC && !hasHome) {
                            final TransitionInfoExpose infoExpose = TransitionInfoExpose.box(info);
                            mManager.addInfoExpose(infoExpose);
                            mManager.setMergeFinishCallback(token, finishCallback);
                            if (t != null) {
                                // The merge start transaction is handed to the manager before the
                                // merge callback is finished; a null t is skipped.
                                mManager.mergeStartT(t);
                            }
                            mManager.finishMergeCallback();
                            mManager.checkHandlerRunnable();
                        } else {
                            t.close();
                        }
                    }
                }
            }

            // Does nothing when a transition is consumed or aborted.
            @Override
            public void onTransitionConsumed(IBinder transition, boolean aborted) throws RemoteException {

            }

            // Empty body, so finishCallback is never called from here.
            @Override
            public void takeOverAnimation(IBinder transition, TransitionInfo info, SurfaceControl.Transaction t,
                    IRemoteTransitionFinishedCallback finishCallback, WindowAnimationState[] states) {
            }

            // Only writes a log line.
            private static void mergeOpenAnimEnd() {
                Log.i("ActivityOptionsCompat", "merge open anim call end runnable");
            }

            // Drops the merge's transaction without applying it and finishes the main animation
            // through the manager; the merge's own finishCallback is not called here.
            private void cancelAnimAndFinishMain(SurfaceControl.Transaction t) {
                Log.i(TAG, "no home or other case, finish main anim, merge anim to main anim");
                t.close();
                mManager.executeFinishCallback();
            }
        };
    }

    /**
     * Finds merges that conflict with home's mode. Home TO_FRONT with any other change opening or
     * moving to front gives true, for example otherMode [CLOSE, OPEN]. Home TO_BACK with another
     * change moving to back gives true only if isRecent. Any other home mode, or an empty
     * otherMode, gives false.
     */
    private static boolean isOtherCase(int homeMode, List<Integer> otherMode, boolean isRecent) {
        if (homeMode == TRANSIT_TO_FRONT) {
            for (int i = 0; i < otherMode.size(); i++) {
                int type = otherMode.get(i);
                if (type == TRANSIT_OPEN || type == TRANSIT_TO_FRONT) {
                    Log.i(TAG, "home mode TO_FRONT, isOtherCase true ");
                    return true;
                }
            }
        } else if (homeMode == TRANSIT_TO_BACK) {
            for (int i = 0; i < otherMode.size(); i++) {
                int type = otherMode.get(i);
                if (type == TRANSIT_TO_BACK && isRecent) {
                    Log.i(TAG, "home mode TO_BACK, isOtherCase true ");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finishes a merge that needs no animation. It clears the manager's transition info and open
     * task id, then makes the change's leash visible at full alpha both in the token's finish
     * transaction and in t, which is applied synchronously. Last, it calls the manager's finish
     * with a WindowContainerTransaction that reorders that window.
     */
    public static void noNeedAnimFinishIt(IBinder finalToken, TransitionInfo finalInfoCpy,
            TransitionInfo.Change finalChangeInList, SurfaceControl.Transaction t,
            RemoteAnimationFinishCallbackManager manager) {
        Log.i(TAG, ", same task id, noNeedAnimFinish it");
        manager.setTransitionInfo(null, null);
        manager.setOpenTaskId(-1);
        // If building or adding the finish transaction throws, the error is logged and the
        // remaining steps still run.
        try (SurfaceControl.Transaction transaction = new SurfaceControl.Transaction()) {
            transaction.setAlpha(finalChangeInList.getLeash(), 1.0f);
            transaction.setVisibility(finalChangeInList.getLeash(), true);
            ActivityManagerWrapper.getInstance()
                    .addToFinishTransaction(finalToken, transaction);
        } catch (Exception e) {
            Log.e(TAG, "addToFinishTransaction fail", e);
        }
        final ArrayMap<SurfaceControl, SurfaceControl> leashMap = new ArrayMap<>();
        final WindowContainerTransaction wct = new WindowContainerTransaction();
        TransitionUtil.reorderWindow(finalChangeInList, wct);
        Log.i(TAG, "executeFinishCallback, wct = " + wct);
        t.setVisibility(finalChangeInList.getLeash(), true);
        t.setAlpha(finalChangeInList.getLeash(), 1.0f);
        t.apply(true);
        leashMap.clear();
        manager.executeFinishCallback(false, wct, null);
    }


    /**
     * Returns true at the first change with task info whose top type is 1 and whose mode is
     * TRANSIT_CLOSE. Changes without a task are ignored, and an empty list gives false. For
     * example, type 2 TO_FRONT followed by type 1 CLOSE gives true.
     */
    public static boolean isClosingType(TransitionInfo info) {
        for (int i = 0; i < info.getChanges().size(); i++) {
            final TransitionInfo.Change changeInList = info.getChanges().get(i);
            final ActivityManager.RunningTaskInfo taskInfo = changeInList.getTaskInfo();
            if (taskInfo != null) {
                int topType = ActivityManagerWrapper
                        .getTopActivityTypeFromTaskInfo(taskInfo);
                int mode = changeInList.getMode();
                Log.e(TAG, i + ", check isClosingType type = " + topType
                        + ", mode = " + mode);
                switch (topType) {
                    case 1 -> {
                        switch (mode) {
                            case TRANSIT_CLOSE -> {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Logging only: writes the info, each change and its task info, then one line per root, and
     * changes no state.
     */
    public static void printLeash(TransitionInfo info) {
        Log.d(TAG, "printLeash::TransitionInfo = " + info);
        List<TransitionInfo.Change> changes = info.getChanges();
        if (changes != null) {
            for (int i = 0; i < changes.size(); i++) {
                Log.d(TAG, "printLeash::index = " + i + ", change = " + changes.get(i));
                ActivityManager.RunningTaskInfo taskInfo = changes.get(i).getTaskInfo();
                if (taskInfo != null) {
                    Log.d(TAG, "printLeash::taskInfo = " + taskInfo);
                }
            }
        }
        int rootLen = info.getRootCount();
        for (int i = 0; i < rootLen; i++) {
            Log.e(TAG, "printLeash::index = " + i + ", root = " + changes.get(i));
        }
    }
}
