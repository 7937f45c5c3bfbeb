/*
 * Keeps the launcher's view of the current split layout up to date and tells registered
 * SoscingListener observers when it changes. Layout reports arrive from SoscSplitScreenController
 * callbacks and from GestureSoscController gesture start/end callbacks. All of them go through
 * filterAndExecuteSoscEvent, which normalizes and validates the bounds and compares the new event
 * with the last dispatched one (mLastEvent) and the pending target (mSoscEvent). A real change
 * posts a SoscChangeRunnable to the main executor, which notifies observers. Events dropped
 * because the launcher window bounds did not match are kept as skipped and replayed on resume or
 * configuration change.
 */
package com.miui.home.launcher;

import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.recents.util.Executors;
import com.miui.home.recents.GestureSoscController;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.sosc.module.SoscEvent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import miuix.device.DeviceUtils;

/**
 * One shared instance serves as both the split-screen listener and the gesture progress listener,
 * so both sources feed the same event state.
 */
public class LauncherSoscController
        implements SoscSplitScreenController.SoscSplitScreenListener, GestureSoscController.GestureProgressListener {
    private static final String TAG = "LauncherSoscController";

    /**
     * State codes as the controllers report them: RETURN_HOME is folded into FULL before any other
     * handling, and ALL events are stored but never dispatched.
     */
    private static final int STATE_RETURN_HOME = -3;
    private static final int STATE_FULL = -1;
    private static final int STATE_ALL = 2;

    /**
     * Static initializers run in textual order, so this false is set first and then overwritten
     * with true by the sInstance constructor; once the class is loaded, logging stays on unless
     * something else resets it.
     */
    public static boolean SOSC_LOG_ENABLE = false;

    private List<SoscingListener> mObservers;
    private boolean isInit = false;
    /**
     * Target layout: updated as soon as a SoscChangeRunnable is created, before observers have
     * been notified.
     */
    private final SoscEvent mSoscEvent = new SoscEvent();
    /**
     * Last layout actually dispatched or accepted, updated at the end of onSoscChange or when an
     * event is stored without dispatch; change detection compares against this first.
     */
    private final SoscEvent mLastEvent = new SoscEvent();
    /**
     * True when the latest accepted event kept the same half-split state (0 or 1) but flipped the
     * minimized flag.
     */
    private boolean mIsSoscChangeByFoldingOnHalfSplit;
    /**
     * The event of the most recently created SoscChangeRunnable; it is the same object that
     * runnable will dispatch, so setting its cancel flag stops a queued dispatch.
     */
    private SoscEvent mSoscingEvent;
    /**
     * A non-pre event dropped because its full-screen bounds did not match the launcher window;
     * replayed by handleSkippedEvent.
     */
    private SoscEvent mSkippedEvent;
    /**
     * Created eagerly when the class loads, which also registers it with both controllers through
     * the constructor.
     */
    private static final LauncherSoscController sInstance = new LauncherSoscController();

    /**
     * Registration happens here, so the singleton receives split-screen and gesture callbacks from
     * class load on, with no separate start call.
     */
    private LauncherSoscController() {
        this.addSoscSplitScreenListener();
        this.addGestureProgressListener();
        SOSC_LOG_ENABLE = true;
    }

    public static LauncherSoscController getInstance() {
        return sInstance;
    }

    @Override
    public void onRecentEnterMiniStart(int taskId) {
        // The launcher is read twice and may be null when no launcher is active, in which case the
        // request is dropped.
        if (Application.getLauncher() != null && Application.getLauncher().getSmallWindow() != null) {
            Application.getLauncher().getSmallWindow().onReadyForEnterMini(taskId);
        }
    }

    /**
     * Fills the given event from the controller's split info bundle only once until resetSoscEvent
     * clears isInit.
     */
    public void initSoscEvent(SoscEvent soscEvent) {
        if (isInit) {
            return;
        }
        try {
            // Any exception while reading the bundle is caught below, leaving isInit false so a
            // later call tries again.
            Bundle bundle = SoscSplitScreenController.getInstance().getSoScSplitInfo();
            soscEvent.buildUpSoscEvent(null,
                    (Rect) bundle.getParcelable("RootBounds"),
                    (Rect) bundle.getParcelable("LeftOrTopBounds"),
                    (Rect) bundle.getParcelable("RightOrBottomBounds"),
                    bundle.getInt("SoScState"),
                    bundle.getBoolean("Minimized"),
                    bundle.getInt("mMinimizedPostion"),
                    bundle.getInt("MinimizedSize"),
                    null,
                    null);
            // Seeding mLastEvent keeps the first real callback from being seen as a change against
            // an empty state.
            mLastEvent.setTo(soscEvent);
            isInit = true;
            Log.d(TAG, "initSoscEvent " + soscEvent);
        } catch (Exception e) {
            Log.d(TAG, "initSoscEvent err", e);
        }
    }

    /**
     * Order matters: a skipped event is replayed first, then fold bounds are fixed, then
     * orientation is handled only when the orientation bit is set in changes.
     */
    public void onConfigurationChange(Configuration configuration, int changes, BaseLauncher launcher) {
        this.handleSkippedEvent();
        this.handleFoldOnHalfSplit(configuration, launcher);
        if ((changes & ActivityInfo.CONFIG_ORIENTATION) != 0) {
            this.handleOrientationChangedOnHalfSplit(configuration.orientation);
        }
    }

    /**
     * Rebuilds mSoscEvent for a half split when the stored root bounds no longer equal the
     * launcher window bounds, using the controller's preloaded 1:1 bounds for the current
     * orientation.
     */
    private void handleFoldOnHalfSplit(Configuration configuration, BaseLauncher launcher) {
        if (!this.mSoscEvent.isHalfSoscSplitByState()) {
            return;
        }
        Log.d(TAG, "mSoscEvent rootBounds " + this.mSoscEvent.rootBounds + " winBounds " + launcher.getWinBounds());
        // Equal bounds mean the window already matches the stored layout and nothing needs
        // rebuilding.
        if (this.mSoscEvent.rootBounds.equals(launcher.getWinBounds())) {
            return;
        }
        launcher.cancelDelayRunnable();
        boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        Rect leftOrTopBounds = isPortrait ? SoscSplitScreenController.getInstance().getPreloadBoundsPortLeftOrTopFold_1_1() :
                SoscSplitScreenController.getInstance().getPreloadBoundsLandLeftOrTopFold_1_1();
        Rect rightOrBottomBounds = isPortrait ? SoscSplitScreenController.getInstance().getPreloadBoundsPortRightOrBottomFold_1_1() :
                SoscSplitScreenController.getInstance().getPreloadBoundsLandRightOrBottomFold_1_1();
        // In large screen mode the layout is stored as not minimized; otherwise it is stored as
        // minimized with position 3 when state is not 0 and 1 when it is 0, and the preloaded
        // minimized size.
        if (DeviceConfigs.isInFoldDeviceLargeScreenMode(launcher)) {
            this.mSoscEvent.buildUpSoscEvent(
                    mSoscEvent.bounds,
                    launcher.getWinBounds(),
                    leftOrTopBounds,
                    rightOrBottomBounds,
                    mSoscEvent.state,
                    false,
                    0, 0,
                    mSoscEvent.lotTopTaskInfo, mSoscEvent.robTopTaskInfo);
        } else {
            this.mSoscEvent.buildUpSoscEvent(
                    mSoscEvent.bounds,
                    launcher.getWinBounds(),
                    leftOrTopBounds,
                    rightOrBottomBounds,
                    mSoscEvent.state,
                    true,
                    mSoscEvent.state != 0 ? 3 : 1,
                    SoscSplitScreenController.getInstance().getPreloadMinimizedSize(),
                    mSoscEvent.lotTopTaskInfo, mSoscEvent.robTopTaskInfo);
        }
        Log.d(TAG, " mSoscEvent is " + this.mSoscEvent);
        // mLastEvent is synced directly, so this rebuild is not dispatched to observers.
        mLastEvent.setTo(this.mSoscEvent);
    }

    public void onResume() {
        this.handleSkippedEvent();
    }

    /**
     * Replays a skipped event by discarding all state, re-reading the controller's split info, and
     * dispatching the result; it cancels any running animation if an observer is still
     * mid-dispatch.
     */
    private void handleSkippedEvent() {
        if (this.hasSkippedEvent()) {
            this.resetSoscEvent();
            this.initSoscEvent(this.getSoscEvent());
            Executors.MAIN_EXECUTOR.execute(new SoscChangeRunnable(this, this.getSoscEvent(), this.isSoscEventDispatching()));
        }
    }

    void clearSkippedEvent() {
        this.mSkippedEvent = null;
    }

    boolean hasSkippedEvent() {
        return this.mSkippedEvent != null;
    }

    public void addSoscSplitScreenListener() {
        SoscSplitScreenController.getInstance().addSoscSplitScreenListener(this);
    }

    private void addGestureProgressListener() {
        GestureSoscController.getInstance().addGestureProgressListener(this);
    }

    /**
     * The list is created on first registration; a copy-on-write list lets observers register or
     * unregister while onSoscChange iterates.
     */
    public void register(SoscingListener observer) {
        if (SOSC_LOG_ENABLE) {
            Log.d(TAG, "register to Controller is " + observer);
        }
        if (this.mObservers == null) {
            this.mObservers = new CopyOnWriteArrayList<>();
        }
        this.mObservers.add(observer);
    }

    public void unregister(SoscingListener observer) {
        if (SOSC_LOG_ENABLE) {
            Log.d(TAG, "unregister from Controller is " + observer);
        }
        if (this.mObservers != null) {
            this.mObservers.remove(observer);
        }
    }

    /**
     * Runs on the main executor from SoscChangeRunnable; an event marked cancelled by a newer one
     * returns here without notifying anyone and without updating mLastEvent.
     */
    private void onSoscChange(SoscEvent soscEvent) {
        if (soscEvent.cancel) {
            Log.d(TAG, "soscEvent has been cancel");
            return;
        }
        if (SOSC_LOG_ENABLE) {
            Log.d(TAG, "SOSC changed by params event: " + soscEvent);
        }
        if (this.mObservers != null) {
            if (SOSC_LOG_ENABLE) {
                Log.d(TAG, "START dispatch sosc event: " + soscEvent + ", with anim: " + soscEvent.anim);
            }

            for (SoscingListener soscingListener : this.mObservers) {
                soscingListener.onSoscChange(soscEvent);
            }

            if (SOSC_LOG_ENABLE) {
                Log.d(TAG, "END for event: " + soscEvent);
            }
        }

        // Updated even when no observers are registered, so later diffs still compare against this
        // event.
        this.mLastEvent.setTo(soscEvent);
    }

    /**
     * True as soon as any observer reports it is in the middle of handling an event; false when
     * none are registered.
     */
    public boolean isSoscEventDispatching() {
        if (this.mObservers != null) {
            for (SoscingListener soscingListener : this.mObservers) {
                if (soscingListener.isInSoscing()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns an empty string outside half-split; state 0 reads the left/top task and every other
     * half-split state reads the right/bottom task.
     */
    public String getHalfSplitAppPackageName() {
        if (!this.mSoscEvent.isHalfSoscSplitByState()) {
            Log.w(TAG, "getHalfSplitAppPackageName error: not HalfSplitMode");
            return "";
        }
        if (this.mSoscEvent.state == 0) {
            return ActivityManagerWrapper.getInstance().getPackageNameFromRunningTaskInfo(this.mSoscEvent.lotTopTaskInfo);
        } else {
            return ActivityManagerWrapper.getInstance().getPackageNameFromRunningTaskInfo(this.mSoscEvent.robTopTaskInfo);
        }
    }

    /**
     * Only flags the current event; a runnable already queued with it still runs but onSoscChange
     * then returns early.
     */
    public void stopSoscingEventDispatching() {
        if (SOSC_LOG_ENABLE) {
            Log.w(TAG, "STOP to dispatching for event: " + this.mSoscingEvent);
        }
        if (this.mSoscingEvent != null) {
            this.mSoscingEvent.cancel = true;
        }
    }

    public void cancelSoscingAnim() {
        this.cancelSoscingAnim(false);
    }

    public void cancelSoscingAnim(boolean ignoreRotate) {
        if (SOSC_LOG_ENABLE) {
            Log.w(TAG, "cancel SoscingAnim");
        }
        if (this.mObservers != null) {
            for (SoscingListener soscingListener : this.mObservers) {
                soscingListener.cancelSoscingAnim(ignoreRotate);
            }
        }
    }

    public SoscEvent getSoscEvent() {
        return this.mSoscEvent;
    }

    /**
     * Clears isInit too, so the next initSoscEvent call rebuilds from the controller instead of
     * returning at once.
     */
    public void resetSoscEvent() {
        if (SOSC_LOG_ENABLE) {
            Log.d(TAG, "reset soscEvent");
        }
        this.isInit = false;
        this.mSoscEvent.reset();
        this.mLastEvent.reset();
        this.mSkippedEvent = null;

    }

    public boolean isSoscChangeByFoldingOnHalfSplit() {
        return this.mIsSoscChangeByFoldingOnHalfSplit;
    }

    @Override
    public void onStagePositionChanged(int stage, int position) {
        if (SOSC_LOG_ENABLE) {
            Log.d(TAG, "onStagePositionChanged stage: " + stage + ", position: " + position);
        }
    }

    @Override
    public void onTaskStageChanged(int taskId, int stage, boolean visible) {
        if (SOSC_LOG_ENABLE) {
            Log.d(TAG, "onTaskStageChanged taskId: " + taskId + ", stage: " + stage + ", visible: " + visible);
        }
    }

    @Override
    public void onPreSoScStateChanged(Rect rootBounds, Rect leftOrTopBounds, Rect rightOrBottomBounds, int state, boolean isHorizontalSplit, boolean isMinimized, int minimizedPosition, int minimizedSize) {
        // Pre-state callbacks pass isPreState true, so a mismatched full-screen event from here is
        // dropped rather than stored as skipped.
        filterAndExecuteSoscEvent(true, rootBounds, leftOrTopBounds, rightOrBottomBounds, state, isMinimized, minimizedPosition, minimizedSize, (Application.getLauncher() != null && Application.getLauncher().isInState(LauncherState.OVERVIEW)));
    }

    @Override
    public void onSoScStateChanged(
            Rect rootBounds,
            Rect leftOrTopBounds,
            Rect rightOrBottomBounds,
            int state,
            ActivityManager.RunningTaskInfo lotTopTaskInfo,
            ActivityManager.RunningTaskInfo robTopTaskInfo,
            boolean isMinimized,
            int minimizedPosition,
            int minimizedSize) {
        BaseLauncher launcher = Application.getLauncher();
        // Copies let isUpdateRatio overwrite the side bounds without changing the rects the caller
        // passed in.
        Rect tmpLeft = new Rect(leftOrTopBounds);
        Rect tmpRight = new Rect(rightOrBottomBounds);
        isUpdateRatio(rootBounds,
                tmpLeft,
                tmpRight,
                launcher != null && launcher.isInState(LauncherState.OVERVIEW));
        filterAndExecuteSoscEvent(
                false,
                rootBounds,
                tmpLeft,
                tmpRight,
                state,
                isMinimized,
                minimizedPosition,
                minimizedSize,
                Application.getLauncher() != null && Application.getLauncher().isInState(LauncherState.OVERVIEW),
                lotTopTaskInfo, robTopTaskInfo);

        if (launcher != null) {
            Log.d(TAG, "onSoScStateChanged: isLauncherVisible = " + launcher.isVisible());
            // Called after filtering so that it runs once the new event has been filtered and, if
            // changed, posted.
            launcher.fixSplitState();
        }
    }

    /**
     * Outside a near-even split and when not heading to recents, replaces both side bounds in
     * place with the preloaded 1:1 bounds for the system orientation; returns whether it did so.
     */
    private boolean isUpdateRatio(Rect rootBounds, Rect leftOrTopBounds, Rect rightOrBottomBounds, boolean toRecents) {
        // is 9:1 sosc split
        if (is9_1SoscSplit(rootBounds, leftOrTopBounds) && !toRecents) {
            boolean isLandscape = Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            SoscSplitScreenController soscController = SoscSplitScreenController.getInstance();
            leftOrTopBounds.set(isLandscape ?
                    soscController.getPreloadBoundsLandLeftOrTopFold_1_1() :
                    soscController.getPreloadBoundsPortLeftOrTopFold_1_1());
            rightOrBottomBounds.set(isLandscape ?
                    soscController.getPreloadBoundsLandRightOrBottomFold_1_1() :
                    soscController.getPreloadBoundsPortRightOrBottomFold_1_1());
            return true;
        }
        return false;
    }

    private boolean is9_1SoscSplit(Rect rootBounds, Rect leftOrTopBounds) {
        // Example: root width 2000 with left/top width 1800 gives 0.9, which counts as 9:1; a
        // width of 1000 gives 0.5, which does not. Anything at or below 0.4 or at or above 0.6
        // counts.
        final double ratio = leftOrTopBounds.width() * 1.0F / rootBounds.width();
        return !(ratio > 0.4) || !(ratio < 0.6);
    }

    @Override
    public void onInitSoscSplitScreen() {
        this.initSoscEvent(this.mSoscEvent);
    }

    @Override
    public void onGestureStart(int touchRange,
                               Rect rootBounds,
                               Rect leftOrTopBounds,
                               Rect rightOrBottomBounds,
                               int predictState,
                               int secondPredictState,
                               boolean isPredictMinimized,
                               int predictMinimizedPosition,
                               int predictMinimizedSize) {
        if (SOSC_LOG_ENABLE) {
            Log.d(TAG, "onGestureStart, touchRange: " + touchRange + ", rootBounds: " + rootBounds + ", leftOrTopBounds: " + leftOrTopBounds + ", rightOrBottomBounds: " + rightOrBottomBounds + ", predictState: " + predictState + ", isPredictMinimized: " + isPredictMinimized + ", predictMinimizedPosition: " + predictMinimizedPosition + ", predictMinimizedSize: " + predictMinimizedSize + ", last state: " + mLastEvent.state);
        }

        // Both predictions full means the gesture will not leave full screen, so no pre-event is
        // sent.
        if (predictState == secondPredictState && predictState == STATE_FULL) {
            Log.d(TAG, "state keep full screen");
            return;
        }
        // Only from ALL or FULL does the start of a gesture send a predicted half-split pre-event.
        if (mLastEvent.state == STATE_ALL || mLastEvent.state == STATE_FULL) {
            final boolean isLandscape = Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            // Rebuilds the root rect to match the system orientation: a 1080x2400 root in
            // landscape becomes 0,0,2400,1080.
            int maxDimen = Math.max(rootBounds.width(), rootBounds.height());
            int minDimen = Math.min(rootBounds.width(), rootBounds.height());
            Rect tmpRootBounds = new Rect(0, 0
                    , isLandscape ? maxDimen : minDimen
                    , isLandscape ? minDimen : maxDimen);
            SoscSplitScreenController soscSplitScreenController = SoscSplitScreenController.getInstance();
            filterAndExecuteSoscEvent(
                    true,
                    tmpRootBounds,
                    isLandscape ? soscSplitScreenController.getPreloadBoundsLandLeftOrTopFold_1_1() : soscSplitScreenController.getPreloadBoundsPortLeftOrTopFold_1_1(),
                    isLandscape ? soscSplitScreenController.getPreloadBoundsLandRightOrBottomFold_1_1() : soscSplitScreenController.getPreloadBoundsPortRightOrBottomFold_1_1(),
                    predictState,
                    isPredictMinimized,
                    predictMinimizedPosition,
                    predictMinimizedSize);
        }
    }

    @Override
    public void onGestureEnd(int touchRange, Rect rootBounds, Rect leftOrTopBounds, Rect rightOrBottomBounds, int predictState, boolean isPredictMinimized, int predictMinimizedPosition, int predictMinimizedSize, boolean toRecents) {
        if (SOSC_LOG_ENABLE) {
            Log.d(TAG, "onGestureEnd, touchRange: " + touchRange + ", rootBounds: " + rootBounds + ", leftOrTopBounds: " + leftOrTopBounds + ", rightOrBottomBounds: " + rightOrBottomBounds + ", predictState: " + predictState + ", isPredictMinimized: " + isPredictMinimized + ", predictMinimizedPosition: " + predictMinimizedPosition + ", predictMinimizedSize: " + predictMinimizedSize + ", last state: " + mLastEvent.state);
        }
        // A prediction equal to the last dispatched state needs no pre-event; unlike
        // onGestureStart the root bounds are used as given.
        if (predictState != mLastEvent.state) {
            final boolean isLandscape = Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            SoscSplitScreenController soscSplitScreenController = SoscSplitScreenController.getInstance();
            filterAndExecuteSoscEvent(
                    true,
                    rootBounds,
                    isLandscape ? soscSplitScreenController.getPreloadBoundsLandLeftOrTopFold_1_1() : soscSplitScreenController.getPreloadBoundsPortLeftOrTopFold_1_1(),
                    isLandscape ? soscSplitScreenController.getPreloadBoundsLandRightOrBottomFold_1_1() : soscSplitScreenController.getPreloadBoundsPortRightOrBottomFold_1_1(),
                    predictState,
                    isPredictMinimized,
                    predictMinimizedPosition,
                    predictMinimizedSize,
                    toRecents);
        }

    }

    /**
     * Overload that assumes not heading to recents.
     */
    private void filterAndExecuteSoscEvent(
            boolean isPreState,
            Rect rootBounds,
            Rect leftOrTopBounds,
            Rect rightOrBottomBounds,
            int state,
            boolean isMinimized,
            int minimizedPosition,
            int minimizedSize) {
        filterAndExecuteSoscEvent(isPreState, rootBounds, leftOrTopBounds, rightOrBottomBounds, state, isMinimized, minimizedPosition, minimizedSize, false);
    }

    /**
     * Overload with no task infos, used by pre-state and gesture events.
     */
    private void filterAndExecuteSoscEvent(
            boolean isPreState,
            Rect rootBounds,
            Rect leftOrTopBounds,
            Rect rightOrBottomBounds,
            int state,
            boolean isMinimized,
            int minimizedPosition,
            int minimizedSize,
            boolean toRecents) {
        filterAndExecuteSoscEvent(isPreState, rootBounds, leftOrTopBounds, rightOrBottomBounds, state, isMinimized, minimizedPosition, minimizedSize, toRecents, null, null);
    }

    /**
     * Central filter: normalizes state and root bounds, validates them, builds a new event, then
     * either stores it quietly, drops it as skipped, or posts it for dispatch.
     */
    private void filterAndExecuteSoscEvent(
            boolean isPreState,
            Rect rootBounds,
            Rect leftOrTopBounds,
            Rect rightOrBottomBounds,
            int state,
            boolean isMinimized,
            int minimizedPosition,
            int minimizedSize,
            boolean toRecents,
            ActivityManager.RunningTaskInfo lotTopTaskInfo,
            ActivityManager.RunningTaskInfo robTopTaskInfo) {
        // Normalizing before fixRootBounds lets a RETURN_HOME event get the full-screen portrait
        // fix as well.
        state = normalizeReturnHomeState(state);
        rootBounds = fixRootBounds(rootBounds, state);
        if (isValidHomeSoscBounds(rootBounds, leftOrTopBounds, rightOrBottomBounds, state, isMinimized, minimizedPosition, minimizedSize)) {
            clearSkippedEvent();
            SoscEvent soscEvent = new SoscEvent();
            // An all-zero stored bounds means no launcher bounds are known yet, so the root bounds
            // stand in.
            final Rect launcherBounds = mSoscEvent.bounds.equals(new Rect(0, 0, 0, 0)) ? rootBounds : mSoscEvent.bounds;
            soscEvent.buildUpSoscEvent(
                    launcherBounds,
                    rootBounds,
                    leftOrTopBounds,
                    rightOrBottomBounds,
                    state,
                    isMinimized,
                    minimizedPosition,
                    minimizedSize,
                    lotTopTaskInfo, robTopTaskInfo);
            Log.d(TAG, "filterAndExecuteSoscEvent last state: " + mLastEvent.state + ", to recent:" + toRecents);
            // Example: last state 0 and not to recents gives anim true; last ALL and not to
            // recents gives false; to recents animates only when the last state was FULL.
            soscEvent.anim = mLastEvent.state != STATE_ALL && !toRecents || toRecents && mLastEvent.state == STATE_FULL;

            BaseLauncher baseLauncher = Application.getLauncher();
            // A full-screen event whose bounds differ from the launcher window is not handled now;
            // only final (non-pre) events are kept for replay.
            if (state == STATE_FULL && baseLauncher != null && !soscEvent.bounds.equals(baseLauncher.getWinBounds())) {
                Log.d(TAG, "skip handling sosc event due to wrong bounds event.bounds = " + soscEvent.bounds + " launcher bounds = " + baseLauncher.getWinBounds());
                if (!isPreState) {
                    this.mSkippedEvent = soscEvent;
                }
                return;
            }

            if ((soscEvent.state == 0 || soscEvent.state == 1) && mLastEvent.state == soscEvent.state && mLastEvent.isMinimized != soscEvent.isMinimized) {
                mIsSoscChangeByFoldingOnHalfSplit = true;
            } else {
                mIsSoscChangeByFoldingOnHalfSplit = false;
            }
            // Diff against the last dispatched event decides whether this is a state change.
            final int changeType = soscEvent.diff(this.mLastEvent);
            // ALL is recorded as both target and last event without notifying observers, so a
            // later gesture start sees last state ALL.
            if (soscEvent.state == STATE_ALL) {
                if (SOSC_LOG_ENABLE) {
                    Log.w(TAG, "filterAndExecuteSoscEvent，ignore for state all");
                }
                this.mSoscEvent.setTo(soscEvent);
                this.mLastEvent.setTo(soscEvent);

                return;
            }
            // Read before posting, because SoscChangeRunnable cancels the current dispatch only
            // when told to.
            final boolean isInSoscing = isSoscEventDispatching();
            if ((changeType & 1) != 0) { // state changed
                if (SOSC_LOG_ENABLE) {
                    Log.d(TAG, "launcher bounds " + soscEvent.bounds + " state is " + state + " isMinimized " + isMinimized + " minimizedSize is " + minimizedSize + " minimizedPosition " + minimizedPosition + " isInSoscing " + isInSoscing);
                }
                Executors.MAIN_EXECUTOR.execute(new SoscChangeRunnable(this, soscEvent, isInSoscing));
            } else {
                // Same state as last dispatched, but it may differ from a pending target still in
                // flight; in that case the in-flight dispatch is replaced.
                final int compareChangeType = soscEvent.diff(this.mSoscEvent);
                if (isInSoscing && (compareChangeType & 1) != 0) {
                    if (SOSC_LOG_ENABLE) {
                        Log.w(TAG, "stop and replace with event: " + soscEvent);
                    }
                    Executors.MAIN_EXECUTOR.execute(new SoscChangeRunnable(this, soscEvent, true));
                } else {
                    if (SOSC_LOG_ENABLE) {
                        Log.w(TAG, "filterAndExecuteSoscEvent ignore");
                    }
                    // No dispatch: both snapshots are overwritten so later diffs use this event's
                    // bounds.
                    this.mSoscEvent.setTo(soscEvent);
                    this.mLastEvent.setTo(soscEvent);
                }
            }
        } else {
            if (SOSC_LOG_ENABLE) {
                Log.w(TAG, "invalid bound, rootBounds: " + rootBounds + ", lotBounds: " + leftOrTopBounds + ", robBounds: " + rightOrBottomBounds + ", state: " + state + ", isMinimized: " + isMinimized + ", minimizedPosition: " + minimizedPosition + ", minimizedSize: " + minimizedSize + ", lotTopTaskInfo: " + lotTopTaskInfo + ", robTopTaskInfo: " + robTopTaskInfo);
            }
        }
    }

    private int normalizeReturnHomeState(int state) {
        if (state == STATE_RETURN_HOME) {
            Log.w(TAG, "receive RETURN_HOME, normalize to STATE_FULL (exit split, back to home)");
            return STATE_FULL;
        }
        return state;
    }

    /**
     * Returns a new rect; on a non-tablet, a full-screen root wider than tall is swapped, e.g.
     * 2400x1080 becomes 0,0,1080,2400.
     */
    private Rect fixRootBounds(Rect rootBounds, int state) {
        Rect tmpRootBounds = new Rect(rootBounds);
        if (state == STATE_FULL && !DeviceUtils.isTablet(Application.getInstance()) && tmpRootBounds.width() > tmpRootBounds.height()) {
            tmpRootBounds.set(0, 0, tmpRootBounds.height(), tmpRootBounds.width());
            Log.d(TAG, "fixRootBounds " + tmpRootBounds);
        }
        return tmpRootBounds;
    }

    /**
     * FULL and ALL always pass; otherwise the bounds must be portrait unless the device rotates,
     * and they must match either a near-even split in fold large screen mode or the preloaded
     * minimized size.
     */
    private boolean isValidHomeSoscBounds(
            Rect rootBounds,
            Rect leftOrTopBounds,
            Rect rightOrBottomBounds,
            int state,
            boolean isMinimized,
            int minimizedPosition,
            int minimizedSize) {
        if (state == STATE_FULL || state == STATE_ALL) {
            return true;
        }
        if (!DeviceConfigs.isRotatable() && rootBounds.width() > rootBounds.height()) {
            // landscape bounds are invalid when the device cannot rotate
            return false;
        }
        if (Application.getInstance().isInFoldLargeScreenMode()) {
            float ratio = 0;
            // State 0 measures the right/bottom side and state 1 the left/top side; any other
            // state keeps ratio 0 and fails. Example: 1000 of 2000 gives 0.5, inside the open
            // range 0.45 to 0.55.
            if (state == 0) {
                ratio = rightOrBottomBounds.width() * 1.0F / rootBounds.width();
            } else if (state == 1) {
                ratio = leftOrTopBounds.width() * 1.0F / rootBounds.width();
            }
            return ratio < 0.55f && ratio > 0.45f;
        }
        return isMinimized && minimizedSize == SoscSplitScreenController.getInstance().getPreloadMinimizedSize();
    }

    /**
     * In half-split mode, sets the split ratio to 0.5 and fixes the divider.
     */
    public void setHalfSplitWhenToHome() {
        if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            SoscSplitScreenController.getInstance().setSplitRatio(0.5F);
            SoscSplitScreenController.getInstance().updateDividerFixedState(true);
        }
    }

    /**
     * In fold large screen mode, swaps a stored root that disagrees with the new orientation and
     * rebuilds the target with the preloaded 1:1 bounds, not minimized and position -1.
     */
    public void handleOrientationChangedOnHalfSplit(int orientation) {
        if (!Application.getInstance().isInFoldLargeScreenMode()) {
            return;
        }
        if (this.getSoscEvent().state != STATE_ALL && this.getSoscEvent().state != STATE_FULL) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT && this.getSoscEvent().rootBounds.width() > this.getSoscEvent().rootBounds.height()) {
                Rect leftOrTopBounds = SoscSplitScreenController.getInstance().getPreloadBoundsPortLeftOrTopFold_1_1();
                Rect rightOrBottomBounds = SoscSplitScreenController.getInstance().getPreloadBoundsPortRightOrBottomFold_1_1();
                // Example: a stored 2400x1800 root under a portrait orientation becomes
                // 0,0,1800,2400.
                Rect rootBounds = new Rect(0, 0, this.getSoscEvent().rootBounds.height(), this.getSoscEvent().rootBounds.width());
                this.getSoscEvent().buildUpSoscEvent(
                        this.getSoscEvent().bounds,
                        rootBounds,
                        leftOrTopBounds,
                        rightOrBottomBounds,
                        this.getSoscEvent().state,
                        false,
                        -1,
                        this.getSoscEvent().minimizedSize,
                        this.getSoscEvent().lotTopTaskInfo, this.getSoscEvent().robTopTaskInfo);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE && this.getSoscEvent().rootBounds.width() < this.getSoscEvent().rootBounds.height()) {
                Rect leftOrTopBounds = SoscSplitScreenController.getInstance().getPreloadBoundsLandLeftOrTopFold_1_1();
                Rect rightOrBottomBounds = SoscSplitScreenController.getInstance().getPreloadBoundsLandRightOrBottomFold_1_1();
                Rect rootBounds = new Rect(0, 0, this.getSoscEvent().rootBounds.height(), this.getSoscEvent().rootBounds.width());
                this.getSoscEvent().buildUpSoscEvent(
                        this.getSoscEvent().bounds,
                        rootBounds,
                        leftOrTopBounds,
                        rightOrBottomBounds,
                        this.getSoscEvent().state,
                        false,
                        -1,
                        this.getSoscEvent().minimizedSize,
                        this.getSoscEvent().lotTopTaskInfo, this.getSoscEvent().robTopTaskInfo);
            }
            Log.d(TAG, "onOrientationChanged launcher bounds " + this.getSoscEvent());
            if (mSoscingEvent != null) {
                // The pending dispatch is stopped when its state differs from the rebuilt target
                // or when no observer is still handling it.
                if ((mSoscingEvent.diff(this.getSoscEvent()) & 1) != 0 || !isSoscEventDispatching()) {
                    stopSoscingEventDispatching();
                    cancelSoscingAnim();
                }
            }
            // Synced even when neither branch rebuilt the event, so the next diff starts from the
            // current target.
            mLastEvent.setTo(this.getSoscEvent());
        }
    }

    /**
     * Carries one event to the main thread; its constructor runs on the caller's thread and
     * updates the controller at once, while run dispatches later.
     */
    public static class SoscChangeRunnable implements Runnable {
        /**
         * Weak so a queued runnable does not keep the controller reachable; run does nothing if it
         * is gone.
         */
        private final WeakReference<LauncherSoscController> mRefs;
        private SoscEvent mBulletEvent;
        private boolean mDoCancel;

        public SoscChangeRunnable(LauncherSoscController controller, SoscEvent soscEvent, boolean doCancel) {
            this.mRefs = new WeakReference<>(controller);
            this.mBulletEvent = new SoscEvent(soscEvent);
            this.mDoCancel = doCancel;
            // Stopping first flags the previous pending event as cancelled before mSoscingEvent is
            // replaced below, so only this event will reach observers.
            if (doCancel) {
                controller.stopSoscingEventDispatching();
            }
            controller.mSoscEvent.setTo(soscEvent);
            controller.mSoscingEvent = this.mBulletEvent;
            // Runs on each new event, on the calling thread rather than in run.
            DeviceConfigs.updateRotate(Application.getInstance());
        }

        @Override
        public void run() {
            LauncherSoscController controller = mRefs.get();
            if (controller != null) {
                if (this.mDoCancel) {
                    // Cancelling animations here, on the main thread, happens right before the new
                    // event is dispatched.
                    controller.cancelSoscingAnim();
                }
                controller.onSoscChange(mBulletEvent);
            }
        }
    }
}
