package com.miui.home.launcher;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Trace;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.miui.home.ItemIcon;
import com.miui.home.app.R$drawable;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.messages.SoscChangeMessage;
import com.miui.home.common.multithread.BackgroundThread;
import com.miui.home.common.multithread.Executors;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.ElderlyManUtils;
import com.miui.home.common.utils.NetWorkUtils;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolder;
import com.miui.home.isolate.AnimatorDurationScaleHelper;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.ConflictsManager;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.gadget.DualClockUtils;
import com.miui.home.launcher.pageindicators.LauncherIndicator;
import com.miui.home.launcher.wallpaper.WallpaperManagerCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.library.utils.FileAccessable$Factory;
import com.miui.home.library.utils.ReflectionUtils;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.IModel;
import com.miui.home.recents.RecentsWindowController;
import com.miui.home.recents.anim.ShortcutMenuLayerElement;
import com.miui.home.recents.anim.ShortcutMenuLayerParams;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.OpenFolderEvent;
import com.miui.home.recents.event.ShortcutMenuLayerStateChangeEvent;
import com.miui.home.state.api.CancelShortcutMenuReason;
import com.miui.home.state.api.EditStateChangeReason;
import com.miui.home.state.api.IStateCenter;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.sosc.interfaces.SoscingView;
import com.miui.launcher.sosc.module.SoscEvent;
import com.miui.launcher.utils.LooperExecutor;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import miui.os.Build;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener, ILauncher, Callbacks, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener, DragListener, EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener, SoscingListener, FolderOpenCloseCallback {

    private static boolean sConfigurationChanged;
    private static boolean sIsDefaultThemeApplied;
    public static boolean IS_NEED_ALPHA = false;

    private boolean mIsVisible;
    private Workspace mWorkspace;
    private DragLayer mDragLayer;
    private DropTargetBar mDropTargetBar;
    private boolean mExecuteFinishLoading = false;

    private boolean mSoscStateChangeOnLoading = false;
    private boolean mSoscChanging = false;
    private static final boolean sIsClipTransitionDevice;

    protected ILauncherModel mModel;

    public IFolder mFolderManager;
    private RecentsWindowController mRecentsWiondowController;
    private ShortcutMenuLayer mShortcutMenuLayer;
    private LauncherStateManager mStateManager;

    private ConflictsManager mTipConflictsManager = new ConflictsManager();

    private AtomicBoolean mUseDualClock = new AtomicBoolean(false);

    private boolean mCloseFolderByGesture = false;

    private NotificationHelper mNotificationCallback = null;


    private SoscEvent mLastEvent = new SoscEvent();
    private ErrorBar mErrorBar;


    private LaunchAnimationTimeoutRunnable mLaunchTimeoutRunnable = new LaunchAnimationTimeoutRunnable(this);
    private boolean mInLaunchAnim = false;


    private void initLauncher() {
        // All of this runs off the main thread. mNotificationCallback is dereferenced without a
        // null check, so it must be assigned before this task runs.
        BackgroundThread.post(() -> {
            if (NetWorkUtils.isConnected(BaseLauncher.this)) {
                NetWorkUtils.setIsConnectedToTheInternet(true);
            }
            mUseDualClock.set(DualClockUtils.shouldUseDualClock());
            ActivityManagerWrapper.enableHomeSetting(!ElderlyManUtils.isElderlyManEnable(BaseLauncher.this));
            registerContentObservers();
            this.mNotificationCallback.registerListener();
            sIsDefaultThemeApplied = applyingDefaultTheme();
            DeviceConfig.checkIsInSnapShotMode();
            DeviceConfigs.requestIsAppStoreEnabled();
            // The file-access cache is cleared after a locale, MCC or MNC change, or when the
            // static configuration-changed flag is set.
            if (checkForLocaleChange() || sConfigurationChanged) {
                FileAccessable$Factory.clearCache();
            }
            WallpaperUtils.resetLockWallpaperProviderIfNeeded(this);
            // Stores "true" in the system setting named after this package plus
            // ".enable_share_progress_status".
            Settings.System.putString(getContentResolver(), getPackageName() + ".enable_share_progress_status", String.valueOf(true));
            setCompatibilityVersionIfNeed();
        });
    }

    private void setCompatibilityVersionIfNeed() {

        try {
            // Only on Android P and later, and only when the minus screen is shown. In that case
            // Canvas is given the assistant package's targetSdkVersion whenever it differs from
            // this app's.
            if (AndroidVersionUtils.ATLEAST_P && !DeviceConfig.needHideMinusScreen()) {
                // 786432 = MATCH_DIRECT_BOOT_AWARE | MATCH_DIRECT_BOOT_UNAWARE
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(Build.IS_INTERNATIONAL_BUILD ? "com.mi.android.globalpersonalassistant" : "com.miui.personalassistant", 786432);
                if (applicationInfo != null && getApplicationInfo() != null && applicationInfo.targetSdkVersion != getApplicationInfo().targetSdkVersion) {
                    ReflectionUtils.tryCallStaticMethod(Canvas.class, "setCompatibilityVersion", Void.class, applicationInfo.targetSdkVersion);
                }
            }
        } catch (Exception e) {
            // Any failure, such as the package not being installed or the reflective call failing,
            // is only logged at debug level.
            Log.d("Launcher", "setCompatibilityVersionIfNeed", e);
        }

    }

    /**
     * A higher number means a higher priority: the error bar is 4, the uninstall dialog 3 and the
     * drop target bar 2. mErrorBar and mDropTargetBar must already be set.
     */
    private void initConflictItems() {
        this.mTipConflictsManager.addCandidate(mErrorBar.getConflictsListener());
        this.mTipConflictsManager.addCandidate(this.mDropTargetBar.getDropTargetBarConflictsListener());
        this.mTipConflictsManager.addCandidate(this.mDropTargetBar.getUninstallDialogConflictsListener());
        mErrorBar.getConflictsListener().setPriority(4);
        this.mDropTargetBar.getUninstallDialogConflictsListener().setPriority(3);
        this.mDropTargetBar.getDropTargetBarConflictsListener().setPriority(2);
    }


    @Override
    public final boolean isFolderIdValid(long folderId) {
        return this.mFolderManager.isFolderIdValid(folderId);
    }


    public static final boolean isClipTransitionDevice() {
        return sIsClipTransitionDevice;
    }

    private void setErrorBarBackground() {
        Drawable drawable = Utilities.loadThemeCompatibleDrawable(getApplicationContext(), R$drawable.error_background);
        if(drawable != null){
            mErrorBar.setBackground(drawable);
        }
    }

    LauncherMode reloadDeviceConfig(boolean isScreenSizeChanged) {
        // The provider is rebuilt only when both config objects report a change. The && means
        // DeviceConfig is not initialised when DeviceConfigs returns false. mGridConfig is
        // refreshed either way.
        if (DeviceConfigs.INSTANCE.get(this).init(this, isScreenSizeChanged) && DeviceConfig.INSTANCE.get(this).Init(this, 1, isScreenSizeChanged)) {
            updateLauncherProvider();
        }
        mGridConfig = DeviceConfigs.INSTANCE.get(this).getGridConfig(this);
        return LauncherModeController.getCurrentMode();
    }


    void updateLauncherProvider() {
        // The loader is stopped before the provider's onCreate runs again, so no load is in
        // progress while the provider is reinitialised.
        this.mModel.stopLoader();
        if (IModel.Companion.getInstance().getLauncherProvider() != null) {
            IModel.Companion.getInstance().getLauncherProvider().onCreate();
        }
    }


    /**
     * Compares the current locale, MCC and MNC with the values last written by writeConfiguration;
     * on any difference it stores the new values and returns true, so only the first call after a
     * change reports it.
     */
    private boolean checkForLocaleChange() {
        LocaleConfiguration previousConfig = new LocaleConfiguration();
        readConfiguration(this, previousConfig);

        Configuration configuration = getResources().getConfiguration();
        String previousLocale = previousConfig.locale;
        String locale = configuration.locale.toString();

        int previousMcc = previousConfig.mcc;
        int mcc = configuration.mcc;

        int previousMnc = previousConfig.mnc;
        int mnc = configuration.mnc;

        // The flag is true when locale, MCC and MNC all match the stored values, so despite its
        // name it means "unchanged" and leads to returning false.
        boolean localeChanged = locale.equals(previousLocale) && mcc == previousMcc && mnc == previousMnc;
        if (localeChanged) {
            return false;
        }

        previousConfig.locale = locale;
        previousConfig.mcc = mcc;
        previousConfig.mnc = mnc;

        writeConfiguration(this, previousConfig);

        return true;
    }


    @Override
    public void onSoscChange(SoscEvent event) {
        // Events that arrive after destruction are dropped, because the relayout touches views and
        // executors.
        if (this.isDestroyed()) {
            return;
        }
        reLoadLayoutOnSoscChange(event, isWorkspaceLoading());
    }

    private void reLoadLayoutOnSoscChange(SoscEvent event, boolean isLoading) {
        // Reset on every call so that only a state change seen during the current loading pass is
        // remembered.
        this.mSoscStateChangeOnLoading = false;
        LooperExecutor looperExecutor = Executors.MAIN_EXECUTOR;

        // The indicator is refreshed for every event, even when the relayout below is skipped.
        looperExecutor.execute(()
                -> Optional.ofNullable(getLauncherIndicator()).ifPresent(LauncherIndicator::refreshIndicator));

        // While the workspace is still loading, the relayout is skipped. The flag only records
        // that the state moved away from the last applied event, so the change can be applied once
        // loading finishes.
        if (isLoading && !this.mExecuteFinishLoading) {
            if (this.mLastEvent.state != event.state) {
                this.mSoscStateChangeOnLoading = true;
            }
            return;
        }
        if (LauncherSoscController.getInstance().isSoscChangeByFoldingOnHalfSplit()) {
            Log.d("LauncherSoscController", "reLoad Layout return byFoldingOnHalfSplit");
            return;
        }
        // Set before any path that can reach reloadWithSoscEvent, which clears it again;
        // cancelSoscingAnim also clears it.
        this.mSoscChanging = true;
        looperExecutor.execute(()-> {
            if (mDropTargetBar.isUninstallDialogShowing()) {
                mDropTargetBar.onCancelUninstall();
            }
            setupLauncherStateWhenRelayoutOnSoscChange();
        });
        if (isGoogleMinusScreenShowing()) {
            closeGooogleAssistantOverlay(true);
        }
        // Three outcomes: animate the shortcut menu and reload when the hide animation completes;
        // defer the reload while a launch animation runs; otherwise reload now.
        if (showAnimToUser(event)) {
            if(LauncherSoscController.SOSC_LOG_ENABLE) {
                Log.d("LauncherSoscController", "start sosc process with anim");
            }
            hideShortcutMenuAnimForSosc(event);
        } else if (needDelayLayout() && !needReloadSoscDirectly(event)) {
            if(LauncherSoscController.SOSC_LOG_ENABLE) {
                Log.d("LauncherSoscController", "Shell anim & layout, delay the layout process");
            }
            // Only the runnable is stored here. onLaunchActivityProcessEnd posts it, and
            // cancelSoscingAnim or cancelDelayRunnable drop it.
            this.mDelayLayoutRunnable = new DelayLayoutRunnable(this, event);
        } else {
            if(LauncherSoscController.SOSC_LOG_ENABLE) {
                Log.d("LauncherSoscController", "start sosc process directly");
            }
            reloadWithSoscEvent(event);
        }
    }

    private void hideShortcutMenuAnimForSosc(SoscEvent event) {
        StateManager stateManager = StateManager.Companion.getInstance();
        ShortcutMenuLayerParams shortcutMenuLayerParams = ShortcutMenuLayerParams.Companion.getSoscStateParams(false, true, "sosc hide",
                (animation, z) -> {
                    reloadWithSoscEvent(event);
                    if(animation != null && !z) {
                        showShortcutMenuAnimForSosc();
                    }
        });
        stateManager.sendEvent(new ShortcutMenuLayerStateChangeEvent(shortcutMenuLayerParams));
    }

    private void showShortcutMenuAnimForSosc() {
        StateManager stateManager = StateManager.Companion.getInstance();
        ShortcutMenuLayerParams shortcutMenuLayerParams = ShortcutMenuLayerParams.Companion.getSoscStateParams(true, true, "sosc show",
                (animation, z) -> {
            if(LauncherSoscController.SOSC_LOG_ENABLE ) {
                Log.w("LauncherSoscController","Complete show animation");
            }
        });
        stateManager.sendEvent(new ShortcutMenuLayerStateChangeEvent(shortcutMenuLayerParams));
    }

    private void setupLauncherStateWhenRelayoutOnSoscChange() {
        if (LauncherSoscController.getInstance().getSoscEvent().isHalfSoscSplit()
                && isInState(LauncherState.OVERVIEW)
                && this.mRecentsWiondowController.isRecentsViewInWindow()) {
            this.mStateManager.resetStateRecentInWindowWhenEnterHalfSplit();
        }
        // Editing is left through setEditingState(7) with reason "event_sosc" before the relayout.
        if (isInEditing()) {
            setEditingState(7, new EditStateChangeReason("event_sosc"));
        }
        if (isInState(LauncherState.ASSISTANT_OVERLAY_STATE) || isInState(LauncherState.FEED_OVERLAY_STATE) || isInState(LauncherState.FEED_STATE)) {
            // Assistant and feed overlays go back to NORMAL with the animate flag true; search
            // overlays below pass false.
            this.mStateManager.goToState(LauncherState.NORMAL, true);
        }
        if (isInState(LauncherState.SEARCH_OVERLAY_STATE) || isInState(LauncherState.INTERNATIONAL_SEARCH_OVERLAY_STATE)) {
            this.mStateManager.goToState(LauncherState.NORMAL, false);
        }
    }

    /**
     * In overview the animated path is used only on devices that support three-layer blur. This
     * matches isShowShortcutMenuLayerInSoscState.
     */
    private boolean showAnimToUser(SoscEvent event) {
        return (!isInState(LauncherState.OVERVIEW) || BlurUtilities.isThreeLayerBlurSupported()) && checkCommonAnimConditions(event);
    }

    /**
     * Lets overview skip the delayed-layout path when showAnimToUser turned the animation down
     * only because blur is unsupported.
     */
    private boolean needReloadSoscDirectly(SoscEvent event) {
        return isInState(LauncherState.OVERVIEW) && checkCommonAnimConditions(event);
    }

    private boolean checkCommonAnimConditions(SoscEvent event) {
        return event.anim && this.mIsVisible && !isOrientationChangeOnHalfSplit(event) && !LauncherSoscController.getInstance().isSoscChangeByFoldingOnHalfSplit();
    }

    private boolean isOrientationChangeOnHalfSplit(SoscEvent event) {
        // The result is true unless both of these hold: the state differs or the old root height
        // differs from the new root width, and bit 1 of diff() is set. The logged value is this
        // result.
        boolean orientationChanged = !((this.mLastEvent.state != event.state
                || this.mLastEvent.rootBounds.height() != event.rootBounds.width()) && (this.mLastEvent.diff(event) & 1) != 0);
        Log.d("LauncherSoscController", " isOrientationChangeOnHalfSplit " + orientationChanged);
        return orientationChanged;
    }

    private boolean needDelayLayout() {
        return this.mInLaunchAnim;
    }

    public void onLaunchActivityProcessStart() {
        if (LauncherSoscController.SOSC_LOG_ENABLE) {
            Log.d("LauncherSoscController", "Shell transition animation start, waiting to run: " + this.mDelayLayoutRunnable);
        }
        this.mInLaunchAnim = true;
        // Schedules mLaunchTimeoutRunnable in case the end callback never arrives.
        // onLaunchActivityProcessEnd removes it.
        Executors.UI_HELPER_EXECUTOR.executeDelay(this.mLaunchTimeoutRunnable, 2000L);
    }

    public void onLaunchActivityProcessEnd() {
        if (LauncherSoscController.SOSC_LOG_ENABLE) {
            Log.d("LauncherSoscController", "Shell transition animation end, run: " + this.mDelayLayoutRunnable);
        }
        this.mInLaunchAnim = false;
        if (this.mDelayLayoutRunnable != null) {
            // The deferred relayout is posted to the UI helper executor, not run inline. The field
            // is not cleared here.
            Executors.UI_HELPER_EXECUTOR.execute(this.mDelayLayoutRunnable);
        }
        Executors.UI_HELPER_EXECUTOR.getHandler().removeCallbacks(this.mLaunchTimeoutRunnable);
    }

    private void reloadWithSoscEvent(SoscEvent event) {
        if (LauncherSoscController.SOSC_LOG_ENABLE) {
            Log.w("LauncherSoscController", "begin reloadWithSoscEvent");
        }

        Executors.MAIN_EXECUTOR.execute(() -> {
            DeviceConfig.INSTANCE.get(BaseLauncher.this).loadScreenSizeSosc(this, getResources());
            AsyncTaskExecutorHelper.getEventBus().post(new SoscChangeMessage());
            if(event.isHalfSoscSplitByState()){
                this.mFolderManager.hideFolderPickerSheet(this.mDragLayer);
            }
        });

        // Dispatch must run before mLastEvent is overwritten, because views receive the previous
        // event as oldEvent; setting it first would hand them two equal events.
        dispatchSoscEvent(this.mShortcutMenuLayer, this.mLastEvent, event);
        if (this.mLastEvent != null) {
            this.mLastEvent.setTo(event);
            // A state of -1 after copying the new event turns the edit animations off.
            if (this.mLastEvent.state == -1) {
                setUpEditAnimations(false);
            }
        }
        // mLastEvent is created at field initialisation and never reassigned here, so this second
        // setTo copies the same event again.
        this.mLastEvent.setTo(event);

        if (LauncherSoscController.SOSC_LOG_ENABLE) {
            Log.w("LauncherSoscController", "end reloadWithSoscEvent");
        }
        // Clears the flag set in reLoadLayoutOnSoscChange. The main-thread work posted above may
        // still be pending when isInSoscing() starts returning false.
        mSoscChanging = false;
    }

    private DelayLayoutRunnable mDelayLayoutRunnable;

    private void clearDelayRunnable() {
        this.mDelayLayoutRunnable = null;
    }

    public void cancelDelayRunnable() {
        Log.d("LauncherSoscController", "cancelDelayRunnable " + this.mDelayLayoutRunnable);
        if (this.mDelayLayoutRunnable != null) {
            this.mDelayLayoutRunnable.cancel();
        }
        this.mDelayLayoutRunnable = null;
    }

    /**
     * Walks the view tree depth-first. A view that implements SoscingView gets the event queued on
     * the main thread, and its children are visited only when it does not intercept. A cancelled
     * event stops the walk at this view.
     */
    private void dispatchSoscEvent(View view, SoscEvent oldEvent, SoscEvent newEvent) {
        if (newEvent.cancel) {
            if (LauncherSoscController.SOSC_LOG_ENABLE) {
                Log.w("LauncherSoscController", "CANCEL in sosc dispatching process at " + view.getClass().getSimpleName());
            }
        } else if (view instanceof SoscingView) {
            SoscingView soscingView = (SoscingView) view;
            dealWidthSoscEvent(soscingView, oldEvent, newEvent);
            if (!soscingView.onInterceptSoscEvent(oldEvent, newEvent)) {
                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        dispatchSoscEvent(((ViewGroup) view).getChildAt(i), oldEvent, newEvent);
                    }
                }
            } else if (LauncherSoscController.SOSC_LOG_ENABLE) {
                Log.w("LauncherSoscController", view + " stop sosc event dispatch, return");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dispatchSoscEvent(((ViewGroup) view).getChildAt(i), oldEvent, newEvent);
            }
        }
    }

    private void dealWidthSoscEvent(SoscingView view, SoscEvent oldEvent, SoscEvent newEvent) {
        Executors.MAIN_EXECUTOR.execute(new DealSoscEventRunnable(view, oldEvent, newEvent));
    }

    @Override
    public boolean isInSoscing() {
        return this.mSoscChanging;
    }

    @Override
    public void cancelSoscingAnim(boolean z) {
        this.mSoscChanging = false;
        ShortcutMenuLayerElement.Companion.getInstance().clearUserAnimListener();
        // Restores the shortcut-menu layer with no animation listener. Its visibility follows the
        // same overview and blur rule as the animated path.
        ShortcutMenuLayerParams shortcutMenuLayerParams = ShortcutMenuLayerParams.Companion.getSoscStateParams(isShowShortcutMenuLayerInSoscState(), false, "cancelSoscingAnim", null);
        StateManager.Companion.getInstance().sendEvent(new ShortcutMenuLayerStateChangeEvent(shortcutMenuLayerParams));
        if (this.mDelayLayoutRunnable != null) {
            Executors.UI_HELPER_EXECUTOR.getHandler().removeCallbacks(this.mDelayLayoutRunnable);
            clearDelayRunnable();
        }
        // When z is set and the controller's current event differs from the last applied one, the
        // skipped reload is run now so the layout does not stay stale.
        if (z) {
            int diff = LauncherSoscController.getInstance().getSoscEvent().diff(this.mLastEvent);
            if (diff != 0) {
                reloadWithSoscEvent(LauncherSoscController.getInstance().getSoscEvent());
            }
        }
    }

    private boolean isShowShortcutMenuLayerInSoscState() {
        return !isInState(LauncherState.OVERVIEW) || BlurUtilities.isThreeLayerBlurSupported();
    }


    public void resetSoscEvent() {
        this.mLastEvent.reset();
    }

    public void showPressBlackReplaceBlur(boolean isBowingDown, boolean isShortcutMenuShow) {
        if (this.mWorkspace != null) {
            this.mWorkspace.showPressBlackReplaceBlur(isBowingDown, isShortcutMenuShow);
        }
    }

    private void setSearchBarDisableTouch(boolean isDisableTouch) {
        SearchBar searchBar = getSearchBar();
        if (searchBar != null) {
            searchBar.setDisableTouch(isDisableTouch);
        }
    }

    @Override
    public void startOpenFolder() {
        setSearchBarDisableTouch(true);
    }

    @Override
    public boolean beforeFolderOpen() {
        // Opens an async trace section under cookie 10086. The matching end call must use the same
        // name and cookie.
        Trace.beginAsyncSection("Fluency_Test:ignore_range", 10086);
        if(mDragLayer != null){
            mDragLayer.clearAllResizeFrames();
        }
        cancelAppToHomeAnim();
        stopUnlockAnimation();
        onFolderOpenOrClose(true);
        ViewUtils.cancelTouchEvent(this.mWorkspace);
        // Returns false without opening while the menu layer height is changing. Touches on the
        // search bar stay disabled in that case.
        if (isShortcutMenuLayerHeightChanging()) {
            return false;
        }
        // A tap while the shortcut menu is shown only closes the menu. The search bar is
        // re-enabled because the folder will not open.
        if (isInShortcutMenuState()) {
            cancelShortcutMenu(7, new CancelShortcutMenuReason("click_outside_of_menu"));
            setSearchBarDisableTouch(false);
            return false;
        }
        StateManager.Companion.getInstance().sendEvent(new OpenFolderEvent());
        WallpaperManagerCompat.getInstance(Application.getInstance()).sendWallPaperCommand("action_open_folder", this.mWorkspace.getWindowToken());
        cancelFolderAnimations();
        this.mWorkspace.getCurrentCellLayout().getOnLongClickAgent().cancelCustomziedLongPress();
        this.mWorkspace.forceHasOverlappingRendering(false);
        this.mWorkspace.invalidate();
        BaseProgressShortcutIcon.setEnableLoadingAnim(true);
        return true;
    }

    @Override
    public void afterFolderOpenBeforeAnim(IFolderInfo folderInfo) {
        // Both flags are reset on each open so values from a previous folder do not carry over.
        IS_NEED_ALPHA = false;
        this.mCloseFolderByGesture = false;
        announceFolderOpenOrClose(folderInfo, true);
        if (AnimatorDurationScaleHelper.isCloseAnimator()) {
            this.onScreenContentHide();
        }
        if (!BlurUtilities.isThreeLayerBlurSupported()) {
            this.fadeInOrOutScreenContentWhenFolderAnimate(true);
        }
        this.startFolderClingBlur(true, true);
        // Launch counts are updated only outside edit mode.
        if (!IStateCenter.Companion.getInstance().isInEditing()) {
            folderInfo.getItemInfo().onLaunch();
            this.mModel.updateItemFlagAndLaunchCount(this, folderInfo.getItemInfo());
        }
        notifyBackGestureStatus();
    }

}
