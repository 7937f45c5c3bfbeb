package com.miui.home.launcher;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.miui.home.ItemIcon;
import com.miui.home.LauncherDecoupleHelper;
import com.miui.home.common.CustomActivityRequest;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.messages.CheckTransferMessage;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.common.utils.MemoryUtils;
import com.miui.home.common.utils.OneTrackInterfaceUtils;
import com.miui.home.customview.FitSystemWindowView;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.IDragLayer;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolderCling;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.common.userUnlock.UserUnlockController;
import com.miui.home.launcher.compat.EditModeViewVisibilityAnimConfig$State;
import com.miui.home.launcher.multiselect.MultiSelectMonitor;
import com.miui.home.launcher.pageindicators.LauncherIndicator;
import com.miui.home.launcher.search.SearchEdgeLayout;
import com.miui.home.launcher.shortcuts.ShortcutMenuBlurView;
import com.miui.home.launcher.wallpaper.DesktopWallpaperManager;
import com.miui.home.launcher.wallpaper.WallpaperManagerCompat;
import com.miui.home.launcher.widget.DragContainerLayout;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.library.utils.CPUBooster;
import com.miui.home.model.api.Callbacks;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.CloseFolderEvent;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener,
        Callbacks, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener, DragListener, EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener,
        SoscingListener, ILauncher, FolderOpenCloseCallback {
    public static boolean IS_NEED_ALPHA;
    private Workspace mWorkspace;
    private AllAppsContainerView mAppsView;
    private DragController mDragController;

    private DragContainerLayout mDragViewContainer;
    private DragLayer mDragLayer;

    private ShortcutMenuBlurView mShortcutMenuBlurView;

    private FitSystemWindowView mScreenContent;
    private SearchEdgeLayout mSearchEdgeLayout;
    private LauncherAppWidgetHost mAppWidgetHost;
    private DesktopWallpaperManager mDesktopWallpaperManager;
    private IFolderCling mFolderCling;
    private SearchBarContainer mSearchBarContainer;

    private EditingEntryThumbnailView mEditingEntryView;
    private UserUnlockController mUserUnlockController;
    private boolean mWorkspaceLoading = true;

    protected List<CustomActivityRequest> customActivityRequests;
    protected boolean mCreatedSuccessfully = false;
    private boolean editPanelShowStatus = false;
    private boolean mIconAnimatingAbort = false;

    private boolean mWaitingForResult;
    private ApplicationsMessage mApplicationsMessage;
    private LauncherLifecycleLog mLifecycleLog = new LauncherLifecycleLog(this);
    private FallbackHomeCompat mFullbackHome = new FallbackHomeCompat(this);

    private boolean mIsIconCopyAnimating;
    private PerformLaunchAction mPerformLaunchAction = new PerformLaunchAction();

    @Override
    public boolean beforeFolderClose(boolean animate) {
        // A non-animated close that needs no work returns false, so none of the close steps below
        // run.
        if (!animate && noNeedCloseFolder()) {
            return false;
        }
        // The drag view is hidden before it is cleared, so it does not stay visible with no owner.
        if (mDragController.getDragObjectDragView() != null) {
            mDragController.getDragObjectDragView().setVisibility(View.GONE);
            mDragController.setDragObjectDragView(null);
        }
        announceFolderOpenOrClose(mFolderCling.getFolderInfo(), false);

        // An editing-mode screen animation is jumped to its end so it does not run on under the
        // closing folder.
        if (mWorkspace.inEditingModeAnimating()) {
            mWorkspace.cellScreenAnimSkipToEnd();
        }
        StateManager.Companion.getInstance().sendEvent(new CloseFolderEvent());
        WallpaperManagerCompat.getInstance(Application.getInstance()).sendWallPaperCommand("action_close_folder", mWorkspace.getWindowToken());

        cancelAppToHomeAnim();
        cancelFolderAnimations();
        // Set before onFolderOpenOrClose so code reached from there already sees the abort.
        mIconAnimatingAbort = true;
        onFolderOpenOrClose(false);

        BaseProgressShortcutIcon.setEnableLoadingAnim(false);
        enableFolderInteractive(true);
        return true;
    }

    @Override
    public void afterFolderCloseBeforeAnim(boolean animate) {
        // Set on every close, animated or not.
        IS_NEED_ALPHA = true;
        // Without an animation nothing else restores the screen content, so it is reset at once.
        if (!animate) {
            resetScreenContent();
        }
        // The edit panel comes back only if it was shown before and no drag or editing has taken
        // over; the flag is cleared so it is shown once.
        if (editPanelShowStatus && !getDragController().isDragging() && !isInEditing()) {
            editPanelShowStatus = false;
            changeBottomAreaEditPanel(EditModeViewVisibilityAnimConfig$State.SHOW_WITH_ANIM);
        }
        startFolderClingBlur(false, animate);
        notifyBackGestureStatus();
        AsyncTaskExecutorHelper.getEventBus().post(new CheckTransferMessage());
        // Only the current screen draws while the folder animates; onFolderCloseAnimFinish turns
        // this back off.
        if (animate) {
            if (getWorkspace() != null) {
                getWorkspace().setOnlyDrawCurrentScreen(true);
            }
            fadeInOrOutScreenContentWhenFolderAnimate(false);
        }
    }

    @Override
    public void onFolderCloseAnimFinish() {
        updateEditViewBlurMode(false);
        setSearchBarDisableTouch(false);
        // mWorkspace is used here before the null check on the next line.
        mWorkspace.forceHasOverlappingRendering(true);
        if (getWorkspace() != null) {
            getWorkspace().setOnlyDrawCurrentScreen(false);
        }
    }

    @Override
    public Bitmap correctHomeScreenPreview(int previewSize, boolean fillHeight, boolean isPortrait, int cutOffset) {
        return WallpaperUtils.correctHomeScreenPreview(previewSize, fillHeight, isPortrait, cutOffset);
    }

    @Override
    public void waitForUserUnlockAndRunOnNonUiThread(Supplier<Void> supplier) {
        // With no controller, the supplier is dropped and never runs.
        if (mUserUnlockController != null) {
            mUserUnlockController.waitForUserUnlockAndRunOnNonUiThread(supplier);
        }
    }

    @Override
    public boolean hasBroughtToForeground() {
        return Application.getInstance().hasBroughtToForeground();
    }

    @Override
    public void multiSelectMonitorUncheckShortcut(IShortcutInfo shortcutInfo) {
        MultiSelectMonitor.getMonitor().uncheckShortcut((ShortcutInfo) shortcutInfo);
    }

    @Override
    public void multiSelectMonitorResetIconDragSourceExcludeHotSeats(boolean isItemRemoved, IShortcutInfo shortcutInfo) {
        MultiSelectMonitor.getMonitor().resetIconDragSourceExcludeHotSeats(this, isItemRemoved, (ShortcutInfo) shortcutInfo);
    }

    /**
     * On a missing or unreadable file the fields keep their old values; a read that fails partway
     * can leave some fields updated and others not.
     */
    private static void readConfiguration(Context context, LocaleConfiguration configuration) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(context.openFileInput("launcher.preferences"));
            // The read order must match writeConfiguration: UTF locale, then mcc, then mnc.
            configuration.locale = in.readUTF();
            configuration.mcc = in.readInt();
            configuration.mnc = in.readInt();
        } catch (FileNotFoundException e) {
            // Ignore
        } catch (IOException e) {
            // Ignore
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * On a write IOException the file is deleted, so a half-written file is never read back later.
     */
    private static void writeConfiguration(Context context, LocaleConfiguration configuration) {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(context.openFileOutput("launcher.preferences", MODE_PRIVATE));
            out.writeUTF(configuration.locale);
            out.writeInt(configuration.mcc);
            out.writeInt(configuration.mnc);
            out.flush();
        } catch (FileNotFoundException e) {
            // Ignore
        } catch (IOException e) {
            //noinspection ResultOfMethodCallIgnored
            context.getFileStreamPath("launcher.preferences").delete();
        } catch (NullPointerException ignored) {

        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public DesktopWallpaperManager getDesktopWallpaperManager() {
        return mDesktopWallpaperManager;
    }

    @Override
    public DragController getDragController() {
        return mDragController;
    }

    @Override
    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    @Override
    public IDragLayer getIDragLayer() {
        return mDragLayer;
    }

    @Override
    public DragContainerLayout getDragViewContainer() {
        return mDragViewContainer;
    }

    public ShortcutMenuBlurView getShortcutMenuBlurView() {
        return mShortcutMenuBlurView;
    }

    @Override
    public FrameLayout getScreenContent() {
        return mScreenContent;
    }

    public FrameLayout getScreen() {
        return mSearchEdgeLayout;
    }

    public IFolderCling getFolderCling() {
        return mFolderCling;
    }

    public void blurBehindWithAnim(boolean showBlur, boolean showTranslucent) {
        int endColor = 0;
        // The edit tint shows only in editing mode and not on low-level, lite or special devices;
        // otherwise the end color is 0.
        if (isInEditing() && !DeviceLevelUtils.isLowLevelOrLiteDeviceOrSpecialDevice()) {
            endColor = 855638016;
        }
        BackgroundBlackEffectUtils.blackoutEffectAnimation(getWindow().getDecorView(), endColor, -855638016, showBlur, showTranslucent, BackgroundBlackEffectUtils.DEFAULT_BLACK_EFFECT_ANIM_DURATION);
    }

    @Override
    public void onWallpaperColorChanged() {
        Intent intent = new Intent("miui.intent.action.MINUS_SCREEN_WALLPAPER");
        intent.putExtra("WALLPAPER_COLOR_MODE", WallpaperUtil.getCurrentWallpaperColorMode());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        if (mSearchBarContainer != null) {
            mSearchBarContainer.onWallpaperColorChanged();
        }
        if (mAppsView != null) {
            mAppsView.onWallpaperColorChanged();
        }
        // The indicator may be null, so it is wrapped in an Optional and skipped when absent.
        Optional.ofNullable(getLauncherIndicator()).ifPresent(LauncherIndicator::onWallpaperColorChanged);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cleared first so it is reset even when the result is forwarded and the method returns
        // early.
        mWaitingForResult = false;
        Log.d("Launcher", "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

        // Request codes from 10000 up belong to the minus screen
        if (requestCode >= 10000) {
            Intent forward = new Intent("miui.intent.action.MINUS_SCREEN_ONRESUME");
            forward.putExtra("reintentdata", data);
            forward.putExtra("requestCode", requestCode);
            forward.putExtra("resultCode", resultCode);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(forward);
            return;
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    completeAddShortcut(data);
                    break;
                case 5:
                    completeAddAppWidget(data);
                    break;
                case 7:
                    onDropShortcut(null, data);
                    break;
                case 1002:
                    mFolderCling.onRequestMarketDetail(data);
                    break;
            }
            // Runs for every code that reaches the RESULT_OK branch, including codes the switch
            // does not handle.
            LauncherDecoupleHelper.INSTANCE.handleActivityResult(requestCode);
        } else if (requestCode == 5 && resultCode == RESULT_CANCELED && data != null) {
            int appWidgetId = data.getIntExtra("appWidgetId", -1);
            if (appWidgetId != -1) {
                mAppWidgetHost.deleteAppWidgetId(appWidgetId);
            }
        }
        // Checked on its own because code 10 has no case in the switch; it still needs RESULT_OK.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            WallpaperUtils.setWallpaperFromCustom(this, data);
        }

        // Request 1003 either fires the pending launch action or drops it, so a cancelled result
        // never leaves a stale action queued for a later run.
        if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                mPerformLaunchAction.run();
            } else {
                mPerformLaunchAction.reset();
            }
        }

        // Runs for every result below 10000, whatever the result code, and calls each registered
        // request whose code matches, so several requests may share one code;
        // customActivityRequests must be set before the first result arrives.
        for (CustomActivityRequest request : customActivityRequests) {
            if (request.getRequestCode() == requestCode) {
                request.onActivityResultCallback(requestCode, resultCode, data);
            }
        }
    }

    public Rect getWinBounds() {
        return getWindowManager().getCurrentWindowMetrics().getBounds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Launcher", "Launcher.DeviceConfig onResume bounds = " + getWinBounds());

        onResumeBeforeCheckCreatedFlag();

        // The fallback home check runs before the created flag, so even an activity whose create
        // failed finishes here when it must kill itself.
        if (mFullbackHome.needKillSelf()) {
            finish();
            return;
        }
        // Everything after this needs the views built during a successful create; only
        // onResumeBeforeCheckCreatedFlag runs on a failed create.
        if (!mCreatedSuccessfully) {
            return;
        }
        onResumeAfterCheckCreatedFlag();

        showRecentLayoutStyleGuideDialog();
    }

    /**
     * some code needs to run no matter create succeeded or not
     */
    private void onResumeBeforeCheckCreatedFlag() {
        WallpaperUtils.onResume();
        if (mEditingEntryView != null) {
            mEditingEntryView.launcherOnResume();
        }
        MemoryUtils.unscheduleGcIdler();

        if (OneTrackInterfaceUtils.IS_ENABLE && !OneTrackInterfaceUtils.hasMemoryOaid()) {
            OneTrackInterfaceUtils.refreshGetOaidTime();
        }

        // The boost is skipped on reduced-boost devices unless an icon copy animation is running;
        // fold devices get a 100 boost rather than 500.
        if (!DeviceConfigs.IS_REDUCE_RESUME_BOOST_DEVICE || mIsIconCopyAnimating) {
            if (DeviceConfigs.isFoldDevice2()) {
                CPUBooster.getInstance().boostCpuToMax(100);
            } else {
                CPUBooster.getInstance().boostCpuToMax(500);
            }
        }

        mLifecycleLog.onResume();
        mFullbackHome.startFallbackHomeIfNeed();
        // Message updates wait until the workspace has finished loading, since mWorkspaceLoading
        // starts true.
        if (mApplicationsMessage != null && !mWorkspaceLoading) {
            mApplicationsMessage.requestUpdateMessages(false);
        }
        LauncherSoscController.getInstance().onResume();
        SoscSplitScreenController.getInstance().updateDividerFixedState(true);
        Application.updateClickAppWaitForCallbackValue(false);
    }
}
