/*
 * Connects the launcher side to a split-screen service reached through a binder interface. It
 * forwards launch, ratio, gesture and divider requests to that service, and relays the service's
 * split-state callbacks to a set of local listeners. initSoscSplitScreen must run first: until it
 * stores a non-null service, every forwarding call returns early with null, false or no action. At
 * init it also registers a binder observer, reads preload split bounds from a service-supplied
 * bundle, and reads an enable flag from system settings that a content observer then keeps
 * current. Remote failures are logged and swallowed, never thrown to callers.
 */
package com.android.systemui.shared.recents.sosc;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_HOME;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.ArraySet;
import android.util.Log;
import android.view.RemoteAnimationTarget;

import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.android.systemui.shared.system.RemoteTransitionCompat;
import com.android.wm.shell.multitasking.common.IMultiTaskingStateManager;
import com.android.wm.shell.sosc.ISoScSplitScreen;
import com.android.wm.shell.sosc.ISoScSplitScreenListener;
import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;

import java.util.Arrays;
import java.util.Set;

/**
 * Base controller reached through getInstance; the protected constructor means instances come only
 * from subclasses.
 */
public class SoscSplitScreenController {
    private static final String TAG = "SoscSplitStateController";
    private ISoScSplitScreen mSoscSplitScreen;
    /**
     * Filled by updatePreloadBounds; it stays 0 until a bundle arrives, and Bundle.getInt also
     * yields 0 when the key is absent.
     */
    private int mPreloadMinimizedSize;
    /**
     * Key read from Settings.Secure by acquireSupportForDividerBg; a stored value of 3 or more
     * turns divider background support on.
     */
    private final String WMSHELL_MULTIWINDOW_VERSION_CODE = "wmshell_multiwindow_version_code";

    private Context mContext;

    /**
     * Last state delivered by onSoscStateChangedInner. The mode checks read -1 as normal, 0 or 1
     * as half split and 2 as full split, so isNormalMode is true before any callback arrives.
     */
    private int mState = -1;
    /**
     * Written by both pre-state and final-state callbacks, so once a change completes it equals
     * mState, and between the two it holds the incoming state.
     */
    private int mPreState = -1;

    /**
     * Every read and write of this set synchronizes on the set itself, because service callbacks
     * and add/remove calls can come from different threads. ArraySet keeps one entry per listener,
     * so adding the same listener twice has no extra effect.
     */
    protected final Set<SoscSplitScreenListener> mSoscSplitScreenListener = new ArraySet<>();
    /**
     * Cached copy of the "wmshell.sosc_enable" setting, refreshed by mSoscEnableObserver on each
     * change.
     */
    private boolean mIsEnable;
    private boolean mIsSupportForDividerBg;

    /**
     * Preload bounds start as empty rects. updatePreloadBounds replaces only the group matching
     * mIsPad or mIsFold, so the other group keeps its empty rects. Names carry orientation
     * (Land/Port), side (LeftOrTop/RightOrBottom) and a variant suffix.
     */
    private Rect mPreloadBoundsLandLeftOrTopPad_1_2 = new Rect(0, 0, 0, 0);
    private Rect mPreloadBoundsLandRightOrBottomPad_1_2 = new Rect(0, 0, 0, 0);
    private Rect mPreloadBoundsLandLeftOrTopPad_1_1 = new Rect(0, 0, 0, 0);
    private Rect mPreloadBoundsLandRightOrBottomPad_1_1 = new Rect(0, 0, 0, 0);
    private Rect mPreloadBoundsLandLeftOrTopPad_2_1 = new Rect(0, 0, 0, 0);
    private Rect mPreloadBoundsLandRightOrBottomPad_2_1 = new Rect(0, 0, 0, 0);
    private Rect mPreloadBoundsPortLeftOrTopPad_1_1 = new Rect(0, 0, 0, 0);
    private Rect mPreloadBoundsPortRightOrBottomPad_1_1 = new Rect(0, 0, 0, 0);
    private Rect mPreloadBoundsLandLeftOrTopFold_1_1 = new Rect(0, 0, 0, 0);
    private Rect mPreloadBoundsLandRightOrBottomFold_1_1 = new Rect(0, 0, 0, 0);
    private Rect mPreloadBoundsPortLeftOrTopFold_1_1 = new Rect(0, 0, 0, 0);
    private Rect mPreloadBoundsPortRightOrBottomFold_1_1 = new Rect(0, 0, 0, 0);
    /**
     * Large variants are returned by the fold getters only while Utilities.sIsLargeScreenMode is
     * set and the stored rect is non-null.
     */
    private Rect mPreloadLargeBoundsLandLeftOrTopFold_1_1 = new Rect(0, 0, 0, 0);
    private Rect mPreloadLargeBoundsLandRightOrBottomFold_1_1 = new Rect(0, 0, 0, 0);
    private Rect mPreloadLargeBoundsPortLeftOrTopFold_1_1 = new Rect(0, 0, 0, 0);
    private Rect mPreloadLargeBoundsPortRightOrBottomFold_1_1 = new Rect(0, 0, 0, 0);
    private boolean mIsPad;
    private boolean mIsFold;

    /**
     * Delegates to the subclass accessor, so callers get that subclass's instance rather than a
     * plain base object.
     */
    public static SoscSplitScreenController getInstance() {
        return SoscSplitScreenControllerOS2.getInstance();
    }

    protected SoscSplitScreenController() {
    }

    /** True on an OS2 system, whose shell reports split states through this controller's binder. */
    public static boolean isOs2() {
        return HyperOsVersionUtils.ATLEAST_OS2 && !HyperOsVersionUtils.ATLEAST_OS3;
    }

    /** True on OS3 and later, whose shell also reports multi-window events and task drags. */
    public static boolean isOS3() {
        return HyperOsVersionUtils.ATLEAST_OS3;
    }

    /**
     * Fields are stored before anything else because the listener registration, the bounds fetch
     * and both setting reads all depend on mSoscSplitScreen, mContext, mIsPad and mIsFold.
     * Listeners already added are told through onInitSoscSplitScreen only after the bounds and
     * flags are loaded, so they can read them at that point.
     */
    public void initSoscSplitScreen(ISoScSplitScreen splitScreen, Context context, boolean isPad, boolean isFold,
            boolean isLargeScreenMode, IMultiTaskingStateManager multiTaskingStateManager) {
        mSoscSplitScreen = splitScreen;
        mContext = context;
        mIsPad = isPad;
        mIsFold = isFold;
        registerSoScSplitScreenListener();
        updatePreloadBounds(isLargeScreenMode);
        mIsEnable = isSoscEnable();
        mIsSupportForDividerBg = acquireSupportForDividerBg();
        // The observer is registered after the first read, so later edits of the setting update
        // mIsEnable; with notifyForDescendants false it reacts only to this exact URI.
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("wmshell.sosc_enable"),
                false /* notifyForDescendants */,
                mSoscEnableObserver);
        Log.d(TAG, "initSoscSplitScreen: mIsEnable = " + mIsEnable);
        // This loop holds the listener-set lock that every other iteration takes, so a listener
        // added or removed on another thread waits until the iteration ends.
        synchronized (mSoscSplitScreenListener) {
            for (SoscSplitScreenListener listener : mSoscSplitScreenListener) {
                listener.onInitSoscSplitScreen();
            }
        }
    }

    private boolean isSoscEnable() {
        // Only the value 1 enables; an absent setting reads as the default 0, and any other value
        // such as 2 also disables.
        if (MiuiSettingsUtils.getIntFromSystem(mContext.getContentResolver(), "wmshell.sosc_enable", 0) == 1) {
            return true;
        }
        return false;
    }

    private boolean acquireSupportForDividerBg() {
        // Read once at init and never observed. For example a stored 2 gives false, 3 or 4 gives
        // true, and a missing key reads as 0 and gives false.
        return Settings.Secure.getInt(mContext.getContentResolver(), WMSHELL_MULTIWINDOW_VERSION_CODE, 0) >= 3;
    }

    public boolean isSupportForDividerBg() {
        return mIsSupportForDividerBg;
    }

    /**
     * Pulls the bounds bundle through getSoScSplitInfo, which returns null when there is no
     * service or the remote call fails; in that case every field keeps its earlier value. The pad
     * and fold branches are independent, so a device flagged as both fills both groups. A key
     * missing from a non-null bundle leaves its field null, since Bundle.getParcelable returns
     * null for an absent key.
     */
    public void updatePreloadBounds(boolean isLargeScreenMode) {
        Bundle bundle = getSoScSplitInfo();
        if (bundle == null) {
            Log.e(TAG, "updatePreloadBounds: bundle is null");
            return;
        }
        mPreloadMinimizedSize = bundle.getInt("PreloadMinimizedSize");
        Log.d(TAG, "mPreloadMinimizedSize = " + mPreloadMinimizedSize);
        if (mIsPad) {
            mPreloadBoundsLandLeftOrTopPad_1_2 = bundle.getParcelable("PadPreloadLandLeftOrTopBounds1_2");
            mPreloadBoundsLandRightOrBottomPad_1_2 = bundle.getParcelable("PadPreloadLandRightOrBottomBounds1_2");
            mPreloadBoundsLandLeftOrTopPad_1_1 = bundle.getParcelable("PadPreloadLandLeftOrTopBounds1_1");
            mPreloadBoundsLandRightOrBottomPad_1_1 = bundle.getParcelable("PadPreloadLandRightOrBottomBounds1_1");
            mPreloadBoundsLandLeftOrTopPad_2_1 = bundle.getParcelable("PadPreloadLandLeftOrTopBounds2_1");
            mPreloadBoundsLandRightOrBottomPad_2_1 = bundle.getParcelable("PadPreloadLandRightOrBottomBounds2_1");
            mPreloadBoundsPortLeftOrTopPad_1_1 = bundle.getParcelable("PadPreloadPortLeftOrTopBounds1_1");
            mPreloadBoundsPortRightOrBottomPad_1_1 = bundle.getParcelable("PadPreloadPortRightOrBottomBounds1_1");
            Log.d(TAG, "updatePreloadBounds: mPreloadBoundsLandLeftOrTopPad_1_2 = "
                    + mPreloadBoundsLandLeftOrTopPad_1_2
                    + ", mPreloadBoundsLandRightOrBottomPad_1_2 = " + mPreloadBoundsLandRightOrBottomPad_1_2
                    + ", mPreloadBoundsLandLeftOrTopPad_1_1 = " + mPreloadBoundsLandLeftOrTopPad_1_1
                    + ", mPreloadBoundsLandRightOrBottomPad_1_1 = " + mPreloadBoundsLandRightOrBottomPad_1_1
                    + ", mPreloadBoundsLandLeftOrTopPad_2_1 = " + mPreloadBoundsLandLeftOrTopPad_2_1
                    + ", mPreloadBoundsLandRightOrBottomPad_2_1 = " + mPreloadBoundsLandRightOrBottomPad_2_1
                    + "，mPreloadBoundsPortLeftOrTopPad_1_1 = " + mPreloadBoundsPortLeftOrTopPad_1_1
                    + ", mPreloadBoundsPortRightOrBottomPad_1_1 = " + mPreloadBoundsPortRightOrBottomPad_1_1);
        }
        if (mIsFold) {
            mPreloadBoundsLandLeftOrTopFold_1_1 = bundle.getParcelable("FoldPreloadLandLeftOrTopBounds1_1");
            mPreloadBoundsLandRightOrBottomFold_1_1 = bundle.getParcelable("FoldPreloadLandRightOrBottomBounds1_1");
            mPreloadBoundsPortLeftOrTopFold_1_1 = bundle.getParcelable("FoldPreloadPortLeftOrTopBounds1_1");
            mPreloadBoundsPortRightOrBottomFold_1_1 = bundle.getParcelable("FoldPreloadPortRightOrBottomBounds1_1");
            mPreloadLargeBoundsLandLeftOrTopFold_1_1 = bundle.getParcelable("FoldPreloadLandLeftOrTopLargeBounds1_1");
            mPreloadLargeBoundsLandRightOrBottomFold_1_1 = bundle
                    .getParcelable("FoldPreloadLandRightOrBottomLargeBounds1_1");
            mPreloadLargeBoundsPortLeftOrTopFold_1_1 = bundle.getParcelable("FoldPreloadPortLeftOrTopLargeBounds1_1");
            mPreloadLargeBoundsPortRightOrBottomFold_1_1 = bundle
                    .getParcelable("FoldPreloadPortRightOrBottomLargeBounds1_1");
            Log.d(TAG, "updatePreloadBounds: mPreloadBoundsLandLeftOrTopFold_1_1 = "
                    + mPreloadBoundsLandLeftOrTopFold_1_1 + ", mPreloadBoundsLandRightOrBottomFold_1_1 = "
                    + mPreloadBoundsLandRightOrBottomFold_1_1 + ", mPreloadBoundsPortLeftOrTopFold_1_1 = "
                    + mPreloadBoundsPortLeftOrTopFold_1_1 + ", mPreloadBoundsPortRightOrBottomFold_1_1 = "
                    + mPreloadBoundsPortRightOrBottomFold_1_1 + ", mPreloadLargeBoundsLandLeftOrTopFold_1_1 = "
                    + mPreloadLargeBoundsLandLeftOrTopFold_1_1 + ", mPreloadLargeBoundsLandRightOrBottomFold_1_1 = "
                    + mPreloadLargeBoundsLandRightOrBottomFold_1_1 + ", mPreloadLargeBoundsPortLeftOrTopFold_1_1 = "
                    + mPreloadLargeBoundsPortLeftOrTopFold_1_1 + ", mPreloadLargeBoundsPortRightOrBottomFold_1_1 = "
                    + mPreloadLargeBoundsPortRightOrBottomFold_1_1);
        }
    }

    public int getPreloadMinimizedSize() {
        return mPreloadMinimizedSize;
    }

    /**
     * Pad getters return the stored Rect instance itself rather than a copy, and may return null
     * when the bundle lacked the key.
     */
    public Rect getPreloadBoundsLandLeftOrTopPad_1_2() {
        return mPreloadBoundsLandLeftOrTopPad_1_2;
    }

    public Rect getPreloadBoundsLandRightOrBottomPad_1_2() {
        return mPreloadBoundsLandRightOrBottomPad_1_2;
    }

    public Rect getPreloadBoundsLandLeftOrTopPad_1_1() {
        return mPreloadBoundsLandLeftOrTopPad_1_1;
    }

    public Rect getPreloadBoundsLandRightOrBottomPad_1_1() {
        return mPreloadBoundsLandRightOrBottomPad_1_1;
    }

    public Rect getPreloadBoundsLandLeftOrTopPad_2_1() {
        return mPreloadBoundsLandLeftOrTopPad_2_1;
    }

    public Rect getPreloadBoundsLandRightOrBottomPad_2_1() {
        return mPreloadBoundsLandRightOrBottomPad_2_1;
    }

    public Rect getPreloadBoundsPortLeftOrTopPad_1_1() {
        return mPreloadBoundsPortLeftOrTopPad_1_1;
    }

    public Rect getPreloadBoundsPortRightOrBottomPad_1_1() {
        return mPreloadBoundsPortRightOrBottomPad_1_1;
    }

    /**
     * Prefers the large rect only when the global large-screen flag is set and that rect exists.
     * For example, with the flag true but "FoldPreloadLandLeftOrTopLargeBounds1_1" absent from the
     * bundle, the standard fold rect is returned.
     */
    public Rect getPreloadBoundsLandLeftOrTopFold_1_1() {
        return (Utilities.sIsLargeScreenMode && mPreloadLargeBoundsLandLeftOrTopFold_1_1 != null)
                ? mPreloadLargeBoundsLandLeftOrTopFold_1_1
                : mPreloadBoundsLandLeftOrTopFold_1_1;
    }

    public Rect getPreloadBoundsLandRightOrBottomFold_1_1() {
        return (Utilities.sIsLargeScreenMode && mPreloadLargeBoundsLandRightOrBottomFold_1_1 != null)
                ? mPreloadLargeBoundsLandRightOrBottomFold_1_1
                : mPreloadBoundsLandRightOrBottomFold_1_1;
    }

    public Rect getPreloadBoundsPortLeftOrTopFold_1_1() {
        return (Utilities.sIsLargeScreenMode && mPreloadLargeBoundsPortLeftOrTopFold_1_1 != null)
                ? mPreloadLargeBoundsPortLeftOrTopFold_1_1
                : mPreloadBoundsPortLeftOrTopFold_1_1;
    }

    public Rect getPreloadBoundsPortRightOrBottomFold_1_1() {
        return (Utilities.sIsLargeScreenMode && mPreloadLargeBoundsPortRightOrBottomFold_1_1 != null)
                ? mPreloadLargeBoundsPortRightOrBottomFold_1_1
                : mPreloadBoundsPortRightOrBottomFold_1_1;
    }

    /**
     * Hands the binder stub to the service so that state callbacks reach onSoscStateChangedInner
     * and the other relays; it does nothing without a service, and a RemoteException leaves the
     * observer unregistered after logging.
     */
    protected void registerSoScSplitScreenListener() {
        if (mSoscSplitScreen == null) {
            return;
        }
        try {
            mSoscSplitScreen.registerSoScSplitScreenListener(mSoscSplitScreenObserver);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call registerSoScSplitScreenListener");
        }
    }

    /**
     * Mirror of registration for the same stub instance, with the same null-service and failure
     * handling.
     */
    private void unregisterSoScSplitScreenListener() {
        if (mSoscSplitScreen == null) {
            return;
        }
        try {
            mSoscSplitScreen.unregisterSoScSplitScreenListener(mSoscSplitScreenObserver);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call unregisterSoScSplitScreenListener");
        }
    }

    /**
     * Holding the set lock makes this wait for any fan-out in progress, so a listener is added
     * either before or after a whole notification round, not partway through.
     */
    public void addSoscSplitScreenListener(SoscSplitScreenListener listener) {
        synchronized (mSoscSplitScreenListener) {
            mSoscSplitScreenListener.add(listener);
        }
    }

    public void removeSoscSplitScreenListener(SoscSplitScreenListener listener) {
        synchronized (mSoscSplitScreenListener) {
            mSoscSplitScreenListener.remove(listener);
        }
    }

    /**
     * Both conditions are required: a service must have been supplied at init and the setting must
     * currently read 1.
     */
    public boolean isSupportSosc() {
        if (mSoscSplitScreen == null) {
            return false;
        }

        return mIsEnable;
    }

    /**
     * The handler on the main looper makes onChange run on the main thread no matter which thread
     * changed the setting.
     */
    private final ContentObserver mSoscEnableObserver = new ContentObserver(
            new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            mIsEnable = isSoscEnable();
            Log.d(TAG, "updateSoscSplitScreen: mIsEnable = " + mIsEnable);
        }
    };

    /**
     * Records preState before notifying, so listeners calling getPreState or isPreHalfSplitMode
     * during the callback already see the new value; mState is left unchanged until the final
     * state arrives.
     */
    protected void onPreSoScStateChangedInner(Rect rootBounds, Rect lotBounds, Rect robBounds, int preState,
            boolean resizing, boolean isMinimized, int minimizedPosition, int minimizedSize) {
        Log.d(TAG,
                "notifyPreSoScStateChanged, preState=" + preState + ", reszing=" + resizing + ", rootBounds=" +
                        rootBounds
                        + ", lotBounds=" + lotBounds + "， robBounds=" + robBounds + ", isMinimized=" + isMinimized
                        + ", minimizedPosition=" + minimizedPosition + ", minimizedSize=" + minimizedSize);
        mPreState = preState;
        synchronized (mSoscSplitScreenListener) {
            for (SoscSplitScreenListener listener : mSoscSplitScreenListener) {
                listener.onPreSoScStateChanged(rootBounds, lotBounds, robBounds, preState, resizing,
                        isMinimized, minimizedPosition, minimizedSize);
            }
        }
    }

    /**
     * Sets mState and mPreState to the same value before notifying, so listeners that query the
     * controller from inside onSoScStateChanged see the completed state.
     */
    protected void onSoscStateChangedInner(Rect rootBounds, Rect lotBounds, Rect robBounds, int state,
            ActivityManager.RunningTaskInfo lotTopTaskInfo, ActivityManager.RunningTaskInfo robTopTaskInfo,
            boolean isMinimized, int minimizedPosition, int minimizedSize) {
        Log.d(TAG, "notifySoscStateChanged, state=" + state + ", rootBounds=" + rootBounds + ", lotBounds=" + lotBounds
                + ", robBounds=" + robBounds + ", lotTopTaskInfo=" + lotTopTaskInfo + ", robTopTaskInfo="
                + robTopTaskInfo + ", isMinimized=" + isMinimized + ", minimizedPosition="
                + minimizedPosition + ", minimizedSize=" + minimizedSize);
        mState = state;
        mPreState = state;
        synchronized (mSoscSplitScreenListener) {
            for (SoscSplitScreenListener listener : mSoscSplitScreenListener) {
                listener.onSoScStateChanged(rootBounds, lotBounds, robBounds, state, lotTopTaskInfo, robTopTaskInfo,
                        isMinimized, minimizedPosition, minimizedSize);
            }
        }
    }

    public boolean isNormalMode() {
        return mState == -1;
    }

    /**
     * Any state other than -1, 0, 1 or 2, for example 3, makes isNormalMode, isHalfSplitMode and
     * isSplitMode all return false.
     */
    public boolean isHalfSplitMode() {
        return mState == 0 || mState == 1;
    }

    // 此方法用来知晓已经完全为分屏模式
    public boolean isSplitMode() {
        return mState == 2;
    }

    public int getState() {
        return mState;
    }

    public int getPreState() {
        return mPreState;
    }

    /**
     * Only the first five methods must be implemented; the rest default to no-ops. Every callback
     * is delivered on the notifying thread while the controller holds the listener-set lock.
     */
    public interface SoscSplitScreenListener {
        void onInitSoscSplitScreen();

        void onSoScStateChanged(Rect rootBounds, Rect lotBounds, Rect robBounds, int state,
                ActivityManager.RunningTaskInfo lotTopTaskInfo, ActivityManager.RunningTaskInfo robTopTaskInfo,
                boolean isMinimized, int minimizedPosition, int minimizedSize);

        void onPreSoScStateChanged(Rect rootBounds, Rect lotBounds, Rect robBounds, int preState, boolean resizing,
                boolean isMinimized, int minimizedPosition, int minimizedSize);

        /**
         * Relayed straight from the binder observer; the controller stores nothing for task-stage
         * or stage-position events.
         */
        void onTaskStageChanged(int taskId, int stage, boolean visible);

        void onStagePositionChanged(int stage, int position);

        default void setSplitScreenResizing(boolean resizing) {
        }

        default void onRecentEnterMiniStart(int layout) {
        }

        /** The multi-window events below come only from an OS3 shell; other listeners ignore them. */
        default void onSplitBoundsChange(Rect rootBounds, Rect lotBounds, Rect robBounds) {
        }

        default void onMultiTaskDragStart(int type) {
        }

        default void onMultiTaskDragEnd(int targetType) {
        }

        default void onPreMultiWindowChanged(int changeType, Bundle data) {
        }

        default void onMultiWindowStateChanged(int state, Bundle data) {
        }
    }

    /**
     * Like every forwarding method below, this returns silently when no service has been supplied
     * and only logs a RemoteException, so callers get no signal of failure.
     */
    public void removeTaskFromSplit(int taskId) {
        if (mSoscSplitScreen == null) {
            return;
        }

        try {
            mSoscSplitScreen.removeTaskFromSplit(taskId);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call removeTaskFromSplit");
        }
    }

    public void exitSplitScreen(int position) {
        if (mSoscSplitScreen == null) {
            return;
        }

        try {
            mSoscSplitScreen.exitSplitScreen(position);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call exitSoscSplitScreen");
        }
    }

    /**
     * Reads mPreState rather than mState, so it turns true as soon as a pre-state callback
     * announces state 0 or 1, before the final state arrives.
     */
    public boolean isPreHalfSplitMode() {
        return mPreState == 0 || mPreState == 1;
    }

    public void snapSplitToNextRatio(int position) {
        if (mSoscSplitScreen == null) {
            return;
        }

        try {
            mSoscSplitScreen.snapSplitToNextRatio(position);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call snapSplitToNextRatio");
        }
    }

    /**
     * The success log runs only when the remote call returned without throwing.
     */
    public void startTask(int taskId, int stage, Bundle options) {
        if (mSoscSplitScreen == null) {
            return;
        }

        try {
            mSoscSplitScreen.startTask(taskId, stage, options);
            Log.d(TAG, "startTask: taskId = " + taskId);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call startTask");
        }
    }

    public void startShortcut(String packageName, String shortcutId, int stage, Bundle options, UserHandle user) {
        if (mSoscSplitScreen == null) {
            return;
        }

        try {
            mSoscSplitScreen.startShortcut(packageName, shortcutId, stage, options, user);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call startShortcut");
        }
    }

    public void startIntent(PendingIntent pendingIntent, Intent fillInIntent, int stage, Bundle options) {
        if (mSoscSplitScreen == null) {
            return;
        }

        try {
            mSoscSplitScreen.startIntent(pendingIntent, fillInIntent, stage, options);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call startIntent");
        }
    }

    /**
     * The transition is passed to the service as the platform object returned by getWrapped, not
     * as the compat wrapper.
     */
    public void startTasks(int mainTaskId, Bundle mainOptions, int sideTaskId, Bundle sideOptions,
            int sidePosition, float splitRatio, RemoteTransitionCompat remoteTransition) {
        if (mSoscSplitScreen == null) {
            return;
        }

        try {
            mSoscSplitScreen
                    .startTasks(mainTaskId, mainOptions, sideTaskId, sideOptions, sidePosition, splitRatio,
                            remoteTransition.getWrapped());
            Log.d(TAG, "startTasks: taskId1 = " + mainTaskId + ", taskId2 = " + sideTaskId);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call startTasks");
        }
    }

    /**
     * A null transition is passed through as null instead of being unwrapped.
     */
    public void startSplitWithIntents(PendingIntent pendingIntent1, PendingIntent pendingIntent2, Bundle options,
            RemoteTransitionCompat remoteTransition) {
        if (mSoscSplitScreen == null) {
            return;
        }

        try {
            mSoscSplitScreen
                    .startSplitWithIntentsForMiui(pendingIntent1, pendingIntent2, options,
                            remoteTransition == null ? null : remoteTransition.getWrapped());
            Log.d(TAG, "startSplitWithIntents: pendingIntent1 = " + pendingIntent1 + ", pendingIntent2 = "
                    + pendingIntent2);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call startSplitWithIntents");
        }
    }

    /**
     * Unwraps the non-home targets, lets the service choose targets for the recents animation, and
     * wraps the result again. For example, three targets of which one is home send two to the
     * service. It returns null when there is no service, the call fails, or the service returns
     * null.
     */
    @Deprecated
    public RemoteAnimationTargetCompat[] onGoingToRecentsLegacy(RemoteAnimationTargetCompat[] appTargets) {
        if (mSoscSplitScreen == null) {
            return null;
        }

        try {
            // Leave out home targets.
            RemoteAnimationTarget[] tmpAppTargets = Arrays.stream(appTargets)
                    .filter(appTarget -> appTarget.activityType != ACTIVITY_TYPE_HOME)
                    .map(RemoteAnimationTargetCompat::unwrap)
                    .toArray(RemoteAnimationTarget[]::new);
            final RemoteAnimationTarget[] targets = mSoscSplitScreen.onGoingToRecentsLegacy(tmpAppTargets);
            return targets == null ? null : RemoteAnimationTargetCompat.wrap(targets);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call onGoingToRecentsLegacy");
        }

        return null;
    }

    /**
     * Works exactly like onGoingToRecentsLegacy but asks the service for the targets used when
     * starting a split.
     */
    public RemoteAnimationTargetCompat[] onStartingSplitLegacy(RemoteAnimationTargetCompat[] appTargets) {
        if (mSoscSplitScreen == null) {
            return null;
        }

        try {
            // Leave out home targets.
            RemoteAnimationTarget[] tmpAppTargets = Arrays.stream(appTargets)
                    .filter(appTarget -> appTarget.activityType != ACTIVITY_TYPE_HOME)
                    .map(RemoteAnimationTargetCompat::unwrap)
                    .toArray(RemoteAnimationTarget[]::new);
            final RemoteAnimationTarget[] targets = mSoscSplitScreen.onStartingSplitLegacy(tmpAppTargets);
            return targets == null ? null : RemoteAnimationTargetCompat.wrap(targets);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call onStartingSplitLegacy");
        }

        return null;
    }

    public void setSplitRatio(float ratio) {
        // Besides needing a service, this also does nothing unless the global large-screen flag is
        // set.
        if (mSoscSplitScreen == null || !Utilities.sIsLargeScreenMode) {
            return;
        }

        try {
            mSoscSplitScreen.setSplitRatio(ratio);
            Log.d(TAG, "setSplitRatio: ratio = " + ratio);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call setSplitRatio");
        }
    }

    /**
     * Returns null in two cases, no service or a failed remote call; updatePreloadBounds treats
     * both the same way.
     */
    public Bundle getSoScSplitInfo() {
        if (mSoscSplitScreen == null) {
            return null;
        }

        try {
            return mSoscSplitScreen.getSoScSplitInfo();
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call getSoScSplitInfo");
        }
        return null;
    }

    /**
     * The position value goes to the service unchanged; onGestureEnd below sends the matching
     * value when the gesture finishes.
     */
    public void onGestureStart(int position) {
        if (mSoscSplitScreen == null) {
            return;
        }

        try {
            mSoscSplitScreen.onGestureStart(position);
            Log.d(TAG, "onGestureStart: touchRange = " + position);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call onGestureStart");
        }
    }

    public void onGestureEnd(int position) {
        if (mSoscSplitScreen == null) {
            return;
        }

        try {
            mSoscSplitScreen.onGestureEnd(position);
            Log.d(TAG, "onGestureEnd = " + position);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call onGestureEnd");
        }
    }

    /**
     * The log after the call runs only if the service accepted the request without a
     * RemoteException.
     */
    public void updateDividerFixedState(boolean fixed) {
        if (mSoscSplitScreen == null) {
            return;
        }

        try {
            mSoscSplitScreen.updateDividerFixedState(fixed);
            Log.d(TAG, "updateDividerFixedState: isFixed = " + fixed);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call updateDividerFixedState");
        }
    }

    /**
     * This base version always returns null without contacting the service.
     */
    public Bundle startSmallFreeformFromRecent(ActivityManager.RunningTaskInfo taskInfo, int deviceRotation) {
        return null;
    }

    /**
     * Service-side callbacks arrive on binder threads. Stage and task events fan out directly to
     * listeners, while the two state events go through the protected Inner methods, so the stored
     * state is updated first and a subclass override of those methods changes what listeners
     * receive.
     */
    private final ISoScSplitScreenListener.Stub mSoscSplitScreenObserver =
            new ISoScSplitScreenListener.Stub() {
                @Override
                public void onStagePositionChanged(int stage, int position) throws RemoteException {
                    Log.d(TAG, "onStagePositionChanged: stage = " + stage + ", position = " + position);
                    synchronized (mSoscSplitScreenListener) {
                        for (SoscSplitScreenListener listener : mSoscSplitScreenListener) {
                            listener.onStagePositionChanged(stage, position);
                        }
                    }
                }

                @Override
                public void onTaskStageChanged(int taskId, int stage, boolean visible) throws RemoteException {
                    Log.d(TAG, "onTaskStageChanged: taskId = " + taskId + ", stage = " + stage + ", visible = "
                            + visible);
                    synchronized (mSoscSplitScreenListener) {
                        for (SoscSplitScreenListener listener : mSoscSplitScreenListener) {
                            listener.onTaskStageChanged(taskId, stage, visible);
                        }
                    }
                }

                @Override
                public void onPreSoScStateChanged(Rect rootBounds, Rect lotBounds, Rect robBounds, int preState,
                        boolean resizing, boolean isMinimized, int minimizedPosition, int minimizedSize)
                        throws RemoteException {
                    // Delegates so that mPreState is recorded before listeners are told.
                    onPreSoScStateChangedInner(rootBounds, lotBounds, robBounds, preState, resizing, isMinimized,
                            minimizedPosition, minimizedSize);
                }

                @Override
                public void onSoScStateChanged(Rect rootBounds, Rect lotBounds, Rect robBounds, int state,
                        ActivityManager.RunningTaskInfo lotTopTaskInfo, ActivityManager.RunningTaskInfo robTopTaskInfo,
                        boolean isMinimized, int minimizedPosition, int minimizedSize) throws RemoteException {
                    // Delegates so that mState and mPreState are both updated before listeners are
                    // told.
                    onSoscStateChangedInner(rootBounds, lotBounds, robBounds, state, lotTopTaskInfo, robTopTaskInfo,
                            isMinimized, minimizedPosition, minimizedSize);
                }
            };
}
