package com.miui.home.launcher;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.FinishToAppAndWaitTaskStackChange;
import com.android.systemui.shared.recents.system.TaskSnapshotCompatVS;
import com.mi.appfinder.launcher.FinderController;
import com.miui.home.ItemIcon;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.messages.LauncherLifecycleMessage;
import com.miui.home.common.multithread.BackgroundThread;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.MemoryUtils;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.common.ForegroundTaskQueue;
import com.miui.home.launcher.common.GcTask;
import com.miui.home.launcher.common.UnlockAnimationStateMachine;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.maml.MaMlWidgetView;
import com.miui.home.launcher.operationicon.MarketCustomizeIconVisibleMonitor;
import com.miui.home.launcher.progress.ProgressManager;
import com.miui.home.launcher.search.SearchEdgeLayout;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryReplaceHelper;
import com.miui.home.launcher.util.ViewRootImplHook;
import com.miui.home.launcher.widget.device.MIUIWidgetDeviceAdapter;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.ActivityObserverLauncherImpl;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.home.recents.NavStubView;
import com.miui.home.recents.util.SafeTimeIntervalDetection;
import com.miui.home.state.api.EditStateChangeReason;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.utils.BoostRtHelper;
import com.miui.launcher.utils.MamlUtils;
import java.util.ArrayList;
import java.util.Arrays;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener,
        Callbacks, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener, DragListener,
        EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener,
        SoscingListener, ILauncher, FolderOpenCloseCallback {

    private ShortcutInfo mAnchorInfoForScroll;

    private int mCurrentDisplayRotation;

    private DragController mDragController;

    private DragLayer mDragLayer;

    ForegroundTaskQueue mForegroundTaskQueue;

    private MinusOneScreenView mMinusOneScreenView;

    UnlockAnimationStateMachine mUnlockAnimationStateMachine;

    ViewRootImplHook mViewRootImplHook;

    public boolean mWaitingForMarketDetail;

    public ArrayList<Gadget> mGadgets = new ArrayList<>();
    public ArrayList<MaMlWidgetView> mMaMlViews = new ArrayList<>();

    private boolean mIsNewIntentNow = false;


    private boolean mIsPause = false;


    private boolean mSecurityStartSucceed = true;




    private View mPositionSnap = null;

    private Workspace mWorkspace;
    private HotSeats mHotSeats;

    private boolean mWorkspaceLoading = true;


    private SearchEdgeLayout mSearchEdgeLayout;
    private SearchBarContainer mSearchBarContainer;

    private MIUIWidgetDeviceAdapter mMIUIWidgetDeviceAdapter;

    public ServiceDeliveryReplaceHelper serviceDeliveryReplaceHelper;


    private ShortcutMenuLayer mShortcutMenuLayer;

    protected boolean mCreatedSuccessfully = false;

    private boolean mDuringMinusOneStartActivityForResult = false;

    private Handler mHandler = new Handler();

    private NotificationHelper mNotificationCallback = null;

    @SuppressWarnings("FieldCanBeLocal")
    private boolean mIsVisible;

    private LauncherLifecycleLog mLifecycleLog = new LauncherLifecycleLog(this);

    private ArrayList<OnResumeCallback> mOnResumeCallbacks = new ArrayList<>();

    private long mLastPausedTime = -1;

    private boolean mDisableChangeSplitRatioOnce = false;

    private ArrayList<Runnable> mOnPauseCallbacks = new ArrayList<>();
    private ArrayList<Runnable> mOnStopCallbacks = new ArrayList<>();

    private boolean mHasLaunchedAppFromFolder;

    private long mLastPauseTimeForNewInstall = -1;

    private LauncherCallbacks mLauncherCallbacks;
    private SlideUpDownTipsController slideUpDownTipsController;

    private final Runnable mAlphaRecoveryRunnable = this::checkAlphaRecovery;
    private float mOverLayoutProgress = -1f;
    private boolean mSecurityHideStarted = false;

    
    /**
     * Runs only after onCreate finished (mCreatedSuccessfully); every field used here is assumed
     * non-null except those checked explicitly.
     */
    private void onResumeAfterCheckCreatedFlag() {
        mIsPause = false;
        mWaitingForMarketDetail = false;

        // Window left invisible while the overlay is closed: schedule an alpha check.
        if (getWindow().getAttributes().alpha == 0.0f
                && Float.compare(mOverLayoutProgress, 0.0f) == 0) {
            mHandler.removeCallbacks(mAlphaRecoveryRunnable);
            // Re-posting after removeCallbacks keeps only one pending alpha check, so repeated
            // resumes within 3000 ms push the check back instead of queuing several.
            mHandler.postDelayed(mAlphaRecoveryRunnable, 3000L);
        }

        if (getNewHomeView() != null) {
            getNewHomeView().onResume();
        }

        mWorkspace.onResume();
        mHotSeats.onResume();

        mDragLayer.clearAllResizeFrames();

        // The states passed to the gadget and MaML notifiers use one numbering: 1 start, 2 stop, 3
        // pause, 4 resume, 6 destroy, 18 pause off-screen views only.
        notifyGadgetStateChanged(4);
        notifyMaMlStateChanged(4);
        // Lifts the global MaML thread pause set in onPauseAfterCheckCreatedFlag; it must follow
        // the per-view resumes so the views are ready when the threads run again.
        MamlUtils.setGlobalThreadPause(false);

        scrollToDefault();

        mIsNewIntentNow = false;
        mHasLaunchedAppFromFolder = false;

        mForegroundTaskQueue.handleRemainingTasksOnResume(this);

        if (isMinusScreenShowing()) {
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("miui.intent.action.MINUS_SCREEN_ONRESUME"));
        }
        // With the personal assistant turned off and the minus-one screen still showing, the
        // minus-one view is moved to screen 1.
        if (!Utilities.isPersonalAssistantOn(Application.getInstance())) {
            if (isMinusScreenShowing()) {
                mMinusOneScreenView.setCurrentScreen(1);
            }
        }
        clearLastAddInfo();

        if (this.mLauncherCallbacks != null) {
            this.mLauncherCallbacks.onResume();
        }
        mSearchEdgeLayout.finish();
        mSecurityHideStarted = false;

        clearLastLaunchApp();

        // Cleared on the next loop turn, not here, so code still running in this resume pass sees
        // the flag as it was set before the resume.
        mHandler.post(() -> mDuringMinusOneStartActivityForResult = false);

        // New-install checks wait until the workspace has finished loading, so they do not run
        // against items that are not bound yet.
        if (!mWorkspaceLoading) {
            checkNewInstalledAppsBeStarted();
        }

        AsyncTaskExecutorHelper.getEventBus().post(new LauncherLifecycleMessage(2));

        if (mViewRootImplHook != null) {
            // Hooked on the next loop turn, after this resume pass has finished, rather than
            // inside it.
            mHandler.post(() -> mViewRootImplHook.hookViewRootImpl(BaseLauncher.this));
        }

        mUnlockAnimationStateMachine.onResume();
        
        // One-shot callbacks: each one runs on the first resume after it is added and is then
        // dropped. A callback that adds another callback during this loop throws
        // ConcurrentModificationException.
        for (OnResumeCallback callback : mOnResumeCallbacks) {
            callback.onLauncherResume();
        }
        mOnResumeCallbacks.clear();

        MemoryUtils.removeTrimMemoryInSubThreadCallbacks();
        SafeTimeIntervalDetection.resetCurrentTime();

        changeMIUIWidgetEditMode(false);

        WallpaperUtils.updateScreenMode();
        if (mMIUIWidgetDeviceAdapter != null) {
            mMIUIWidgetDeviceAdapter.onResume();
        }
        MarketCustomizeIconVisibleMonitor.Companion.getInstance().onLauncherResume(this);

        if (serviceDeliveryReplaceHelper != null) {
            // Cancels the delayed callbacks that onPauseAfterCheckCreatedFlag posts 5000 ms after
            // a pause, so they do not fire once the launcher is back in front.
            serviceDeliveryReplaceHelper.removeCallbacks(mHandler);
        }
        mWorkspace.resetDockAndSearchPivotX();
        if (mShortcutMenuLayer != null && isThreeLayerBlurAndSetMiBlurSupported()) {
            // Posted to the view so the blur include and exclude lists are applied after the layer
            // has been attached and laid out.
            mShortcutMenuLayer.post(() -> {
                BlurUtilities.setMiBlurWinIncList(mShortcutMenuLayer, new ArrayList<String>(Arrays
                        .asList("Wallpaper BBQ wrapper", "DividerBackground")));
                BlurUtilities.setMiBlurWinExcList(mShortcutMenuLayer, new ArrayList<String>(Arrays
                        .asList("Wallpaper BBQ wrapper-lock")));
            });
        }
    }

    /**
     * All three must hold: Android V or later, three-layer blur, and support for setting the
     * MiBlur window lists.
     */
    private boolean isThreeLayerBlurAndSetMiBlurSupported() {
        return AndroidVersionUtils.ATLEAST_V && BlurUtilities.isThreeLayerBlurSupported() && BlurUtilities.isSupportSetMiBlurList();
    }

    public void addOnResumeCallback(OnResumeCallback callback) {
        mOnResumeCallbacks.add(callback);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Logging and wallpaper pause run even when creation failed; the rest needs views that
        // exist only after a successful create.
        onPauseBeforeCheckCreatedFlag();

        if (!mCreatedSuccessfully) {
            return;
        }

        onPauseAfterCheckCreatedFlag();
    }
    
    private void onPauseBeforeCheckCreatedFlag() {
        WallpaperUtils.onPause();
        mLifecycleLog.onPause();
        FinishToAppAndWaitTaskStackChange.onLauncherActivityPause();
    }
    
    private void onPauseAfterCheckCreatedFlag() {
        mUnlockAnimationStateMachine.onPause();

        // Drops the alpha check from onResume; without this it could fire while the launcher is
        // paused.
        mHandler.removeCallbacks(mAlphaRecoveryRunnable);
        if (getNewHomeView() != null) {
            getNewHomeView().onPause();
        }
        mIsPause = true;

        // A security hide started while resumed counts as succeeded once the launcher pauses.
        if (mSecurityHideStarted) {
            mSecurityStartSucceed = true;
        }

        mDragController.cancelDrag();

        notifyGadgetStateChanged(3);
        notifyMaMlStateChanged(3);
        MamlUtils.setGlobalThreadPause(true);
        // uptimeMillis stops while the device sleeps, so mLastPausedTime is only comparable with
        // other uptime values. mLastPauseTimeForNewInstall uses wall-clock time.
        mLastPausedTime = SystemClock.uptimeMillis();

        if (this.mLauncherCallbacks != null) {
            this.mLauncherCallbacks.onPause();
        }
        mLastPauseTimeForNewInstall = System.currentTimeMillis();
        Utilities.cancelImprovedToast();
        AsyncTaskExecutorHelper.getEventBus().post(new LauncherLifecycleMessage(3));

        mWorkspace.onPause();
        
        // Same one-shot rule as the resume callbacks: each runs once on the next pause and the
        // list is then cleared.
        for (Runnable runnable :  mOnPauseCallbacks) {
            runnable.run();
        }
        mOnPauseCallbacks.clear();

        // Trims memory in a worker thread 60 s after the pause; onResume removes that callback if
        // the launcher comes back first.
        MemoryUtils.trimMemoryInSubThreadDelayed(60000L);
        if (serviceDeliveryReplaceHelper != null) {
            serviceDeliveryReplaceHelper.sendCallbacks(mHandler, 5000);
        }
    }

    
    public void notifyMaMlStateChanged(int state) {

        // Walks from the end of the list, so a view that removes itself from mMaMlViews during its
        // callback does not make the loop skip the next view.
        for (int i = mMaMlViews.size() - 1; i >= 0; i--) {
            MaMlWidgetView maMlView = mMaMlViews.get(i);
            MaMlWidgetInfo mamlInfo = (MaMlWidgetInfo) maMlView.getTag();
            switch (state) {
                // On resume, only views on a screen currently being shown are resumed; views off
                // screen stay paused.
                case 4:
                    if (isNeedUpdateWidgetState(mamlInfo)) {
                        maMlView.onResume();
                    }
                    break;
                case 3:
                    maMlView.onPause();
                    break;
                case 6:
                    maMlView.onDestroy();
                    break;
                case 18:
                    // Pause views that are not on the current screen
                    if (mamlInfo.screenId != mWorkspace.getCurrentScreenId()) {
                        maMlView.onPause();
                    }
                    break;

            }
        }
    }

    /**
     * True when the item's screen index is among the screens currently shown, which can be more
     * than one.
     */
    public boolean isNeedUpdateWidgetState(ItemInfo info) {
        return mWorkspace.mCurrentIndexMediator.getCurrentAllScreenIndex()
                .contains(mWorkspace.getScreenIndexById(info.screenId));
    }

    public void scrollToDefault() {
        // Focus on the snap view is taken briefly and then released: focusable in touch mode only
        // while requestFocus runs.
        mPositionSnap.setFocusableInTouchMode(true);
        mPositionSnap.requestFocus();
        mPositionSnap.setFocusableInTouchMode(false);
    }

    public void disableChangeSplitRatioOnce() {
        mDisableChangeSplitRatioOnce = true;
    }

    public void enableChangeSplitRatio() {
        mDisableChangeSplitRatioOnce = false;
    }

    /**
     * The flag skips exactly one call: it is reset before returning, so the next call sets the
     * half split again when the launcher is in NORMAL or ALL_APPS.
     */
    public void fixSplitState() {
        if (mDisableChangeSplitRatioOnce) {
            Log.d("LauncherSoscController", "change split ratio disabled: mDisableChangeSplitRatioOnce = " + mDisableChangeSplitRatioOnce);
            mDisableChangeSplitRatioOnce = false;
            return;
        }
        if (isInState(LauncherState.NORMAL) || isInState(LauncherState.ALL_APPS)) {
            LauncherSoscController.getInstance().setHalfSplitWhenToHome();
        }
    }

    public void showPullDownTips(SlideUpDownTipsController.ICallBack callBack) {
        if (slideUpDownTipsController != null) {
            slideUpDownTipsController.showSearchTips(callBack);
        }
    }

    public void dismissPullToSearchTips() {
        if (slideUpDownTipsController != null) {
            slideUpDownTipsController.dismiss(true);
        }
    }

    public void showSlideToContentTips(SlideUpDownTipsController.ICallBack callBack) {
        if (slideUpDownTipsController != null) {
            slideUpDownTipsController.showContentTips(callBack);
        }
    }

    public void dismissSlideToContentTips() {
        if (slideUpDownTipsController != null) {
            slideUpDownTipsController.dismiss(false);
        }
    }

    private void notifyGadgetStateChanged(int state) {

        // Iterates in reverse for the same removal reason as notifyMaMlStateChanged; 8 and 19 both
        // map to onEditNormal.
        for (int i = mGadgets.size() - 1; i >= 0; i--) {
            Gadget gadget = mGadgets.get(i);
            GadgetInfo gadgetInfo = (GadgetInfo) gadget.getTag();
            switch (state) {
                case 19:
                case 8:
                    gadget.onEditNormal();
                    break;
                case 7:
                    gadget.onEditDisable();
                    break;
                case 5:
                    gadget.onCreate();
                    break;
                case 4:
                    if (isNeedUpdateWidgetState(gadgetInfo)) {
                        gadget.onResume();
                    }
                    break;
                case 3:
                    gadget.onPause();
                    break;
                case 1:
                    gadget.onStart();
                    break;
                case 2:
                    gadget.onStop();
                    break;
                case 6:
                    gadget.onDestroy();
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        onStopBeforeCheckCreatedFlag();

        if (!mCreatedSuccessfully) {
            return;
        }

        onStopAfterCheckCreatedFlag();
    }

    private void onStopBeforeCheckCreatedFlag() {
        mLifecycleLog.onStop();

        // These run even when creation failed, because the status bar, uninstall dialog and
        // divider state do not depend on the launcher views.
        showStatusBarAfterLandscapeRecentsIfNeed();

        uninstallDialogBlackoutEffectWithoutAnim();
        cancelUninstallDialog();
        SoscSplitScreenController.getInstance().updateDividerFixedState(false);
    }

    private void onStopAfterCheckCreatedFlag() {
        updateTopActivityIfNeeded();

        mUnlockAnimationStateMachine.onStop();
        ProgressManager.getManager(this).onLauncherPaused();
        mWorkspace.onStop();

        for (Runnable runnable :  mOnStopCallbacks) {
            runnable.run();
        }
        mOnStopCallbacks.clear();
        mDragLayer.updateWallpaperOffset();

        notifyGadgetStateChanged(2);
        // Pairs with the register call in onStartAfterCheckCreatedFlag, so the listener is
        // attached only between start and stop.
        mNotificationCallback.unRegisterNotificationChangeListener();

        if (this.mLauncherCallbacks != null) {
            this.mLauncherCallbacks.onStop();
        }
        mIsVisible = false;

        mAnchorInfoForScroll = null;

        mSearchEdgeLayout.finish();
        mSearchBarContainer.hideMenu();

        AsyncTaskExecutorHelper.getEventBus().post(new LauncherLifecycleMessage(4));

        if (getRecentsContainer() != null) {
            getRecentsContainer().onStop();
        }

        if (mMIUIWidgetDeviceAdapter != null) {
            mMIUIWidgetDeviceAdapter.onStop();
        }

        TaskSnapshotCompatVS.stopCache();

        Application.updateClickAppWaitForCallbackValue(false);

        GcTask.getInstance().onStop();

        updateLayoutPreviewState();
    }

    private void updateLayoutPreviewState() {
        // Outside the layout preview, the unlock animation is always re-enabled. Inside it, the
        // launcher leaves edit mode and the animation is enabled only when the screen is not
        // locked.
        if (!isInLayoutPreview()) {
            mUnlockAnimationStateMachine.setCanShowUnlockAnim(true);
            return;
        }
        boolean isLockState = mUnlockAnimationStateMachine.isLockScreen();
        String eventName = isLockState ? "event_lock" : "event_exit_edit_mode_directly";
        getUserPresentAnimation().resetAnimation();
        setEditingState(7,
                new EditStateChangeReason(eventName));
        mUnlockAnimationStateMachine.setCanShowUnlockAnim(!isLockState);
    }

    public void updateTopActivityIfNeeded() {
        if (ActivityObserverLauncherImpl.getInstance().clearTopActivityIfItIsLauncher()) {
            BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
            if (recentsImpl != null) {
                recentsImpl.adaptToTopActivity(true);
            }
        }
    }

    public void addOnPauseCallback(Runnable runnable) {
        mOnPauseCallbacks.add(runnable);
    }

    public void addOnStopCallback(Runnable runnable) {
        mOnStopCallbacks.add(runnable);
    }

    @Override
    protected void onRestart() {
        // On devices flagged with IS_RESTART_BOOST_DEVICE, the main and render threads are boosted
        // for 3000 ms before the restart work begins.
        if (ifNeedOnRestartBoostOnSpecialDevice()) {
            Log.i("Launcher", "needRestartBoostOnSpecialDevice");
            Trace.beginSection("onRestartBoost");
            BoostRtHelper.getInstance().boostMainThreadAndRenderThread(3000L, null);
            Trace.endSection();
        }
        super.onRestart();
    }

    public boolean ifNeedOnRestartBoostOnSpecialDevice() {
        return DeviceConfigs.IS_RESTART_BOOST_DEVICE;
    }

    @Override
    protected void onStart() {
        super.onStart();

        onStartBeforeCheckCreatedFlag();

        if (!mCreatedSuccessfully) {
            return;
        }

        onStartAfterCheckCreatedFlag();
    }

    private void onStartBeforeCheckCreatedFlag() {
        GcTask.getInstance().onStart();
        mLifecycleLog.onStart();
    }

    private void onStartAfterCheckCreatedFlag() {
        // OverlayANRGuard: restore the window alpha if it is still 0 while the overlay is closed.
        if (getWindow().getAttributes().alpha == 0.0f
                && Float.compare(mOverLayoutProgress, 0.0f) == 0) {
            Log.w("Launcher", "OverlayANRGuard: alpha=0 on restart but overlay closed, recovering");
            setLauncherWindowAlpha(1.0f);
        }
        ProgressManager.getManager(this).onLauncherResume();
        notifyGadgetStateChanged(1);
        mNotificationCallback.registerNotificationChangeListener();
        mIsVisible = true;

        if (this.mLauncherCallbacks != null) {
            this.mLauncherCallbacks.onStart();
        }

        mSearchEdgeLayout.finish();
        AsyncTaskExecutorHelper.getEventBus().post(new LauncherLifecycleMessage(1));

        if (getSearchBar() != null) {
            getSearchBar().tryUpdate();
        }
        if (mMIUIWidgetDeviceAdapter != null) {
            mMIUIWidgetDeviceAdapter.onStart();
        }
        TaskSnapshotCompatVS.startCache();

        onStartAsync();

        Log.d("Launcher", "Launcher.DeviceConfig onStart bounds = " + getWinBounds());
    }

    private void onStartAsync() {
        // The Finder validity check and start call run on a background thread so they stay off the
        // main thread during start.
        BackgroundThread.post(() -> {
            if (FinderController.getInstance().isDeviceValid()) {
                FinderController.getInstance().onLauncherAsyncStart(isUseMiuiMinusScreen());
            }
        });
    }

    /**
     * Google minus screen, or the assistant turned off, gives false. An empty assistant setting
     * counts as the default MIUI one and gives true. Otherwise only "personal_assistant_app_vault"
     * gives true.
     */
    private boolean isUseMiuiMinusScreen() {
        if (DeviceConfig.isUseGoogleMinusScreen()) {
            return false;
        }
        if (!Utilities.isPersonalAssistantOn(Application.getInstance())) {
            return false;
        }
        String assistant = Utilities.getCurrentPersonalAssistant();
        if (TextUtils.isEmpty(assistant)) {
            return true;
        }
        return TextUtils.equals("personal_assistant_app_vault", assistant);
    }

    public int getCurrentDisplayRotation() {
        return mCurrentDisplayRotation;
    }

    private NavStubView getNavStubView() {
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().
                getRecentsImpl();
        if (recentsImpl != null) {
            return recentsImpl.getNavStubView();
        }
        return null;
    }
}
