package com.miui.home.recents;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.utilities.ConnectAnimHelper;
import com.android.systemui.shared.recents.utilities.RemoteAnimationFinishCallbackManager;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.breakableAnim.IconAndTaskBreakableAnimManager;
import com.miui.home.recents.event.GestureAppDownEvent;
import com.miui.home.recents.event.GestureAppDownEventInfo;
import com.miui.home.recents.event.GestureQuickDownEvent;
import com.miui.home.recents.messages.FsGestureEnterRecentsPrepareEvent;
import com.miui.home.recents.messages.FsGestureModeAppTouchUpEvent;
import com.miui.home.recents.messages.GestureModeAppStateEvent;
import com.miui.home.recents.util.BoostRtHelper;
import com.miui.launcher.utils.LauncherUtils;

public class GestureModeApp extends GestureMode implements RecentsAnimationListenerImpl.SwipeAnimationListener {
    public boolean mReLoadTaskFinished = false;
    protected boolean mPendingResetTaskView = false;
    protected boolean mIsAppHandleGesture = false;
    protected boolean mNeedBreakOpenAnim;
    protected boolean mNeedCreateDimLayer;
    protected boolean mIsStartGesture;
    protected boolean mIsTouching;
    protected ComponentName mRunningTaskComponentName;
    protected int mRunningTaskId;
    protected int mRunningTaskUserId;
    protected long mLastTouchTime;
    protected RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;
    private boolean mIsAppWaitTimeOut = false;
    private boolean mIsStartRecentsWaitCallback = false;
    private boolean mIsRecentAnimationCanceled = false;
    private int mUpTypeBeforeRecentsAnimStart;
    private final RectF mPreRect = new RectF();
    private int mBlockNum = 0;
    private boolean mIsExceedBlockNum = false;

    /**
     * Runs on the background handler after 1500 ms and clears the wait flag without touching the
     * block counter.
     */
    private Runnable mStartRecentsWaitCallbackTimeOut = new Runnable() {
        @Override
        public void run() {
            mIsStartRecentsWaitCallback = false;
            Log.d("MiuiPadHome_GestureModeApp", "mStartRecentsWaitCallback, time out.");
        }
    };

    private Runnable mCancelRecentsAnimationRunnable = () -> ActivityManagerWrapper.getInstance().cancelRecentsAnimation(true);

    /**
     * Returns true when the touch is swallowed as a mistake touch. With the gesture line shown
     * this returns false through isMistakeTouch, so the true branch below is only reached if that
     * setting changes between the two reads.
     */
    protected boolean handleMistakeTouch() {
        boolean pointerCountGreaterThanOne = isMistakeTouch();
        if (!pointerCountGreaterThanOne) {
            return false;
        }
        if (DeviceConfig.isShowGestureLine()) {
            return true;
        }
        long currentTime = SystemClock.uptimeMillis();
        long deltaTime = currentTime - mLastTouchTime;
        // The view is hit tested at x = half the real device height and y = the tracker's current
        // x, a swapped pair used for the landscape case isMistakeTouch requires.
        if (mAntiMistakeTouchView != null && mAntiMistakeTouchView.containsLocation(DeviceConfig.getDeviceRealHeight() / 2.0f, mTracker.getCurrentX())) {
            // Inside the view, a second touch within 2000 ms of the last accepted one passes
            // through as a real gesture; an older or first touch slides the view up, is swallowed,
            // and restarts the 2000 ms window.
            if (deltaTime > 2000L) {
                if (mAntiMistakeTouchView != null) {
                    mAntiMistakeTouchView.slideUp();
                }
                mLastTouchTime = SystemClock.uptimeMillis();
                return true;
            } else {
                return false;
            }
        } else if (mAntiMistakeTouchView == null) {
            return false;
        } else {
            // Outside the view, the touch is always swallowed and the window time is not updated.
            mAntiMistakeTouchView.slideUp();
            return true;
        }
    }

    /**
     * A mistake touch needs all of: no gesture line, a single pointer, the global toast setting
     * not 0 (missing counts as 1), landscape, and no nav bar. A null recents impl counts as no nav
     * bar.
     */
    protected boolean isMistakeTouch() {
        if (DeviceConfig.isShowGestureLine()) {
            return false;
        }
        if (mTracker.getPointerCount() > 1) {
            return false;
        }
        if (Settings.Global.getInt(mContext.getContentResolver(), "show_mistake_touch_toast", 1) == 0) {
            return false;
        }
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        boolean showNavBar = recentsImpl != null && recentsImpl.isShowNavBar();
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !DeviceConfig.isShowGestureLine() && !showNavBar;
    }

    /**
     * Order matters: values are reset and the open animation broken before the running task is
     * read, and the task read sets mIsAppHandleGesture, which decides whether the down event is
     * sent and the launcher view initialised.
     */
    protected void startGestureAppMode(boolean isStartLauncherView) {
        Log.d("MiuiPadHome_GestureModeApp", "startGestureAppMode");
        AsyncTaskExecutorHelper.getEventBus().post(new GestureModeAppStateEvent(true, this instanceof GestureModeHalfApp));
        initAppModeValues();

        breakOpenAnimIfNeeded();
        getRunningTaskInfo();
        if (!mIsAppHandleGesture) {
            boolean restoreReloadTask = isGestureHalf();
            StateManager.Companion.getInstance().sendEvent(new GestureAppDownEvent(
                    new GestureAppDownEventInfo(isGestureHalf(), isStartLauncherView, null, restoreReloadTask)));
            initLauncherViewState();
        }
        boolean isOpeningFolder = mLauncher != null && mLauncher.getAppTransitionManager() != null && mLauncher.getAppTransitionManager().isOpenAnimRunning();
        BlurUtils.fastBlurWhenUseCompleteRecentsBlur(mLauncher, 1.0F, isOpeningFolder);
        removeAllTopWindowMessages();
    }

    /**
     * Resets per gesture state; -1 marks that no up type was recorded before the recents animation
     * started.
     */
    private void initAppModeValues() {
        setIsShowRecents(false);
        mReLoadTaskFinished = false;
        mPendingResetTaskView = false;
        mQueryTaskSupportSmallWindowState = QueryTaskSupportSmallWindowState.IDLE;
        mNeedCreateDimLayer = true;
        mNeedBreakOpenAnim = false;
        mUpTypeBeforeRecentsAnimStart = -1;
        RecentsModel.getInstance(mContext).setIgnoreTaskSnapshotChanged(true);
        cancelSyncTransactionApplier();
        removeGoToNormalStartRunnable();
    }

    public void setRunningTaskInfo(ActivityManager.RunningTaskInfo runningTaskInfo) {
        mRunningTaskInfo = runningTaskInfo;
    }

    /**
     * Matches by substring of the colon separated list, so any class name that is a substring of
     * the list, including an empty one, yields true. A null component keeps the dock.
     */
    public static boolean calcWithoutDock(ComponentName runningTaskTopActivityComponentName) {
        if (runningTaskTopActivityComponentName == null) {
            Log.d("MiuiPadHome_GestureModeApp", "WithoutDock, launcher need dock, because runningTaskTopActivityComponentName is null");
            return false;
        }
        String runningTaskTopActivityName = runningTaskTopActivityComponentName.getClassName();
        boolean withoutDock = ":com.android.settings.Settings$UsbDetailsActivity:com.android.settings.connecteddevice.usb.UsbModeChooserActivity:com.xiaomi.voiceassistant.powerkey.PowerKeyGuideActivity:com.miui.circulate.world.CirculateWorldActivity:com.xiaomi.miplay.client.permission.PermissionActivity:com.xiaomi.voiceassistant.PermissionActivity:com.android.systemui.settings.brightness.BrightnessDialog:com.miui.cloudservice.wxapi.WXEntryActivity:com.xiaomi.voiceassistant.mainui.BackActivity:com.miui.miinput.keyboard.keyboardbluetooth.BluetoothEnablePairingConnectedActivity:com.android.settings.bluetooth.BluetoothPairingDialog:com.miui.freeform.guide.MiuiDesktopModeGuideActivity:com.android.quicksearchbox.SearchActivity:com.android.thememanager.settings.ThemeAndWallpaperSettingDialogActivity:com.android.thememanager.settings.SettingsMineWallpaperTabDialogActivity:com.milink.ui.activity.DisplayDialogActivity".contains(runningTaskTopActivityName);
        Log.d("MiuiPadHome_GestureModeApp", "WithoutDock, runningTaskTopActivityComponentName=" + runningTaskTopActivityName + ", withoutDock=" + withoutDock);
        return withoutDock;
    }

    /**
     * mRunningTaskInfo is read without a null check, so it must be set before a gesture starts.
     */
    private void getRunningTaskInfo() {
        mRunningTaskId = ActivityManagerWrapper.getInstance().getTaskId(mRunningTaskInfo);
        if (mLauncher != null && mLauncher.getRecentsView() != null) {
            mLauncher.getRecentsView().setCurrentTaskId(mRunningTaskId);
            if (mLauncher.getRecentsView().getTaskStackView() != null) {
                // Index comes from the recents model and is only set when a task stack view
                // exists; otherwise the tracker keeps its previous index.
                mTracker.setRunningTaskIndex(RecentsModel.getInstance(mContext).indexOfTask(mRunningTaskId));
            }
        }
        mRunningTaskUserId = ActivityManagerWrapper.getInstance().getRunningTaskInfoUserId(mRunningTaskInfo);
        mRunningTaskComponentName = mRunningTaskInfo.baseActivity;
        // The colon and ampersand layout of these lists is interpreted by
        // isContainsRunningTaskActivity; keep the separators as they are when editing entries.
        String picker = "com.miui.personalassistant.picker.business.home.pages.PickerHomeActivity:" + "com.miui.personalassistant.picker.business.home.pages.PickerSearchActivity:" + "com.miui.personalassistant.picker.business.list.activity.PickerAppListActivity:" + "com.miui.personalassistant.picker.business.list.activity.PickerMaMlListActivity:" + "com.miui.personalassistant.picker.business.detail.PickerDetailActivity:" + "com.miui.personalassistant.maml.EditMamlWidgetActivity:" + "com.xiaomi.voiceassistant.mainui.home.FloatActivity:" + "com.android.thememanager.settings.ThemeAndWallpaperHomeEditDialogActivity:" + "com.android.thememanager.settings.SettingsMineWallpaperTabHomeEditDialogActivity:" + "com.android.thememanager.settings.AiWallpaperListHomeEditDialogActivity";
        String gallery = ":com.android.thememanager.settings.ThemeAndWallpaperHomeEditDialogActivity" + "&com.miui.gallery.picker.PickGalleryActivity:" + "com.miui.gallery.gallerywidget.ui.CustomDispatchActivity" + "&com.miui.gallery.picker.PickFeaturedAlbumActivity:" + "com.miui.gallery.gallerywidget.ui.CustomDispatchActivity" + "&com.miui.gallery.picker.PickGalleryActivity";
        mIsAppHandleGesture = com.miui.home.recents.util.Utilities.isContainsRunningTaskActivity(mRunningTaskInfo, picker, gallery);
    }

    public boolean needBreakOpenAnim() {
        return mLauncher != null && mLauncher.getAppTransitionManager() != null && IconAndTaskBreakableAnimManager.getInstance().isAnimChainOn() && !RemoteAnimationFinishCallbackManager.getInstance().isNoNeedHandleMerge() && !TouchInteractionService.isUseGesturePriorityThread();
    }

    private void breakOpenAnimIfNeeded() {
        mNeedBreakOpenAnim = needBreakOpenAnim();
        Log.e("MiuiPadHome_GestureModeApp", "mNeedBreakOpenAnim=" + mNeedBreakOpenAnim);
        if (mNeedBreakOpenAnim) {
            if (mLauncher.getAppTransitionManager() instanceof QuickstepAppTransitionManagerImpl) {
                ((QuickstepAppTransitionManagerImpl) mLauncher.getAppTransitionManager()).breakOpenAnim();
            }
        }
    }

    /**
     * Setting the wait flag restarts a 1500 ms timeout that clears it on the background handler,
     * so a callback that never arrives stops blocking after about 1.5 s. Starting a wait also
     * clears the block counter and override flag.
     */
    protected void setStartRecentsWaitCallback(boolean isStartRecentsWaitCallback) {
        mIsStartRecentsWaitCallback = isStartRecentsWaitCallback;
        Log.d("MiuiPadHome_GestureModeApp", "mIsStartRecentsWaitCallback " + mIsStartRecentsWaitCallback);
        if (mIsStartRecentsWaitCallback) {
            mBlockNum = 0;
            mIsExceedBlockNum = false;
            // Removing first keeps a single pending timeout; a second start within 1.5 s pushes
            // the deadline out instead of letting the earlier timeout clear the new wait.
            TouchInteractionService.BACKGROUND_EXECUTOR.getHandler().removeCallbacks(mStartRecentsWaitCallbackTimeOut);
            TouchInteractionService.BACKGROUND_EXECUTOR.getHandler().postDelayed(mStartRecentsWaitCallbackTimeOut, 1500);
        } else {
            TouchInteractionService.BACKGROUND_EXECUTOR.getHandler().removeCallbacks(mStartRecentsWaitCallbackTimeOut);
        }
    }

    public boolean isStartRecentsWaitCallback() {
        return mIsStartRecentsWaitCallback;
    }

    /**
     * Whether an earlier recents animation start is still pending. On every third check that
     * finds the remote animation started, only the wait for the callback is taken into account.
     */
    public boolean isStartRecentsNotFinish() {
        boolean isQuickSwitchMode = isQuickSwitchMode();
        boolean isStartRecentsWaitCallback = isStartRecentsWaitCallback();
        boolean isStartRecentsNotFinish = isRecentsRemoteAnimStarted();
        boolean isRecentOpenAnimRunning = SoscSplitScreenController.getInstance().isNormalMode();
        // When split screen reports normal mode and the state manager has no home, a started
        // remote animation is not treated as pending.
        if (isRecentOpenAnimRunning && StateManager.Companion.getInstance().notHasHome()) {
            isStartRecentsNotFinish = false;
        }
        // The last logged value is notHasHome(), not the split screen flag held in
        // isRecentOpenAnimRunning.
        Log.d("MiuiPadHome_GestureModeApp", "isStartRecentsNotFinish isQuickSwitchMode=" + isQuickSwitchMode + " isStartRecentsWaitCallback=" + isStartRecentsWaitCallback + " isRecentsRemoteAnimStarted=" + isRecentsRemoteAnimStarted() + " isRecentOpenAnimRunning=" + StateManager.Companion.getInstance().notHasHome());

        // Quick switch mode never waits, but this check runs after the log and before the counter,
        // so quick switch calls never advance mBlockNum.
        if (isQuickSwitchMode) {
            return false;
        }

        if (isStartRecentsNotFinish) {
            Log.d("MiuiPadHome_GestureModeApp", "isStartRecentsNotFinish mBlockNum=" + mBlockNum);
            mBlockNum++;
            // Reaching exactly 3 resets the count to 0, so the override fires on the 3rd, 6th,
            // 9th... started check, and it is cleared again at once by the next block, lasting for
            // one call.
            if (mBlockNum == 3) {
                Log.d("MiuiPadHome_GestureModeApp", "isStartRecentsNotFinish reset");
                mBlockNum = 0;
                mIsExceedBlockNum = true;
            }
        }
        if (mIsExceedBlockNum) {
            mIsExceedBlockNum = false;
            return isStartRecentsWaitCallback;
        }
        return isStartRecentsWaitCallback || isStartRecentsNotFinish;
    }

    /**
     * Finalizes any previous listener before replacing it, so callbacks from an earlier animation
     * are not delivered to this gesture. Clearing the pending action up runnable keeps a stale up
     * from the last gesture from firing on the new animation.
     */
    public RecentsAnimationListenerImpl startRecentsAnimation() {
        Log.i("MiuiPadHome_GestureModeApp", "recentflow  startRecentsAnimation");
        if (mRecentsAnimationListenerImpl != null) {
            mRecentsAnimationListenerImpl.setFinalize();
        }
        mRecentsAnimationListenerImpl = new RecentsAnimationListenerImpl();
        mNeedCreateDimLayer = true;
        mIsAppWaitTimeOut = false;
        mIsRecentAnimationCanceled = false;
        ConnectAnimHelper.getInstance().setRecentsAnimationListener(mRecentsAnimationListenerImpl);
        mRecentsAnimationListenerImpl.addListener(this);
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().removeCallbacks(mPerformActionUpIfUpBeforeRecentsAnimStartRunable);
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(mStartRecentsAnimationRunnable);
        return mRecentsAnimationListenerImpl;
    }

    /**
     * Same as startRecentsAnimation but keyed to the current remote sync id and with task position
     * and stack bounds prepared before the start runs; the timeout and canceled flags are left
     * untouched here.
     */
    public RecentsAnimationListenerImpl startRecentsAnimationForFastLaunch() {
        if (mRecentsAnimationListenerImpl != null) {
            mRecentsAnimationListenerImpl.setFinalize();
        }
        mRecentsAnimationListenerImpl = new RecentsAnimationListenerImpl(StateManager.Companion.getInstance().getCurRemoteSyncId());
        Log.i("MiuiPadHome_GestureModeApp", "recentflow startRecentsAnimationForFastLaunch mRecentsAnimationListenerImpl=" + mRecentsAnimationListenerImpl);
        mNeedCreateDimLayer = true;
        ConnectAnimHelper.getInstance().setRecentsAnimationListener(mRecentsAnimationListenerImpl);
        mRecentsAnimationListenerImpl.addListener(this);
        mTracker.calculateTaskPosition();
        mClipAnimationHelper.updateHomeStack(getFullScreenSizeHomeStackBoundByOrientation());
        Rect sourceStackBounds = StateManager.Companion.getInstance().getSourceStackBounds();
        mClipAnimationHelper.updateSourceStackBounds(sourceStackBounds);
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().removeCallbacks(mPerformActionUpIfUpBeforeRecentsAnimStartRunable);
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(mStartRecentsAnimationRunnable);
        return mRecentsAnimationListenerImpl;
    }

    /**
     * Does nothing once the remote animation has started. If the start is still queued it is just
     * removed; if it already ran, a cancel is queued on the same background executor so it runs
     * after the start.
     */
    private void cancelRecentsAnimation() {
        if (!isRecentsRemoteAnimStarted()) {
            if (LauncherUtils.hasCallbacks(TouchInteractionService.BACKGROUND_EXECUTOR.getHandler(), mStartRecentsAnimationRunnable)) {
                TouchInteractionService.BACKGROUND_EXECUTOR.getHandler().removeCallbacks(mStartRecentsAnimationRunnable);
            } else {
                TouchInteractionService.BACKGROUND_EXECUTOR.execute(mCancelRecentsAnimationRunnable);
            }
        }
    }

    /**
     * Hides the recents container on the main thread so it does not show before the app animation
     * drives it.
     */
    protected void initLauncherViewState() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null && mLauncher.getRecentsContainer() != null) {
                mLauncher.getRecentsContainer().setAlpha(0);
            }
            if (isAppPair()) {
                initLauncherViewCancelAnim();
            }
        });
    }

    protected void initLauncherViewCancelAnim() {
        if (mLauncher != null) {
            mLauncher.getStateManager().cancelAnimation();
        }
    }

    /**
     * Quick switch treats the task list as already loaded and shows the running task in recents so
     * it can be swiped between.
     */
    protected void startGestureQuickSwitchMode() {
        Log.d("MiuiPadHome_GestureModeApp", "startGestureQuickSwitchMode");
        setIsShowRecents(true);
        mReLoadTaskFinished = true;
        mPendingResetTaskView = false;
        mNeedBreakOpenAnim = false;
        StateManager.Companion.getInstance().sendEvent(new GestureQuickDownEvent());
        removeGoToNormalStartRunnable();
        AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsPrepareEvent());
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            // mLauncher is dereferenced without a null check here, unlike initLauncherViewState.
            if (mLauncher.getRecentsView() != null) {
                mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
                if (mLauncher.getRecentsView().getTaskStackView() != null) {
                    mLauncher.getRecentsView().getTaskStackView().setAllThumbnailViewHardware(false);
                    mLauncher.getRecentsView().getTaskStackView().requestLayout();
                }
            }
        });
        BlurUtils.fastBlurWhenUseCompleteRecentsBlur(mLauncher, 1.0F, false);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch clears the previous gesture's rectangle.
                mPreRect.setEmpty();
                break;
            // A secondary pointer going up ends the gesture the same way as up or cancel.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ups for a gesture that never started, or while a new task is launching, return
                // before the touch up event, boost and state event are sent.
                if (!mIsStartGesture) {
                    Log.i("MiuiPadHome_GestureModeApp", "MotionEvent.ACTION_UP gesture not started, just return");
                    return;
                }
                if (mIsLaunchingNewTask) {
                    Log.i("MiuiPadHome_GestureModeApp", "MotionEvent.ACTION_UP is launching new task, gesture mode app is blocked");
                    return;
                }

                AsyncTaskExecutorHelper.getEventBus().post(new FsGestureModeAppTouchUpEvent());
                Runnable sendEvent = new Runnable() {
                    @Override
                    public void run() {
                        BoostRtHelper.getInstance().boostGesture(mLauncher);
                    }
                };
                // The boost is posted 30 ms later on the main thread, after the up handling below.
                TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(sendEvent, 30);
                mIsTouching = false;

                if (isQuickSwitchMode()) {
                    actionUpQuickSwitchMode();
                } else {
                    actionUpAppMode(event);
                }

                AsyncTaskExecutorHelper.getEventBus().post(new GestureModeAppStateEvent(
                        false, this instanceof GestureModeHalfApp, isPerformAppToRecentsOnce));
                notifyFourFingerGestureStateChanged(false);
                // Read by the state event above before being cleared for the next gesture.
                isPerformAppToRecentsOnce = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mIsLaunchingNewTask) {
                    Log.i("MiuiPadHome_GestureModeApp", "MotionEvent.ACTION_MOVE is launching new task, gesture mode app is blocked");
                    return;
                }
                if (GestureModeHelper.isDisableHomeRecents()) {
                    Log.d("MiuiPadHome_GestureModeApp", "Disable Home and Recents");
                    return;
                }
                if (!isQuickSwitchMode()) {
                    actionMoveAppDrag(mTracker.isInHoldState());
                } else {
                    actionMoveQuickSwitchTaskHold();
                }
                break;
        }
    }

    /**
     * Up types 4 to 10 come from the tracker; 6 and 8 go right, 7 and 9 go left, 10 returns to the
     * current task only in the safe area and otherwise opens recents. Other values do nothing.
     */
    protected void actionUpQuickSwitchMode() {
        Log.e("MiuiPadHome_GestureModeApp", "actionUpQuickSwitchMode: upType=" + mTracker.getUpType());
        setIsReadyToQuickSwitchMode(false);

        switch (mTracker.getUpType()) {
            case 4: {
                performAppToApp(getCurrentPositionTaskIndex());
                break;
            }
            case 5: {
                performAppToHome();
                break;
            }
            case 6:
            case 8:
                performAppToApp(getRightTaskIndex());
                break;
            case 7:
            case 9: {
                performAppToApp(getLeftTaskIndex());
                break;
            }
            case 10: {
                if (mTracker.isSafeArea()) {
                    performAppToApp(getCurrentPositionTaskIndex());
                } else {
                    performAppToRecents();
                }
                break;
            }
        }
    }

    private enum QueryTaskSupportSmallWindowState {
        IDLE,
        RUNNING,
        FINISH
    }

    private boolean mIsLaunchingNewTask = false;
    protected boolean isPerformAppToRecentsOnce = false;
    private QueryTaskSupportSmallWindowState mQueryTaskSupportSmallWindowState = QueryTaskSupportSmallWindowState.IDLE;

    protected AntiMistakeTouchView mAntiMistakeTouchView;
}
