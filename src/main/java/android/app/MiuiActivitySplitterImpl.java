/*
 * Lays out activities side by side: a base activity keeps an index pane on the left, and
 * secondary-stage activities are placed as windows to its right, or returned to full screen when
 * the window is too small or in multi-window mode. Each activity gets its own instance, held in a
 * static map keyed by the activity's hash code and created by getDefault. Split state shared
 * across activities and processes is held in the activity manager service through raw binder
 * transactions keyed by the base activity's pid: the entry stack, the current sub-intent, the last
 * splittable intent and the top split activity. Per-intent state travels in the
 * "miui.extra.splitmode" bit field, the base pid and density extras, and the intent's extra flags.
 * Lifecycle hooks re-check the split size and then split, reduce or relaunch the sub-intent, often
 * through delayed messages on a lazily created Handler.
 */
package android.app;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.IWindowManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import miui.os.Build;

public class MiuiActivitySplitterImpl implements IMiuiActivitySplitterImpl {

    /**
     * Pane widths are in dp and are turned into pixels by covertDp2Px; for example 347 dp at
     * density 2.0 gives 694 px.
     */
    private static int DEFAULT_LEFT_WIDTH = 347;
    /**
     * The weight pairs only matter as ratios: portrait 614:986 gives the content window 986 / 1600
     * = 0.61625 of the width, and landscape 820:1740 gives 1740 / 2560 = 0.6796875.
     */
    private static int DEFAULT_LEFT_WEIGHT = 614;
    private static int DEFAULT_RIGHT_WEIGHT = 986;
    private static int DEFAULT_LANDSCAPE_LEFT_WIDTH = 360;
    private static int DEFAULT_LANDSCAPE_LEFT_WEIGHT = 820;
    private static int DEFAULT_LANDSCAPE_RIGHT_WEIGHT = 1740;

    private boolean DEBUG = true;

    private boolean mIsBackPressed = false;
    private boolean mIsRestart = false;
    private boolean mIsResumed = true;
    private boolean mIsAllSubFinished = false;
    private boolean mIsSplitBaseActivity = false;
    /**
     * Stays -1 until setActionBarButton first finds the up view, then keeps that view's original
     * visibility so that re-enabling the up button follows it.
     */
    private int mUpButtonVisibility = -1;

    /**
     * Message codes for mSplitHandler; each case in the handler built by checkSplitHandler runs on
     * the looper thread that created it.
     */
    private static final int MSG_CLEAR_ENTRY_STACK      = 1;
    private static final int MSG_ADD_TO_ENTRY_STACK     = 2;
    private static final int MSG_SET_ACTIONBAR          = 3;
    private static final int MSG_SET_FIRST_DONE         = 4;
    private static final int MSG_SET_RESUMED            = 5;
    private static final int MSG_RESTART_LAST_CONTENT   = 6;
    private static final int MSG_REMOVE_FROM_ENTRY_STACK= 7;
    /**
     * Delays in milliseconds: 300 before the resumed base relaunches its sub-intent, 500 before a
     * scheduled restart of the last content.
     */
    private static final int ENSURE_CONTENT_SHOWING_DELAY = 300;
    private static final int ENSURE_ACTIVITY_RESUME_DELAY = 500;
    private static final String TYPE_FILEMANAGER = "filemanager.dir";
    private static final String ACTION_CROP_IMAGE = "com.android.camera.action.CROP";
    private static final String ACTION_CROP_WALLPAPER = "com.android.camera.action.CROP_WALLPAPER";

    public static final String EXTRA_MIUI_SPLIT_SECSTAGE = "miui.intent.extra.SPLIT_SECSTAGE";
    public static final String EXTRA_MIUI_SPLIT_REGION = "miui.intent.extra.SPLIT_REGION";

    private DisplayMetrics mWinSize = null;

    private float mContentWindowWeight;
    private IWindowManager mWindowManager;
    /**
     * Keyed by Activity.hashCode(): getDefault reads and fills it, releaseIfNeed removes one entry
     * for a non-base activity and clears every entry when the base activity is released. Its size
     * is also read by checkSecondStage and isFinishChain.
     */
    private static Map<Integer, MiuiActivitySplitterImpl> sInstanceMap =
                        new ConcurrentHashMap<Integer, MiuiActivitySplitterImpl>();

    /**
     * Time of the last call to isNeedPerformAction, from SystemClock.elapsedRealtime(); 0 lets the
     * first call through.
     */
    private long mEventDelayTimeBegin = 0;
    private static final int NEED_PERFORM_CLICK_ACTION_DELAY = 500;

    private boolean mIsSecondStageActivity = false;
    private boolean mIsDummySecondActivity = false;
    private boolean mIsSplit = false;
    private IBinder mToken;
    private Activity mActivity;
    private Handler mSplitHandler;
    private boolean mIsAllContentGone = false;
    private View sContentIndexActionBar;

    private static final int DEFALUT_PID_VALUE = -1;
    private static final int NOUSEPARAM_PID_VALUE = -1;
    private static final float DEFAULT_DENSITY_VALUE = -1;

    private static final String TAG = "MiuiActivitySplitterImpl";

    private static final String INTERFACE_TOKEN = "android.app.IActivityManager";

    private final String sExtraSplitBasePid = "miui.extra.split.PID";
    private final String sExtraDensity = "miui.extra.split.density";

    private boolean mIsFinishing = false;
    private boolean mIsRecycled = false;
    /**
     * Despite the "s" prefix, these fields and the other s-prefixed ones above are per-instance,
     * not static, so each activity's instance keeps its own copy.
     */
    private boolean sIsControllerShowing = false;
    private View sContentIndexView;
    private float sContentIndexViewWeight;

    private boolean sIsFirstTimeStart = true;
    private boolean sIsLastReportedMultiWindowMode;

    /**
     * Set by setLastReportedMultiWindowMode when multi-window mode ends and cleared by
     * getCurrentWindowWidth once it sees the width differ from sOldWindowWidth.
     */
    private boolean sIsExitMuitiWindowModeJustRecent = false;
    private int sOldWindowWidth = 0;

    /**
     * Lazy caches: -1 means not yet resolved. getBasePid and getDensity fill them from the intent
     * extras or from this process and display.
     */
    private int mBasePid = -1;
    private float mDensity = -1;

    static {
        // On these two device builds the portrait left pane is 336 dp instead of 347 dp; the
        // landscape width is unchanged.
        if ("zizhan".equals(Build.DEVICE) || "babylon".equals(Build.DEVICE)) {
            DEFAULT_LEFT_WIDTH = 336;
        }
    }

    /**
     * Only a base instance strips flag 8 (cancel split) from its own intent, so an earlier cancel
     * mark does not stop the base from splitting. Other instances keep whatever flags their intent
     * carries.
     */
    public MiuiActivitySplitterImpl(Activity activity, boolean isBase) {
        mActivity = activity;

        if (isBase) {
            removeCancelFlagInner(mActivity.getIntent());
        }
    }

    /**
     * Raw transaction to the activity manager service. The write order (interface token, base pid,
     * token, flags, intent) must match what the service reads. readException rethrows an error
     * reported by the service, which handleMessage catches as RemoteException.
     */
    private void addToEntryStack(IBinder token, int flags, Intent spareIntent) throws RemoteException {
        int addToEntryStackTransaction = 16776612;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(INTERFACE_TOKEN);
        data.writeInt(getBasePid());
        data.writeStrongBinder(token);
        data.writeInt(flags);
        data.writeParcelable(spareIntent, 0);
        ActivityManager.getService().asBinder().transact(addToEntryStackTransaction, data, reply, 0);
        reply.readException();
        data.recycle();
        reply.recycle();
    }

    /**
     * Passing null looks the action bar up; the exit-multi-window path passes the view the base
     * stored earlier. A base activity records the view first, even when it is null, so that later
     * call gets it back. Without an index weight the width is left alone; otherwise it gets the
     * same dp width as the index pane.
     */
    private void adjustActionBar(View actionBar) {
        View mAction = actionBar == null ? getActionBarView() : actionBar;
        if (mIsSplitBaseActivity) {
            sContentIndexActionBar = mAction;
        }
        if (mAction == null || sContentIndexViewWeight <= 0) {
            Log.w(TAG, "Can not get actionbar layout.");
            return;
        }
        ViewGroup.LayoutParams lp = mAction.getLayoutParams();
        lp.width = covertDp2Px(isLandscape() ? DEFAULT_LANDSCAPE_LEFT_WIDTH : DEFAULT_LEFT_WIDTH);
        mAction.setLayoutParams(lp);
    }

    private void adjustContentIndexView() {
        adjustContentIndexView(false);
    }

    /**
     * Runs only for a registered index view with a positive weight while the window can split. It
     * records the current width as the baseline for getCurrentWindowWidth's change check and
     * refreshes mDensity from the present display metrics, so a density change is used by the
     * conversion below. The flag chooses which action bar view adjustActionBar resizes.
     */
    private void adjustContentIndexView(boolean isFromExitMultiWindow) {
        if (sContentIndexView == null || sContentIndexViewWeight <= 0 || !reachSplitSize()) {
            return;
        }
        ViewGroup.LayoutParams lp = sContentIndexView.getLayoutParams();
        sOldWindowWidth = getCurrentWindowWidth();
        mDensity = mActivity.getApplicationContext().getResources().getDisplayMetrics().density;
        lp.width = covertDp2Px(isLandscape() ? DEFAULT_LANDSCAPE_LEFT_WIDTH : DEFAULT_LEFT_WIDTH);
        if (DEBUG) {
            Log.i(TAG, "Adjust content index view, set width to " + lp.width);
        }
        sContentIndexView.setLayoutParams(lp);
        adjustActionBar(isFromExitMultiWindow ? sContentIndexActionBar : null);
    }

    /**
     * Bit 1 of the split mode marks a second-stage activity. Otherwise the activity counts as a
     * dummy second stage if it is the only registered instance and was recycled, or if the top
     * split activity is a finishing copy of the current sub-intent. && binds tighter than ||, so
     * the recycled test is grouped on its own.
     */
    private void checkSecondStage(Intent intent) {
        if (intent == null) {
            return;
        }
        int mode = getSplitModeValue(intent);
        mIsSecondStageActivity = (mode & 1) != 0;
        if (!mIsSecondStageActivity) {
            mIsDummySecondActivity = sInstanceMap.size() == 1 && mIsRecycled || isTopSecondTransferActivity();
        }
        if (DEBUG) {
            Log.i(TAG, "Is second stage ? " + mIsSecondStageActivity);
        }
    }

    /**
     * True only when the top split activity is finishing and matches the current sub-intent.
     * Settings sub-pages are matched by fragment name through getCompName, because one SubSettings
     * class hosts many pages; other activities are matched by component.
     */
    private boolean isTopSecondTransferActivity() {
        Activity top = getTopSplitActivity();
        Intent subIntent = getCurrentSubIntent();
        if (top == null || subIntent == null) {
            return false;
        }
        if (isSubSettings(subIntent) && isSubSettings(top)) {
            return TextUtils.equals(getCompName(subIntent), getCompName(top.getIntent())) && top.isFinishing();
        }
        return Objects.equals(top.getComponentName(), subIntent.getComponent()) && top.isFinishing();
    }

    private boolean isSubSettings(Intent intent) {
        return intent.getComponent() != null
                && "com.android.settings.SubSettings".equals(intent.getComponent().getClassName());
    }

    private boolean isSubSettings(Activity activity) {
        return activity != null && activity.getComponentName() != null &&
                "com.android.settings.SubSettings".equals(activity.getComponentName().getClassName());
    }

    /**
     * Built once and reused. The no-argument Handler constructor binds to the calling thread's
     * Looper, so the first caller must be a thread with a Looper, normally the main thread.
     */
    private void checkSplitHandler() {
        if (mSplitHandler != null) {
            return;
        }
        mSplitHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CLEAR_ENTRY_STACK:
                        // The clear is posted with a delay, so whether this activity is still on
                        // top is checked only when the message runs. If another split activity has
                        // come on top meanwhile, nothing is cleared.
                        boolean isTop = isTopSplitActivity();
                        if (DEBUG) {
                            Log.i(TAG, "Is top ? " + isTop + ", activity is " + mActivity);
                        }
                        if (!isTop) {
                            return;
                        }
                        judgeClearEntryStack();
                        break;
                    case MSG_ADD_TO_ENTRY_STACK:
                        try {
                            addToEntryStack(mToken, 0, null);
                            if (DEBUG) {
                                Log.i(TAG, "add to entry stack:" + mActivity);
                            }
                        } catch (RemoteException e) {
                            Log.e(TAG, "addToEntryStack FAIL!");
                        }
                        break;
                    case MSG_REMOVE_FROM_ENTRY_STACK:
                        try {
                            removeFromEntryStack(mToken);
                            if (DEBUG) {
                                Log.i(TAG, "remove from entry stack:" + mActivity);
                            }
                        } catch (RemoteException e) {
                            Log.e(TAG, "removeFromEntryStack FAIL!");
                        }
                        break;
                    case MSG_SET_ACTIONBAR:
                        setActionBarButton(false);
                        break;
                    case MSG_SET_RESUMED:
                        // Posted 300 ms after the base resumes. If a sub-intent is recorded, not
                        // every sub-activity has been finished and the base is marked to exit with
                        // its content, the last splittable record is cleared and the sub-intent is
                        // started again so the right pane is refilled.
                        Intent curSupIntent = getCurrentSubIntent();
                        if (curSupIntent != null && !mIsAllSubFinished) {
                            if (isBaseActivityNeedExit()) {
                                clearSplittableInfo();
                                try {
                                    mActivity.startActivity(curSupIntent);
                                } catch (ActivityNotFoundException e) {
                                    Log.e(TAG, "startActivity Fail, ActivityNotFound!");
                                } catch (Exception e) {
                                    Log.e(TAG, "launch activity fail!");
                                }
                            }
                        }
                        break;
                    case MSG_RESTART_LAST_CONTENT:
                        // arg1 is 1 when the restart was scheduled from
                        // setLastReportedMultiWindowMode and 0 when it came from
                        // restartLastContentIfNeeded.
                        boolean fromConfigChange = msg.arg1 == 1;
                        handleRestartLastContentIfNeeded(fromConfigChange);
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Same parcel layout as addToEntryStack without flags or intent. clearEntryStack(boolean)
     * passes a null token to clear the whole stack and this activity's token otherwise.
     */
    private void clearEntryStack(IBinder token) throws RemoteException {
        int clearEntryStackTransaction = 16776611;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(INTERFACE_TOKEN);
        data.writeInt(getBasePid());
        data.writeStrongBinder(token);
        ActivityManager.getService().asBinder().transact(clearEntryStackTransaction, data, reply, 0);
        reply.readException();
        data.recycle();
        reply.recycle();
    }

    private void clearEntryStack(boolean all) {
        try {
            IBinder token = all ? null : mToken;
            clearEntryStack(token);
        } catch (RemoteException e) {
            Log.e(TAG, "clearEntryStack FAIL!");
        }
    }

    /**
     * Writes a null intent as the last-splittable record (the isForLast variant of setIntentInfo),
     * so isLastIntent finds no match until a new one is recorded.
     */
    private void clearSplittableInfo() {
        setLastSplittableActivity(null);
    }

    /**
     * Adds extra flag 4 first, which needSplit and getDefault test, so the started activity gets
     * its own instance. Then the base pid and the split size limits are copied from this
     * activity's intent when present. The density extra is passed on only if this intent carried
     * one; settings targets get -1 so their getDensity falls back to their own display density.
     */
    private void deliverExtraInfo(Intent intent) {
        if (intent == null) {
            return;
        }
        intent.addMiuiFlags(4);
        Intent oldIntent = mActivity.getIntent();
        if (oldIntent == null) {
            return;
        }
        if (oldIntent.hasExtra(sExtraSplitBasePid)) {
            intent.putExtra(sExtraSplitBasePid, oldIntent.getIntExtra(sExtraSplitBasePid, DEFALUT_PID_VALUE));
        }
        if (oldIntent.hasExtra("extras_miui_split_size")) {
            intent.putExtra("extras_miui_split_size", oldIntent.getDoubleArrayExtra("extras_miui_split_size"));
        }
        if (oldIntent.hasExtra(sExtraDensity)) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals("com.android.settings")) {
                intent.putExtra(sExtraDensity, DEFAULT_DENSITY_VALUE);
            } else {
                intent.putExtra(sExtraDensity, mDensity);
            }
        }
    }

    /**
     * Only a second-stage activity that no longer needs splitting is demoted: the flag is dropped
     * and the last-splittable record is cleared.
     */
    private void disposeFakeActivity(Intent intent) {
        if (mIsSecondStageActivity) {
            mIsSecondStageActivity = false;
            clearSplittableInfo();
        }
    }

    /**
     * Runs only for a second-stage or dummy activity that is split, whose intent lacks bit 2 and
     * that is not already finishing; every other case logs and returns. mIsFinishing is set before
     * anything else so a second call returns early. When the activity is on top, back was pressed
     * or a finish chain applies, a task with at most one activity is moved to the back rather than
     * finished; otherwise finishAffinity closes the related activities.
     */
    private void finishAssociatedActivities() {
        if (!((mIsSecondStageActivity || mIsDummySecondActivity) && isSplitMode()) ||
            !isBaseActivityNeedExit() || mIsFinishing) {
            Log.w(TAG, "Activity is already finishing : " + mActivity);
            return;
        }
        mIsFinishing = true;
        if (isTopSplitActivity() || mIsBackPressed || isFinishChain()) {
            if (isTaskRoot()) {
                mActivity.moveTaskToBack(true);
                return;
            }
            try {
                mActivity.finishAffinity();
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * A finish chain: this second-stage or dummy activity is the only registered instance and a
     * different top split activity is already finishing.
     */
    private boolean isFinishChain() {
        Activity top = getTopSplitActivity();
        return (mIsSecondStageActivity || mIsDummySecondActivity) && sInstanceMap.size() == 1
                && top != null && top.isFinishing() && top != mActivity;
    }

    /**
     * The delay from getDelayTime follows the close-animation length, so the stack is cleared
     * after the transition rather than during it.
     */
    private void finishOtherSplitActivity() {
        checkSplitHandler();
        mSplitHandler.sendEmptyMessageDelayed(MSG_CLEAR_ENTRY_STACK, getDelayTime());
    }

    /**
     * Cached after the first positive result. With no pid extra, getIntExtra yields -1 and the
     * process's own pid is used, so an activity launched without the extra acts as its own base.
     */
    private int getBasePid() {
        if (mBasePid > 0) {
            return mBasePid;
        }
        if (mActivity.getIntent() != null) {
            mBasePid = mActivity.getIntent().getIntExtra(sExtraSplitBasePid, DEFALUT_PID_VALUE);
        }
        if (mBasePid < 0) {
            mBasePid = android.os.Process.myPid();
        }
        return mBasePid;
    }

    /**
     * A settings target receives -1 in the density extra (see deliverExtraInfo), which lands in
     * the fallback and uses the application's current display density.
     */
    private float getDensity() {
        if (mDensity > 0) {
            return mDensity;
        }
        if (mActivity.getIntent() != null) {
            mDensity = mActivity.getIntent().getFloatExtra(sExtraDensity, DEFAULT_DENSITY_VALUE);
        }
        if (mDensity < 0) {
            mDensity = mActivity.getApplicationContext().getResources().getDisplayMetrics().density;
        }
        return mDensity;
    }

    /**
     * A settings fragment name in ":settings:show_fragment" wins over the component class, so two
     * SubSettings intents showing different pages get different names. Null is returned for a null
     * intent, or for one with neither fragment nor component.
     */
    private String getCompName(Intent intent) {
        if (intent == null) {
            return null;
        }
        String compName = null;
        try {
            compName = intent.getStringExtra(":settings:show_fragment");
            if (compName == null) {
                if (intent.getComponent() != null) {
                    compName = intent.getComponent().getClassName();
                }
            } else {
                if (DEBUG) {
                    Log.i(TAG, "get fragment name " + compName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return compName;
    }

    /**
     * Returns the cached weight unless it is unset or a configuration change forces a recompute.
     * Portrait example: 986 / (614 + 986) = 0.61625 for the content and 0.38375 for the index. The
     * index weight is rewritten together with it, so both always add up to 1 after this call.
     */
    private float getContentWeight(boolean fromConfigChange) {
        if (mContentWindowWeight > 0 && !fromConfigChange) {
            return mContentWindowWeight;
        }
        int leftWidth = isLandscape() ? DEFAULT_LANDSCAPE_LEFT_WEIGHT : DEFAULT_LEFT_WEIGHT;
        int rightWidth = isLandscape() ? DEFAULT_LANDSCAPE_RIGHT_WEIGHT : DEFAULT_RIGHT_WEIGHT;
        mContentWindowWeight = rightWidth * 1.0f / (leftWidth + rightWidth);
        sContentIndexViewWeight = 1 - mContentWindowWeight;
        return mContentWindowWeight;
    }

    private boolean isLandscape() {
        if (mActivity == null || mActivity.getResources() == null) {
            return false;
        }
        return mActivity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Fills the reused metrics object from the default display. Just after leaving multi-window
     * mode, a non-base activity that sees a width different from the stored one clears the flag,
     * takes the new width as baseline and re-lays out the index pane, so this getter can also
     * change layout.
     */
    private int getCurrentWindowWidth() {
        if (mWinSize == null) {
            mWinSize = new DisplayMetrics();
        }
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mWinSize);
        if (sIsExitMuitiWindowModeJustRecent && !mIsSplitBaseActivity &&
                sOldWindowWidth != 0 && mWinSize.widthPixels != sOldWindowWidth) {
            sIsExitMuitiWindowModeJustRecent = false;
            sOldWindowWidth = mWinSize.widthPixels;
            Log.i(TAG, "adjustContentIndexView because window width changed!");
            adjustContentIndexView(true);

        }
        if (DEBUG) {
            Log.i(TAG, "Get current window width is " + mWinSize.widthPixels);
        }
        return mWinSize.widthPixels;
    }

    public static MiuiActivitySplitterImpl getDefault(Activity aty) {
        return getDefault(aty, false);
    }

    /**
     * Returns the instance already stored for this activity. Otherwise one is created and stored
     * only when hasExtra is set or the intent carries flag 4, so a plain activity gets null.
     * hasExtra also makes the new instance a base, which strips its cancel flag.
     */
    public static MiuiActivitySplitterImpl getDefault(Activity aty, boolean hasExtra) {
        if (aty == null) {
            return null;
        }
        MiuiActivitySplitterImpl inst = sInstanceMap.get(aty.hashCode());
        if (inst != null) {
            return inst;
        }
        if (hasExtra || (aty.getIntent() != null && (aty.getIntent().getMiuiFlags() & 4) != 0)) {
            inst = new MiuiActivitySplitterImpl(aty, hasExtra);
            sInstanceMap.put(aty.hashCode(), inst);
            return inst;
        }
        return null;
    }

    public void handleJumpActivity(Intent intent) {
    }

    /**
     * Duration of the close-enter animation resource multiplied by the window manager's animation
     * scale at index 1; for example 300 ms with scale 0.5 gives 150. A RemoteException, or no
     * window manager, yields 0.
     */
    private int getDelayTime() {
        try {
            int id = mActivity.getResources().getIdentifier("activity_close_enter_duration", "integer", "android.miui");
            int duration = mActivity.getResources().getInteger(id);

            if (mWindowManager == null) {
                mWindowManager = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
            }
            if (mWindowManager != null) {
                return (int) (duration * mWindowManager.getAnimationScale(1));
            }
        } catch (RemoteException e) {
            Log.i(TAG, "throws RemoteException");
        }
        return 0;
    }

    private Bundle getIntentBundle(Intent intent) {
        return intent != null ? intent.getExtras() : null;
    }

    /**
     * Asks the service for the last resumed activity's info with no arguments. On RemoteException
     * the trace is printed and null is returned.
     */
    private ActivityInfo getLastResumedActivity() {
        int getLastResumedCode = 16777212;
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(INTERFACE_TOKEN);
        Parcel reply = Parcel.obtain();
        ActivityInfo res = null;
        try {
            ActivityManager.getService().asBinder().transact(getLastResumedCode, data, reply, 0);
            reply.readException();
            res = reply.readParcelable(ActivityInfo.class.getClassLoader());
            reply.recycle();
            data.recycle();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The reply is a Parcelable array: an Intent at index 0 and optionally a Bundle at index 1
     * whose extras are merged into it. isLastIntent calls this with true and getCurrentSubIntent
     * with false. A missing array or a first element that is not an Intent gives null.
     */
    private Intent getIntentInfo(int basePid, boolean newActivity) throws RemoteException {
        int code = 16776613;
        int isNewActivity = newActivity ? 1 : 0;
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(INTERFACE_TOKEN);
        data.writeInt(basePid);
        data.writeInt(isNewActivity);
        Parcel reply = Parcel.obtain();
        ActivityManager.getService().asBinder().transact(code, data, reply, 0);
        reply.readException();
        Parcelable[] result = reply.readParcelableArray(null);
        Intent intent = null;
        Bundle extras = null;
        if (result != null && result.length > 0) {
            if (result[0] instanceof Intent) {
                intent = (Intent) result[0];
            }
            if (result.length > 1 && result[1] instanceof Bundle) {
                extras = (Bundle) result[1];
            }
            if (intent != null && extras != null) {
                intent.putExtras(extras);
            }
        }

        data.recycle();
        reply.recycle();
        return intent;
    }

    /**
     * Reads the split-mode bits, 0 when absent: 1 second stage, 2 base stays when content goes, 4
     * base activity, 8 force split, 0x10 drop the current sub-intent.
     */
    private int getSplitModeValue(Intent intent) {
        return intent != null ? intent.getIntExtra("miui.extra.splitmode", 0) : 0;
    }

    private ComponentName getTopActivity() {
        try {
            ActivityManager.RunningTaskInfo info = getTaskInfo();
            if (info != null) {
                return info.topActivity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base only. Without a sub-intent, or when paused outside multi-window mode, nothing happens;
     * a config-change call while still in multi-window waits too. The sub-intent is restarted only
     * on a config change, the first start or a restart, and only if the sub-activities were not
     * all finished. The restart and first-start flags are reset first, so later calls do nothing
     * until onSplitActivityRestart or resetFirsetTimeStart sets them again.
     */
    private void handleRestartLastContentIfNeeded(boolean fromConfigChange) {
        if (!mIsSplitBaseActivity) {
            return;
        }
        Intent subIntent = getCurrentSubIntent();
        if (subIntent == null || (!mIsResumed && !sIsLastReportedMultiWindowMode)) {
            if (DEBUG) {
                Log.i(TAG, "Try to start subintent, return 1");
            }
            return;
        }
        if (fromConfigChange && sIsLastReportedMultiWindowMode) {
            Log.i(TAG, "Try to start subintent return, app not exit multiwindow");
            return;
        }
        if (DEBUG) {
            Log.i(TAG, "isFromConfigChange ? " + fromConfigChange + ", FirstTime start ? " + sIsFirstTimeStart + ", isRestart ?" + mIsRestart);
        }
        boolean startSubIntent = (fromConfigChange || sIsFirstTimeStart || mIsRestart) && !mIsAllSubFinished;
        mIsRestart = false;
        sIsFirstTimeStart = false;
        if (startSubIntent) {
            // The intent is marked before the size check, so it carries second-stage bits even
            // when it is not started here.
            setSecondStageIntent(subIntent);
            if (reachSplitSize()) {
                clearSplittableInfo();
                try {
                    mActivity.startActivity(subIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "startActivity Fail, ActivityNotFound!");
                } catch (Exception e) {
                    // Any failure other than a missing activity also drops the recorded
                    // sub-intent, so later restarts do not retry it.
                    setCurrentSubIntent(null);
                    Log.e(TAG, "restartLastContentIfNeeded, startActivity Fail");
                }
            }
        }
    }

    /**
     * A non-second-stage activity is pushed only if its intent still needs splitting and it is not
     * the base. A second-stage activity is always pushed; when it is split and duplicates the top,
     * the earlier entry is cleared after the close animation.
     */
    private void handleSplitActivityStack(Intent newIntent) {
        if (newIntent == null) {
            return;
        }
        if (!mIsSecondStageActivity) {
            if (needSplitActivity(newIntent) && !mIsSplitBaseActivity) {
                pushSplitActivityToStack();
            }
        } else {
            pushSplitActivityToStack();
            if (mIsSplit && isSameAsTop(newIntent)) {
                finishOtherSplitActivity();
            }
        }
    }

    /**
     * For SubSettings, matches by fragment name against the current sub-intent, then against the
     * top split activity. Other intents match by class against the task's top activity, then by
     * component against the sub-intent, then by class against the top split activity; the first
     * hit returns true.
     */
    private boolean isSameAsTop(Intent intent) {
        String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if ("com.android.settings.SubSettings".equals(cls)) {
            // SubSettings hosts different fragments, so compare by fragment name
            if (Objects.equals(getCompName(intent), getCompName(getCurrentSubIntent()))) {
                return true;
            }
            return isSameAsTopSplit(getCompName(intent));
        }
        ComponentName top = getTopActivity();
        if (top != null && TextUtils.equals(cls, top.getClassName())) {
            return true;
        }
        Intent subIntent = getCurrentSubIntent();
        if (subIntent != null && Objects.equals(intent.getComponent(), subIntent.getComponent())) {
            return true;
        }

        return isSameAsTopSplit(cls);
    }

    private boolean isSameAsTopSplit(String name) {
        ComponentName top = getTopSplitActivityComp();
        return top != null && TextUtils.equals(top.getClassName(), name);
    }

    private boolean isBaseActivityNeedExit() {
        return isBaseActivityNeedExit(mActivity.getIntent());
    }

    /**
     * A null intent counts as needing exit. Bit 2, set by setToExitAlone, means the base stays
     * when its content goes.
     */
    private boolean isBaseActivityNeedExit(Intent intent) {
        return intent == null || (getSplitModeValue(intent) & 2) == 0;
    }

    /**
     * Marks the intent with flag 8 as a side effect, so later needCancelSplit calls short-circuit
     * on the flag. Web intents, home or browser categories and the actions in isUnsplittableAction
     * are not split.
     */
    private boolean isInUnsplittableList(Intent intent) {
        if (isUnsplittableAction(intent) || isUnsplittableCategory(intent) || intent.isWebIntent()) {
            if (DEBUG) {
                Log.i(TAG, "Unsplittable intent " + intent);
            }
            intent.addMiuiFlags(8);
            return true;
        }
        return false;
    }

    /**
     * Compares with the intent from getIntentInfo(base pid, true) using filterEquals, then
     * compares extras with the pid, split-mode and density keys removed from both bundles.
     * Removing them changes the bundles of both intents in place. Wi-Fi settings intents with an
     * SSID extra never count as a repeat.
     */
    private boolean isLastIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        // Wifi intents carrying an SSID are never treated as a repeat of the last one
        if (Settings.ACTION_WIFI_SETTINGS.equals(intent.getAction()) &&
                (intent.getStringExtra("wifi_start_connect_ssid") != null
                 || intent.getStringExtra("ssid") != null)) {
            return false;
        }
        Intent lastIntent = null;
        try {
            lastIntent = getIntentInfo(getBasePid(), true);
        } catch (RemoteException e) {
            Log.e(TAG, "LastSplittableActivity FAIL!");
        }
        if (intent.filterEquals(lastIntent)) {
            Bundle intentBundle = getIntentBundle(intent);
            if (intentBundle != null) {
                intentBundle.remove(sExtraSplitBasePid);
                intentBundle.remove("miui.extra.splitmode");
                intentBundle.remove(sExtraDensity);
            }
            Bundle lastBundle = getIntentBundle(lastIntent);
            if (lastBundle != null) {
                lastBundle.remove(sExtraSplitBasePid);
                lastBundle.remove("miui.extra.splitmode");
                lastBundle.remove(sExtraDensity);
            }
            // String.valueOf(null) is "null", so two null bundles match. A null bundle also
            // matches an empty one; for example, no extras against a last intent whose only extra
            // was the pid gives true.
            return String.valueOf(intentBundle).equals(String.valueOf(lastBundle)) ||
                    (intentBundle == null && lastBundle.isEmpty()) ||
                    (lastBundle == null && intentBundle.isEmpty());
        }
        return false;
    }

    /**
     * True only when the task reports a base activity and at most one activity. Any failure,
     * including RemoteException, gives false.
     */
    private boolean isTaskRoot() {
        try {
            ActivityManager.RunningTaskInfo info = getTaskInfo();
            if (info != null && info.baseActivity != null &&
                    info.numActivities <= 1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends this activity's token and reads back a RunningTaskInfo, which may be null.
     */
    private ActivityManager.RunningTaskInfo getTaskInfo() throws RemoteException {
        int code = 16776607;
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(INTERFACE_TOKEN);
        data.writeStrongBinder(mToken);
        Parcel reply = Parcel.obtain();
        ActivityManager.getService().asBinder().transact(code, data, reply, 0);
        reply.readException();
        ActivityManager.RunningTaskInfo res = reply.readParcelable(ActivityManager.RunningTaskInfo.class.getClassLoader());
        data.recycle();
        reply.recycle();
        return res;
    }

    private ComponentName getTopSplitActivityComp() {
        Activity topSplitActivity = getTopSplitActivity();
        if (topSplitActivity != null && topSplitActivity.getIntent() != null) {
            return topSplitActivity.getComponentName();
        }
        return null;
    }

    /**
     * The service returns the top split token for the base pid; the activity is then looked up in
     * this process's ActivityThread. Any exception gives null.
     */
    private Activity getTopSplitActivity() {
        try {
            IBinder token = getTopSplitActivityToken(getBasePid());
            if (token != null) {
                return ActivityThread.currentActivityThread().getActivity(token);
            }
        } catch (Exception e) {
            Log.e(TAG, "Get top Activity fail!");
        }
        return null;
    }

    private IBinder getTopSplitActivityToken(int pid) throws RemoteException {
        int getTopSplitActivityCode = 16776608;
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(INTERFACE_TOKEN);
        data.writeInt(pid);
        Parcel reply = Parcel.obtain();
        ActivityManager.getService().asBinder().transact(getTopSplitActivityCode, data, reply, 0);
        reply.readException();
        IBinder token = reply.readStrongBinder();
        data.recycle();
        reply.recycle();
        return token;
    }

    private boolean isTopSplitActivity() {
        try {
            if (!isTopSplitActivity(mToken)) {
                return false;
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Get top activity FAIL!");
            return false;
        }
        return true;
    }

    /**
     * Reply is an int, read as true when positive.
     */
    private boolean isTopSplitActivity(IBinder token) throws RemoteException {
        int isTopSplitActivityCode = 16776609;
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(INTERFACE_TOKEN);
        data.writeInt(getBasePid());
        data.writeStrongBinder(token);
        Parcel reply = Parcel.obtain();
        boolean res = false;
        ActivityManager.getService().asBinder().transact(isTopSplitActivityCode, data, reply, 0);
        reply.readException();
        res = reply.readInt() > 0;
        data.recycle();
        reply.recycle();
        return res;
    }

    /**
     * Tests the default locale's language code for Arabic, Persian, Hebrew ("iw"), Urdu and
     * Uyghur. isRtlLayout tests the configuration; callers treat either as right-to-left.
     */
    public boolean isRtlLocale() {
        String lang = Locale.getDefault().getLanguage();
        return lang.contains("ar") || lang.contains("fa") || lang.contains("iw") || lang.contains("ur") || lang.contains("ug");
    }

    public boolean isRtlLayout() {
        if (mActivity != null && mActivity.getResources() != null) {
            return mActivity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
        return false;
    }

    private boolean isUnsplittableAction(Intent intent) {
        String action = intent.getAction();
        return "android.credentials.INSTALL".equals(action) ||
                "android.credentials.INSTALL_AS_USER".equals(action) ||
                Intent.ACTION_OPEN_DOCUMENT.equals(action) ||
                ACTION_CROP_WALLPAPER.equals(action) ||
                ACTION_CROP_IMAGE.equals(action) ||
                MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(action) ||
                MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action) ||
                MediaStore.INTENT_ACTION_VIDEO_CAMERA.equals(action) ||
                MediaStore.ACTION_IMAGE_CAPTURE.equals(action) ||
                MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action) ||
                MediaStore.ACTION_VIDEO_CAPTURE.equals(action) ||
                Intent.ACTION_VIEW.equals(action) && intent.getType() != null && intent.getType().startsWith(TYPE_FILEMANAGER);
    }

    private boolean isUnsplittableCategory(Intent intent) {
        return intent.hasCategory(Intent.CATEGORY_HOME) ||
                intent.hasCategory(Intent.CATEGORY_APP_BROWSER);
    }

    private void judgeClearEntryStack() {
        if (mIsSecondStageActivity) {
            if (DEBUG) {
                Log.w(TAG, "Try to clear entry stack.");
            }
            clearEntryStack(false);
        }
    }

    /**
     * Sets bit 4 in place on the intent; the same object is returned.
     */
    private Intent markBaseActivity(Intent oldIntent) {
        if (oldIntent != null) {
            oldIntent.putExtra("miui.extra.splitmode", getSplitModeValue(oldIntent)
                    | 4);
        }
        return oldIntent;
    }

    /**
     * Cancel when flag 8 is present, the intent is on the unsplittable list (which also sets flag
     * 8), or it asks for a new task.
     */
    private boolean needCancelSplit(Intent intent) {
        if (intent == null) {
            return false;
        }
        return (intent.getMiuiFlags() & 8) != 0 ||
                isInUnsplittableList(intent) || (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
    }

    /**
     * With no recorded sub-intent, any non-null intent reduces. Otherwise equal component or
     * fragment names keep the split; failing that, only equal actions keep it. Example: a
     * sub-intent with action VIEW and a new intent for another class with action VIEW gives false.
     */
    private boolean needReduceActivity(Intent newIntent) {
        if (newIntent == null) {
            return false;
        }
        Intent sub = getCurrentSubIntent();
        if (sub == null) {
            return true;
        }
        String name = getCompName(newIntent);
        if (name != null && name.equals(getCompName(sub))) {
            return false;
        }
        String newAction = newIntent.getAction();
        return newAction == null || !newAction.equals(sub.getAction());
    }

    public static boolean needSplit(Intent intent) {
        return intent != null && (intent.getMiuiFlags() & 4) != 0;
    }

    /**
     * A dummy second stage is pushed after the close-animation delay; others are pushed as soon as
     * the handler runs.
     */
    private void pushSplitActivityToStack() {
        checkSplitHandler();
        if (mIsDummySecondActivity) {
            mSplitHandler.sendEmptyMessageDelayed(MSG_ADD_TO_ENTRY_STACK, getDelayTime());
        } else {
            mSplitHandler.sendEmptyMessage(MSG_ADD_TO_ENTRY_STACK);
        }
    }

    private void popSplitActivityFromStack() {
        checkSplitHandler();
        mSplitHandler.sendEmptyMessage(MSG_REMOVE_FROM_ENTRY_STACK);
    }

    /**
     * While split, the generic settings action is rewritten in place to the Wi-Fi settings action.
     */
    private void redirectIntent(Intent intent) {
        if (isSplitMode() && Settings.ACTION_SETTINGS.equals(intent.getAction())) {
            intent.setAction(Settings.ACTION_WIFI_SETTINGS);
        }
    }

    @Override
    public void adjustToFullScreen() {
        WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
        mActivity.getWindow().setAttributes(attrs);
    }

    @Override
    public void adjustToSplitScreen() {
        splitActivity(false);
    }

    /**
     * Left-to-right: x is the index pane's pixel width plus one; right-to-left: 0. Unlike
     * splitActivity, the width comes from the caller.
     */
    @Override
    public void adjustWindow(int windowWidth) {
        WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
        int contentIndexViewWidth = covertDp2Px(isLandscape() ? DEFAULT_LANDSCAPE_LEFT_WIDTH : DEFAULT_LEFT_WIDTH);
        attrs.x = isRtlLocale() || isRtlLayout() ? 0 : contentIndexViewWidth + 1;
        attrs.width = windowWidth;
        if (DEBUG) {
            Log.i(TAG, "Adjust content view, set width to " + attrs.width);
        }
        mActivity.getWindow().setAttributes(attrs);
    }

    /**
     * Positions the window from the rectangle's top-left. Math.abs keeps the size positive even
     * when the corners are given in reverse order.
     */
    @Override
    public void adjustWindow(Rect bound) {
        WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
        attrs.gravity = Gravity.START | Gravity.TOP;
        attrs.x = bound.left;
        attrs.y = bound.top;
        attrs.width = Math.abs(bound.right - bound.left);
        attrs.height = Math.abs(bound.bottom - bound.top);
        mActivity.getWindow().setAttributes(attrs);
    }

    @Override
    public void cancelSplit(Intent intent) {
        intent.addMiuiFlags(8);
    }

    @Override
    public void clearIllegalSplitActivity() {
    }

    /**
     * Base only, and works in two steps. A first call arms mIsAllContentGone, clears the
     * last-splittable record and returns false. A later call, with sub-activities not all
     * finished, bit 2 clear and room to split, relaunches the sub-intent and returns true.
     * onSplitActivityNewIntent disarms it.
     */
    @Override
    public boolean checkAllContentGone() {
        if (!mIsSplitBaseActivity) {
            return false;
        }
        if (mIsAllContentGone && !mIsAllSubFinished && isBaseActivityNeedExit() &&
                reachSplitSize()) {
            if (DEBUG) {
                Log.i(TAG, "AllContentGone.");
            }
            Intent subIntent = getCurrentSubIntent();
            if (subIntent != null) {
                mActivity.startActivity(subIntent);
            }
            return true;
        } else {
            mIsAllContentGone = true;
            clearSplittableInfo();
            return false;
        }
    }

    /**
     * Clears the entire entry stack and the last record, then blocks sub-intent relaunches until
     * setSplittableIfNeeded resets mIsAllSubFinished.
     */
    @Override
    public void finishAllSubActivities() {
        if (!mIsSplitBaseActivity) {
            return;
        }
        if (DEBUG) {
            Log.i(TAG, "finish all sub activities.");
        }
        clearEntryStack(true);
        clearSplittableInfo();
        mIsAllSubFinished = true;
    }

    public View getActionBarView() {
        mActivity.getWindow().getDecorView();
        return null;
    }

    /**
     * Wi-Fi SSID extras are removed so a connect request is not repeated. Intents without a
     * component, or any intent asked for by a non-base activity, are returned as is. For the base,
     * the intent is returned only if the last resumed activity belongs to this package or to the
     * intent's package; with no resumed activity, or on RemoteException, null is returned.
     */
    @Override
    public Intent getCurrentSubIntent() {
        Intent intent = null;
        try {
            intent = getIntentInfo(getBasePid(), false);
            if (intent != null && Settings.ACTION_WIFI_SETTINGS.equals(intent.getAction())) {
                if (intent.getStringExtra("wifi_start_connect_ssid") != null) {
                    intent.removeExtra("wifi_start_connect_ssid");
                }
                if (intent.getStringExtra("ssid") != null) {
                    intent.removeExtra("ssid");
                }
            }

            if (intent != null) {
                if (intent.getComponent() == null) {
                    return intent;
                }

                if (!mIsSplitBaseActivity) {
                    return intent;
                }
                ActivityInfo actInfo = getLastResumedActivity();
                Log.e(TAG,  "getCurrentSubIntent lastResumedInfo:" + actInfo + ", intent.getComponent:" + intent.getComponent() + ", mActivity:" + mActivity);

                if (actInfo == null) {
                    //there's no Activity can be resumed
                    return null;
                }
                //current process intent
                if (mActivity.getPackageName().equals(actInfo.packageName)) {
                    return intent;
                }

                //intent from other process
                if (intent.getComponent().getPackageName().equals(actInfo.packageName)) {
                    return intent;
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "LastSplittableActivity FAIL!");
        }
        return null;
    }

    @Override
    public void handleBackPressed() {
        mIsBackPressed = true;
    }

    public void hideAllContent(){
        if (DEBUG) {
            Log.i(TAG, "hide all content.");
        }
        // Unlike finishAllSubActivities, this does not set mIsAllSubFinished, so a later resume
        // can still relaunch the sub-intent.
        clearEntryStack(true);
        clearSplittableInfo();
    }

    @Override
    public boolean isControllerShowing() {
        return sIsControllerShowing;
    }

    /**
     * In multi-window mode, a same-as-top intent outside the click debounce, or a base activity
     * whose task holds more than one activity, is a duplicate. In full screen the same-as-top rule
     * covers only non-base activities. Otherwise a split base reports a duplicate when the intent
     * repeats the last one. The settings action is redirected in place before that comparison.
     */
    @Override
    public boolean isDuplicateSplittableActivity(Intent intent) {
        if (mActivity.isInMultiWindowMode()) {
            if ((!isNeedPerformAction() && isSameAsTop(intent)) ||
                (mIsSplitBaseActivity && !isTaskRoot())) {
                return true;
            }
        } else if (!mIsSplitBaseActivity && !isNeedPerformAction() && isSameAsTop(intent)) {
            return true;
        }
        if (intent == null) {
            return false;
        }
        redirectIntent(intent);
        return mIsSplitBaseActivity && reachSplitSize() && isLastIntent(intent);
    }

    /**
     * Click debounce. The timestamp moves even on ignored calls, so steady tapping stays ignored:
     * calls at 0, 300 and 700 ms give true, false, false, because 700 - 300 is still under 500.
     */
    protected boolean isNeedPerformAction() {
        if (SystemClock.elapsedRealtime() - mEventDelayTimeBegin < NEED_PERFORM_CLICK_ACTION_DELAY) {
            mEventDelayTimeBegin = SystemClock.elapsedRealtime();
            Log.d(TAG, "click is too often, ignored in 500ms");
            return false;
        }
        mEventDelayTimeBegin = SystemClock.elapsedRealtime();
        return true;
    }

    @Override
    public boolean isSplitBaseActivity() {
        return mIsSplitBaseActivity;
    }

    @Override
    public boolean isSplitMode() {
        return mIsSplit;
    }

    /**
     * Reported only outside multi-window mode, where the split layout applies.
     */
    @Override
    public boolean isSplitSecondActivity() {
        return (mIsSecondStageActivity || mIsDummySecondActivity) && !mActivity.isInMultiWindowMode();
    }

    @Override
    public boolean needSplitActivity() {
        return mActivity != null && needSplitActivity(mActivity.getIntent());
    }

    /**
     * Needs flag 4, and either no cancel reason or split-mode bit 8 (force split). It also updates
     * state: checkSecondStage runs first because disposeFakeActivity and the branch below read
     * mIsSecondStageActivity. A splitting second stage records its intent as the sub-intent; a
     * non-splitting one cannot be second stage after disposeFakeActivity, so that branch is
     * skipped. Parcel errors while reading extras are logged and give false.
     */
    public boolean needSplitActivity(Intent intent) {
        boolean needSplit = false;
        if (intent != null) {
            try {
                needSplit = (intent.getMiuiFlags() & 4) != 0 &&
                        (!needCancelSplit(intent) || (intent.getIntExtra("miui.extra.splitmode", 0) & 8) != 0);
                checkSecondStage(intent);
                if (!needSplit) {
                    disposeFakeActivity(intent);
                }
                if (mIsSecondStageActivity) {
                    if (needSplit) {
                        setSubIntent(intent);
                    } else {
                        setExitWhenContentGone(false);
                    }
                }
            } catch (BadParcelableException e) {
                Log.e(TAG, " needSplitActivity parcel fail!");
            } catch (RuntimeException e) {
                Log.e(TAG, " needSplitActivity parcel err!");
            }
        }
        return needSplit;
    }

    @Override
    public boolean notSupportSplit() {
        return false;
    }

    /**
     * Base: re-derives the weights and widens the index pane when splitting is possible; otherwise
     * it drops a pending resume relaunch and restores full width. Others that still need splitting
     * are re-split, or, when too small, reduced to full screen after clearing the entry stack at
     * once if they duplicate the top.
     */
    @Override
    public void onSplitActivityConfigurationChanged(Configuration newConfig) {
        if (DEBUG) {
            Log.i(TAG, "In onConfigurationChanged.");
        }
        if (mIsSplitBaseActivity) {
            if (reachSplitSize()) {
                getContentWeight(true);
                adjustContentIndexView();
                if (DEBUG) {
                    Log.i(TAG, "Try to start subintent from onConfigChanged");
                }
            } else {
                if (mSplitHandler != null && mSplitHandler.hasMessages(MSG_SET_RESUMED)) {
                    mSplitHandler.removeMessages(MSG_SET_RESUMED);
                }
                reduceIndexView();
            }
        } else {
            if (!needSplitActivity()) {
                return;
            }
            if (reachSplitSize()) {
                splitActivity(true);
            } else {
                if (isSameAsTop(mActivity.getIntent()) && mSplitHandler != null) {
                    mSplitHandler.removeMessages(MSG_CLEAR_ENTRY_STACK);
                    mSplitHandler.sendEmptyMessage(MSG_CLEAR_ENTRY_STACK);
                }
                reduceActivity();
            }
        }
    }

    @Override
    public void onSplitActivityDestroy() {
        releaseIfNeed();
    }

    @Override
    public void onSplitActivityNewIntent(Intent newIntent) {
        if (mIsAllContentGone) {
            mIsAllContentGone = false;
        }
        // needSplitActivity has side effects and may run twice here, once in each condition. A
        // paused split activity whose new intent should not split is reduced only when
        // needReduceActivity agrees; an unsplit activity whose intent should split is split.
        if (mIsSplit && !mIsResumed && !needSplitActivity(newIntent)) {
            if (needReduceActivity(newIntent)) {
                reduceActivity();
            }
        } else if (needSplitActivity(newIntent) && !mIsSplit) {
            splitActivity(false);
        }

    }

    @Override
    public void onSplitActivityRestart() {
        mIsRestart = true;
    }

    /**
     * Never in multi-window mode; otherwise the size rule in MiuiSplitUtils decides.
     */
    @Override
    public boolean reachSplitSize() {
        return !mActivity.isInMultiWindowMode() && MiuiSplitUtils.isNeedSplit(mActivity);
    }

    /**
     * Centers the window at full size and resets its offset; a second-stage activity also gets its
     * up button back through setActionBarButton.
     */
    @Override
    public void reduceActivity() {
        mIsSplit = false;
        WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
        attrs.gravity = Gravity.CENTER;

        attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.x = 0;
        mActivity.getWindow().setAttributes(attrs);
        if (mIsSecondStageActivity) {
            setActionBarButton(true);
        }
    }

    @Override
    public void reduceIndexView() {
        // Nothing to do before setSplit has registered an index view.
        if (sContentIndexView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = sContentIndexView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        sContentIndexView.setLayoutParams(lp);
        reduceActionBar();
    }

    public void removeCancelFlag(Intent intent) {
        if (intent != null) {
            intent.setMiuiFlags(intent.getMiuiFlags() & (~8));
        }
    }

    @Override
    public void restartLastContentIfNeeded() {
        scheduleDelayRestartLastContent(false);
    }

    /**
     * Rebinds the instance to a possibly new activity object and token, and clears mIsRecycled so
     * releaseIfNeed can run again. Null arguments are ignored.
     */
    @Override
    public void setActivityInfo(Activity activity, IBinder token) {
        if (activity == null || token == null) {
            return;
        }
        mActivity = activity;
        mToken = token;
        mIsRecycled = false;
    }

    private void reduceActionBar() {
        View action = getActionBarView();
        if (action == null) {
            return;
        }
        ViewGroup.LayoutParams lp = action.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        action.setLayoutParams(lp);
    }

    /**
     * Runs once per binding and is skipped while a controller is showing. Releasing the base wipes
     * every registered instance, the sub-intent and last records, and re-arms the first-start
     * restart. Another activity removes only itself and pops its entry, except in split
     * second-stage mode.
     */
    private void releaseIfNeed() {
        if (mIsRecycled || isControllerShowing()) {
            return;
        }
        mIsRecycled = true;
        if (mIsSplitBaseActivity) {
            sInstanceMap.clear();
            setCurrentSubIntent(null);
            setLastSplittableActivity(null);
            resetFirsetTimeStart();
        } else {
            sInstanceMap.remove(mActivity.hashCode());
            if (!isSplitSecondActivity()) {
                popSplitActivityFromStack();
            }
        }
    }

    private void removeCancelFlagInner(Intent intent) {
        if (intent != null) {
            intent.setMiuiFlags(intent.getMiuiFlags() & ~8);
        }
    }

    private void removeFromEntryStack(IBinder token) throws RemoteException {
        int removeFromEntryCode = 16776610;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(INTERFACE_TOKEN);
        data.writeInt(getBasePid());
        data.writeStrongBinder(token);
        ActivityManager.getService().asBinder().transact(removeFromEntryCode, data, reply, 0);
        reply.readException();
        data.recycle();
        reply.recycle();
    }

    private void resetFirsetTimeStart() {
        sIsFirstTimeStart = true;
    }

    /**
     * arg1 carries fromConfigChange as 1 or 0 to the MSG_RESTART_LAST_CONTENT case.
     */
    private void scheduleDelayRestartLastContent(boolean fromConfigChange) {
        checkSplitHandler();
        Message msg = mSplitHandler.obtainMessage(MSG_RESTART_LAST_CONTENT, (fromConfigChange ? 1 : 0), 0);
        mSplitHandler.sendMessageDelayed(msg, ENSURE_ACTIVITY_RESUME_DELAY);
    }

    /**
     * Only when the intent lacks bit 2. The up view's first visibility is saved; hiding always
     * disables home-as-up, but showing re-enables it only if the view was first VISIBLE (0).
     */
    private void setActionBarButton(boolean isNeed) {
        if (!isBaseActivityNeedExit()) {
            return;
        }
        View action = getActionBarView();
        if (action == null) {
            return;
        }
        View up = action.findViewById(com.android.internal.R.id.up);
        if (up == null) {
            return;
        }
        if (mUpButtonVisibility < 0) {
            mUpButtonVisibility = up.getVisibility();
        }
        if (!isNeed) {
            mActivity.getActionBar().setDisplayHomeAsUpEnabled(false);
        } else if (mUpButtonVisibility == 0) {
            mActivity.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setBaseActivity() {
        mIsSplitBaseActivity = true;
        markBaseActivity(mActivity.getIntent());
    }

    private void setControllerShowingValue(boolean show) {
        sIsControllerShowing = show;
    }

    private void setCurrentSubIntent(Intent subIntent) {
        try {
            setIntentInfo(subIntent, getBasePid(), null, false);
        } catch (RemoteException e) {
            Log.e(TAG, "Record sub-intent info fail!");
        }
    }

    /**
     * Used for two records: isForLast false for the current sub-intent with the base pid, true for
     * the last splittable intent with pid -1 and the intent's extras. The field order must match
     * the service.
     */
    private void setIntentInfo(Intent intent, int pid, Bundle bundle, boolean isForLast)
            throws RemoteException {
        int recordIntentInfo = 16776614;
        int isLast = isForLast ? 1 : 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(INTERFACE_TOKEN);
        data.writeParcelable(intent, 0);
        data.writeInt(pid);
        data.writeBundle(bundle);
        data.writeInt(isLast);
        ActivityManager.getService().asBinder().transact(recordIntentInfo, data, reply, 0);
        reply.readException();
        data.recycle();
        reply.recycle();
    }

    private void setLastSplittableActivity(Intent activity) {
        try {
            setIntentInfo(activity, NOUSEPARAM_PID_VALUE, getIntentBundle(activity), true);
        } catch (RemoteException e) {
            Log.e(TAG, "Record activity info fail!");
        }
    }

    public static void setNotSplit(Intent intent) {
        if (intent != null) {
            intent.addMiuiFlags(8);
        }
    }

    /**
     * Only base and second-stage instances track resume. A resumed base posts the delayed relaunch
     * check; a pause, or a state that cannot split, cancels a pending one. A split second stage
     * that exits with content resets mIsFinishing on resume and refreshes its up button through
     * the handler, if one exists.
     */
    @Override
    public void setResumed(boolean resume) {
        if (!mIsSplitBaseActivity && !mIsSecondStageActivity) {
            return;
        }
        if (DEBUG) {
            Log.i(TAG, "Set resumed to " + resume + " for " + mActivity);
        }
        mIsResumed = resume;
        if (mIsSplitBaseActivity) {
            if (DEBUG) {
                Log.i(TAG, "setResumed, Base window splitted? " + mIsAllSubFinished);
            }
            if (mIsResumed && !mIsAllSubFinished && reachSplitSize()) {
                checkSplitHandler();
                mSplitHandler.sendEmptyMessageDelayed(MSG_SET_RESUMED, ENSURE_CONTENT_SHOWING_DELAY);
            } else if (mSplitHandler != null && mSplitHandler.hasMessages(MSG_SET_RESUMED)) {
                mSplitHandler.removeMessages(MSG_SET_RESUMED);
            }
        }
        if (mIsSecondStageActivity && isSplitMode() && isBaseActivityNeedExit()) {
            if (mIsResumed) {
                mIsFinishing = false;
            }
            if (mSplitHandler != null) {
                mSplitHandler.sendEmptyMessage(MSG_SET_ACTIONBAR);
            }
        }
    }

    /**
     * Base only, and skipped for intents that cancel splitting. The last record is written first,
     * so the service gets the intent as serialized at that point, before the second-stage bit, bit
     * 2 and the extras below are added.
     */
    private void setSecondStageIntent(Intent intent) {
        if (!mIsSplitBaseActivity || needCancelSplit(intent)) {
            return;
        }
        setLastSplittableActivity(intent);
        setToSecondaryStage(intent);
        if (!isBaseActivityNeedExit()) {
            setToExitAlone(intent);
        }
        deliverExtraInfo(intent);
    }

    /**
     * Bit 0x10 clears the recorded sub-intent instead of storing this one.
     */
    private void setSubIntent(Intent intent) {
        if (intent != null && (intent.getIntExtra("miui.extra.splitmode", 0) & 0x10) != 0) {
            setCurrentSubIntent(null);
            return;
        }
        setCurrentSubIntent(intent);
    }

    private Intent setToExitAlone(Intent intent) {
        return intent != null ? intent.putExtra("miui.extra.splitmode", getSplitModeValue(intent)
                | 2) : null;
    }

    private Intent setToExitTogether(Intent intent) {
        return intent != null ? intent.putExtra("miui.extra.splitmode", getSplitModeValue(intent)
                & ~2) : null;
    }

    /**
     * Sets split-mode bit 1 and extra flag 64 on the intent in place.
     */
    private Intent setToSecondaryStage(Intent intent) {
        if (intent != null) {
            intent.putExtra("miui.extra.splitmode", getSplitModeValue(intent) | 1);
            intent.addMiuiFlags(64);
        }
        return intent;
    }

    /**
     * Sets mIsSplit before laying out. A split region Rect in the intent is used as given.
     * Otherwise the window starts just right of the index pane: at 2560 px wide, density 2.0,
     * portrait, the pane is 694 px, so x = 695 and width = 1866; right-to-left puts x at 0.
     * FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
     */
    private void splitActivity(boolean isOnConfigChange) {
        if (!reachSplitSize()) {
            Log.w(TAG, "Not support split, return");
            return;
        }
        mIsSplit = true;
        if (DEBUG) {
            Log.d(TAG, "Begin to split activity, is from config change ? " + isOnConfigChange);
        }
        WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();

        Parcelable sizeInfo = mActivity.getIntent().getParcelableExtra(
                EXTRA_MIUI_SPLIT_REGION);
        Rect sizeRect = null;
        if (sizeInfo instanceof Rect) {
            sizeRect = (Rect) sizeInfo;
        }

        if (sizeRect != null) {
            attrs.gravity = Gravity.START | Gravity.TOP;
            attrs.x = sizeRect.left;
            attrs.y = sizeRect.top;
            attrs.width = Math.abs(sizeRect.right - sizeRect.left);
            attrs.height = Math.abs(sizeRect.bottom - sizeRect.top);
            if (DEBUG) {
                Log.d(TAG, "Rect left " + sizeRect.left + ", right " + sizeRect.right +
                        ", top " + sizeRect.top + ", bottom " + sizeRect.bottom);
            }
        } else {
            if (mContentWindowWeight <= 0 || isOnConfigChange) {
                mContentWindowWeight = getContentWeight(isOnConfigChange);
            }
            attrs.gravity = Gravity.START|Gravity.LEFT;
            int maxWidth = getCurrentWindowWidth();
            int contentIndexViewWidth = covertDp2Px(isLandscape() ? DEFAULT_LANDSCAPE_LEFT_WIDTH : DEFAULT_LEFT_WIDTH);
            attrs.x = isRtlLocale() || isRtlLayout() ? 0 : contentIndexViewWidth + 1;
            attrs.width = maxWidth - contentIndexViewWidth;
            if (DEBUG) {
                Log.d(TAG, "Window x " + attrs.x + " ,window width "  + attrs.width);
            }
        }
        mActivity.getWindow().setAttributes(attrs);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    /**
     * Base only, and only when no sub-intent is recorded, so it cannot replace one already shown.
     */
    @Override
    public void setFirstIntent(Intent intent) {
        if (mIsSplitBaseActivity) {
            if (intent != null && getCurrentSubIntent() == null) {
                setSecondStageIntent(intent);
                setSubIntent(intent);
            }
        }
    }

    /**
     * Entering multi-window mode clears the just-exited flag; leaving sets it for
     * getCurrentWindowWidth. The layout is then re-evaluated as in a configuration change. After
     * leaving while resumed, a restart is scheduled with fromConfigChange true, which lets
     * handleRestartLastContentIfNeeded start the sub-intent even after the first start.
     */
    @Override
    public void setLastReportedMultiWindowMode(boolean isMultiWindow) {
        sIsLastReportedMultiWindowMode = isMultiWindow;
        sIsExitMuitiWindowModeJustRecent = !isMultiWindow;

        if (mIsSplitBaseActivity) {
            if (reachSplitSize()) {
                getContentWeight(true);
                adjustContentIndexView();
                if (DEBUG) {
                    Log.i(TAG, "Try to start subintent from setLastReportedMultiWindowMode()");
                }
            } else {
                if (mSplitHandler != null && mSplitHandler.hasMessages(MSG_SET_RESUMED)) {
                    mSplitHandler.removeMessages(MSG_SET_RESUMED);
                }
                reduceIndexView();
            }
        } else if (needSplitActivity()) {
            if (reachSplitSize()) {
                splitActivity(true);
            } else {
                if (isSameAsTop(mActivity.getIntent()) && mSplitHandler != null) {
                    mSplitHandler.removeMessages(MSG_CLEAR_ENTRY_STACK);
                    mSplitHandler.sendEmptyMessage(MSG_CLEAR_ENTRY_STACK);
                }
                reduceActivity();
            }
        }

        if ((mIsResumed) && !isMultiWindow) {
            // Give another chance for subIntent launching activity when app exit multiwindow mode
            Log.e(TAG, "setLastReportedMultiWindowMode to false and restartLastContentIfNeeded!");
            scheduleDelayRestartLastContent(true);
        }
    }

    @Override
    public void setControllerShowing(boolean isShowing) {
        if (DEBUG) {
            Log.i(TAG, "set controller showing : " + isShowing + ", " + mActivity);
        }
        setControllerShowingValue(isShowing);
    }

    /**
     * true clears bit 2 so the base leaves with its content; false sets it so the base stays. The
     * activity's intent is replaced with the result.
     */
    public void setExitWhenContentGone(boolean isExit) {
        Intent intent = mActivity.getIntent();
        Intent exitIntent = isExit ? setToExitTogether(intent) : setToExitAlone(intent);
        if (exitIntent != null) {
            mActivity.setIntent(exitIntent);
        }
    }

    /**
     * Index weight is left unchanged here, so action-bar and index resizing keep whatever weight
     * was set before.
     */
    @Override
    public void setSplit() {
        setBaseActivity();
        int leftWeight = isLandscape() ? DEFAULT_LANDSCAPE_LEFT_WEIGHT : DEFAULT_LEFT_WEIGHT;
        int rightWeight = isLandscape() ? DEFAULT_LANDSCAPE_RIGHT_WEIGHT : DEFAULT_RIGHT_WEIGHT;
        mContentWindowWeight = rightWeight * 1.0f / (leftWeight + rightWeight);
    }

    @Override
    public void setSplit(float contentWeight) {
        setBaseActivity();
        mContentWindowWeight = contentWeight;
    }

    /**
     * Portrait example: 614 / 1600 = 0.38375 for the index and 0.61625 for the content; the view
     * is resized at once if splitting is possible.
     */
    @Override
    public void setSplit(View indexView) {
        setBaseActivity();
        sContentIndexView = indexView;
        int leftWeight = isLandscape() ? DEFAULT_LANDSCAPE_LEFT_WEIGHT : DEFAULT_LEFT_WEIGHT;
        int rightWeight = isLandscape() ? DEFAULT_LANDSCAPE_RIGHT_WEIGHT : DEFAULT_RIGHT_WEIGHT;
        sContentIndexViewWeight = leftWeight * 1.0f / (leftWeight + rightWeight);
        mContentWindowWeight = 1 - sContentIndexViewWeight;
        adjustContentIndexView();
    }

    @Override
    public void setSplit(View indexView, float indexViewWeight) {
        setBaseActivity();
        sContentIndexView = indexView;
        sContentIndexViewWeight = indexViewWeight;
        mContentWindowWeight = 1 - sContentIndexViewWeight;
        adjustContentIndexView();
    }

    @Override
    public void setSplitActivityOrientation(int requestedOrientation) {
    }

    /**
     * Stored on this activity's intent as [landscape, portrait]; deliverExtraInfo passes it on to
     * launched activities.
     */
    public void setSplitDeviceSize(double landSplitLimit, double portSplitLimit) {
        double[] split = new double[] { landSplitLimit, portSplitLimit };
        if (mActivity.getIntent() != null) {
            mActivity.getIntent().putExtra("extras_miui_split_size", split);
        }
    }

    /**
     * Re-enables sub-intent relaunches. A base marks the intent as second stage and stamps its own
     * pid and density, with -1 for settings targets. A non-base passes the extras on only if it
     * has a content weight or still needs splitting, and the intent does not cancel splitting.
     */
    @Override
    public void setSplittableIfNeeded(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "Intent null when set splittable." + mActivity);
            return;
        }
        if (DEBUG) {
            Log.i(TAG, "Set splittable if needed.");
        }
        mIsAllSubFinished = false;
        if (mIsSplitBaseActivity) {
            if (DEBUG) {
                Log.i(TAG, "Need split for intent " + intent);
            }
            setSecondStageIntent(intent);
            intent.putExtra(sExtraSplitBasePid, android.os.Process.myPid());
            if (reachSplitSize()) {
                mDensity = getDensity();
            }
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals("com.android.settings")) {
                intent.putExtra(sExtraDensity, DEFAULT_DENSITY_VALUE);
            } else {
                intent.putExtra(sExtraDensity, mDensity);
            }
        } else {
            if (mContentWindowWeight <= 0 && !needSplitActivity()) {
                return;
            }
            if (needCancelSplit(intent)) {
                return;
            }
            if (DEBUG) {
                Log.i(TAG, "Set splittable for intent : " + intent);
            }
            deliverExtraInfo(intent);
        }
    }

    /**
     * Unlike setSecondStageIntent, this marks and records the intent without the base or cancel
     * checks.
     */
    @Override
    public void setTargetIntent(Intent intent) {
        setToSecondaryStage(intent);
        setSubIntent(intent);
        deliverExtraInfo(intent);
    }

    /**
     * Bit 8 forces splitting even when needCancelSplit would cancel it.
     */
    public Intent setToForceSplit(Intent intent) {
        return (intent != null) ? intent.putExtra("miui.extra.splitmode", getSplitModeValue(intent)
                | 8) : null;
    }

    public Intent setToSubIntentOne(Intent intent) {
        return (intent != null) ? intent.putExtra("miui.extra.splitmode", getSplitModeValue(intent)
                | 0x10) : null;
    }

    /**
     * Order matters: associated activities are finished first, then records are cleared and this
     * instance released; a base is dismissed last and its sub-activities cleared from the stack.
     */
    @Override
    public void splitActivityFinish() {
        finishAssociatedActivities();
        if (mIsAllContentGone || (mIsSecondStageActivity && !isBaseActivityNeedExit())) {
            if (DEBUG) {
                Log.e(TAG, "Clear LastActivity.");
            }
            clearSplittableInfo();
        }
        releaseIfNeed();
        if (mIsSplitBaseActivity) {
            mActivity.onWindowDismissed(true, false);
            finishAllSubActivities();
        }
    }

    /**
     * The window is split only when large enough, but the entry stack is updated either way.
     */
    @Override
    public void splitActivityIfNeeded() {
        if (reachSplitSize()) {
            splitActivity(false);
        }
        handleSplitActivityStack(mActivity.getIntent());
    }

    /**
     * Rounds to the nearest pixel: 347 dp at density 2.75 gives 954.25 + 0.5 = 954.75, truncated
     * to 954 px. The density is loaded on first use.
     */
    int covertDp2Px(float dp) {
        if (mDensity < 0) {
            mDensity = getDensity();
        }
        float val = dp * mDensity + 0.5f;
        return (int) val;
    }
}
