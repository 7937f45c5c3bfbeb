package com.miui.home.launcher;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.miui.home.ItemIcon;
import com.miui.home.app.R$string;
import com.miui.home.common.ContextProvider;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.messages.EndSpringAnimatorMessage;
import com.miui.home.common.utils.CommonRecentAndGestUtils;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolder;
import com.miui.home.folder.api.IFolderCling;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.folder.api.IUserFolderCheckUtils;
import com.miui.home.isolate.UserUtils;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.recommend.RecommendAppProviderManager;
import com.miui.home.launcher.common.PermissionUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.multiselect.MultiSelectMonitor;
import com.miui.home.launcher.operationicon.MarketCustomizeIconManager;
import com.miui.home.launcher.search.SearchEdgeLayout;
import com.miui.home.launcher.util.PowerKeeperManager;
import com.miui.home.launcher.util.SmallWindowConfig;
import com.miui.home.launcher.widget.WidgetsPreviewPage;
import com.miui.home.library.mirror.MirrorManagerCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.ActivityObserverLauncherImpl;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.home.recents.GestureSoscController;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.util.PairUtils;
import com.miui.home.recents.views.RecentsContainer;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import com.miui.home.state.api.CancelShortcutMenuReason;
import com.miui.home.state.api.EditStateChangeReason;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.common.PinShortcutRequestUtils;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.utils.BoostRtHelper;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.PortableUtils;
import java.util.HashSet;
import java.util.Set;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener, Callbacks, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener, DragListener, EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener, SoscingListener, ILauncher, FolderOpenCloseCallback {
    protected ILauncherModel mModel;
    private boolean mWaitingForResult;

    private LauncherAppWidgetHost mAppWidgetHost;

    private int mEditingState = 7;

    private Workspace mWorkspace;

    public IFolder mFolderManager;
    private boolean mHasLaunchedAppFromFolder;
    private AppPairController mAppPairController;
    private AppUsageMonitor mAppUsageMonitor;
    public IUserFolderCheckUtils mUserFolderCheckUtils;

    private AllAppsContainerView mAppsView;

    private DragLayer mDragLayer;

    private DropTargetBar mDropTargetBar;

    private LauncherStateManager mStateManager;
    private RecentsContainer mRecentContainer;
    private ApplicationsMessage mApplicationsMessage;

    private IFolderCling mFolderCling;

    private WidgetsPreviewPage mWidgetsPreviewPage;

    private DefaultScreenPreviewView mDefaultScreenPreviewView;
    private LayoutPreviewView mLayoutPreviewView;

    private Set<LauncherAppWidgetInfo> mWidgetItems = new HashSet<>();

    private LauncherServiceDeliveryWidgetDelegate serviceDeliveryWidgetDelegate;

    private SearchEdgeLayout mSearchEdgeLayout;
    /**
     * Handlers are tried in order and the first one that consumes the press returns, so menus and
     * overlays close before any state change. Moving a check changes which layer a single back
     * press dismisses.
     */
    @Override
    public void onBackPressed() {
        if (isLauncherMenuShowing()) {
            getLauncherMenuHelper().showBottomSheetMenu(false);
            return;
        }
        if (isTransitionMenuShowing()) {
            dismissTransitionMenu();
            return;
        }
        if (isInState(LauncherState.OVERVIEW)) {
            mRecentContainer.onBackPressed();
            return;
        }
        if (isInShortcutMenuState()) {
            cancelShortcutMenu(7, new CancelShortcutMenuReason("event_back"));
            return;
        }
        AbstractFloatingView topOpenView = AbstractFloatingView.getTopOpenView(getDragLayer());
        if (topOpenView != null && topOpenView.onBackPressed()) {
            return;
        }
        if (isInState(LauncherState.ALL_APPS) && mAppsView != null && !mAppsView.onBackPressed()) {
            mStateManager.goToStateBack(LauncherState.NORMAL, 1);
            AnalyticalDataCollector.trackAllAppsClose(DeviceConfigs.usingFsGesture()? "back_gesture" : "back_key");
            return;
        }
        // While a quick-editing drag is in progress, back is swallowed so the drag is not left
        // half-finished by a state change.
        if (mWorkspace.isInQuickEditingMode() && getDragController().isDragging()) {
            return;
        }
        if (isInState(LauncherState.FEED_STATE) && getNewHomeView() != null && !getNewHomeView().onBackPressed()) {
            mStateManager.goToStateBack(LauncherState.NORMAL);
            return;
        }
        // Only reached once no menu, overview, shortcut menu, floating view, all-apps or feed
        // state took the press.
        if (mDropTargetBar.onCancelUninstall()) {
            return;
        }
        if (mWidgetsPreviewPage != null && mWidgetsPreviewPage.getVisibility() != View.GONE) {
            showWidgetsPreviewLayout(false);
            return;
        }
        if (mDefaultScreenPreviewView.getVisibility() != View.GONE) {
            showDefaultScreenPreviewView(false);
            return;
        }
        if (mFolderCling.stepClose()) {
            return;
        }
        if (MultiSelectMonitor.getMonitor().onBackPressed()) {
            return;
        }
        // Editing state 10 steps back to 8 rather than straight out to 7, so leaving it takes one
        // extra back press.
        if (this.mEditingState == 10) {
            setEditingState(8);
            return;
        }
        // Fallback path: clears resize frames, the error bar and spring animations, then leaves
        // editing unless the layout preview sends the user back to its settings page instead.
        mDragLayer.clearAllResizeFrames();
        forceHideErrorBar();
        AsyncTaskExecutorHelper.getEventBus().post(new EndSpringAnimatorMessage());
        if (!needBackToSettingPageFromLayoutPreview()) {
            setEditingState(7, null, new EditStateChangeReason("event_back"));
        }
    }

    /**
     * All three must hold. checkBackToSettingPage is only called while in layout preview, and its
     * result decides whether the normal exit is skipped.
     */
    public boolean needBackToSettingPageFromLayoutPreview() {
        return mLayoutPreviewView != null && isInLayoutPreview() && mLayoutPreviewView.checkBackToSettingPage(new EditStateChangeReason("event_back"));
    }

    /**
     * The delivery delegate is told first, then the host is re-initialised with true.
     */
    private void onAppWidgetReset() {
        serviceDeliveryWidgetDelegate.onAppWidgetReset();
        mAppWidgetHost.initWidgetHost(true, null);
    }

    /**
     * Only widget items held in mWidgetItems are unbound. Other desktop items are untouched here.
     */
    private void unbindDesktopItems() {
        for (ItemInfo itemInfo : this.mWidgetItems) {
            itemInfo.unbind();
        }
    }

    /**
     * Multi-select counts as active only when it is enabled, the editing-mode animation has
     * finished and dragging is not disabled.
     */
    public boolean inMultiSelectMode() {
        return isMultiSelectEnabled() && !mWorkspace.inEditingModeAnimating() && !Utilities.isDragDisable();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored in overview, after a back-cover change and while the uninstall dialog
        // is up. Each case is logged so dropped taps can be traced.
        if (getStateManager().isInOverViewState()) {
            Log.i("Launcher", "onClick isInOverViewState return");
            return;
        }
        if (isBackCoverChanged()) {
            Log.i("Launcher", "onClick isBackCoverChanged return");
            return;
        }
        if (mDropTargetBar.isUninstallDialogShowing()) {
            Log.i("Launcher", "onClick isUninstallDialogShowing return");
            return;
        }
        Object tag = v.getTag();
        // In normal editing, taps on hotseat items do nothing.
        if (isInNormalEditing() && isViewInHotseat(tag)) {
            return;
        }
        if (tag instanceof ShortcutInfo) {
            mAppUsageMonitor.onAppOpened();
            if (((ShortcutInfo) tag).handleClick(this, v)) {
                return;
            }
        } else if (tag instanceof IFolderInfo && !isInLayoutPreview()) {
            // Layout preview never opens folders. A folder that canBeDeleted is also not opened by
            // a click.
            final IFolderInfo folderInfo = (IFolderInfo) tag;
            if (!folderInfo.canBeDeleted(this)) {
                openFolder(folderInfo, (IFolderIcon) v, IFolder.OpenFolderType.CLICK);
                if (mUserFolderCheckUtils.needToCheckIsGameFolder(this, mFolderManager)) {
                    // The game-folder check runs on the folder-recommend serial executor, so
                    // checks run one at a time off the click path.
                    AsyncTaskExecutorHelper.execSerial(o -> {
                        mUserFolderCheckUtils.checkForGameFolder(BaseLauncher.this, mFolderManager);
                        return null;
                    }, null, null, AsyncTaskExecutorHelper.getFolderRecommendSerialExecutor());
                }
            }
        }
        // Whatever the tag was, including a click that was handled, the search edge layout is
        // finished.
        SearchEdgeLayout searchEdgeLayout = mSearchEdgeLayout;
        if (searchEdgeLayout != null) {
            searchEdgeLayout.finish();
        }
    }

    private boolean isViewInHotseat(Object obj) {
        if (obj instanceof ItemInfo) {
            return ((ItemInfo) obj).isInHotseat();
        }
        return false;
    }

    public void launch(ShortcutInfo shortcutInfo, View view) {
        // Recorded before any early return below, so it reflects the latest launch attempt even if
        // nothing starts.
        this.mHasLaunchedAppFromFolder = shortcutInfo.isInFolder();
        AnalyticalDataCollector.trackAppClickEvent(shortcutInfo, this);
        // Without the shell feature, an app already in small-window mode is brought to full screen
        // instead of being started again.
        if (!SmallWindowConfig.hasShellFeature() && shortcutInfo.mIntent.getComponent() != null && SmallWindowStateHelper.getInstance().isPkgInSmallWindowMode(shortcutInfo.mIntent.getComponent().getPackageName(), shortcutInfo.getUserId())) {
            SmallWindowStateHelper.getInstance().launchFullScreenFromFreeform(this, -1, shortcutInfo.mIntent.getComponent().getPackageName(), shortcutInfo.getUserId());
            Log.d("Launcher", "launch: launchFullScreenFromFreeform return");
        } else if (ConnectAnimManager.getInstance().isRecentOpenAnimRunning()) {
            Log.i("Launcher", "no startActivity already has open anim running, return");
        } else {
            // A market-provided deep-link intent, when present, replaces the shortcut's own
            // intent.
            Intent launchDpIntent = MarketCustomizeIconManager.getLaunchDpIntent(shortcutInfo);
            if (launchDpIntent == null) {
                launchDpIntent = shortcutInfo.mIntent;
            }
            Log.d("Launcher", "launch, launchIntent=" + launchDpIntent);
            openActivity(launchDpIntent, view);
        }
    }

    private void openActivity(Intent intent, View view) {
        // The gesture boost is applied before the launch so the transition starts with raised
        // priority.
        BoostRtHelper.getInstance().boostGesture(view, true, CommonRecentAndGestUtils.isUseGesturePriorityThread(), CommonRecentAndGestUtils.getPriorityThreadId());
        Log.i("Launcher", "no startActivity call start");
        MirrorManagerCompat.getInstance(this).notifyStartActivity(intent);
        this.mPerformLaunchAction.launch(intent, view.getTag(), view, this.mWorkspace.getHandler());
    }

    private void cancelConnectAnim() {
        // Each running animation that is cancelled registers its own pause callback, so two
        // callbacks are added when both were running.
        if (ConnectAnimManager.getInstance().isRecentAnimRunning()) {
            ConnectAnimManager.getInstance().getRecentAnim().cancel();
            adaptToTopActivityWhenPause();
        }
        if (ConnectAnimManager.getInstance().isExitAnimRunning()) {
            ConnectAnimManager.getInstance().getExitAnim().cancel();
            adaptToTopActivityWhenPause();
        }
    }

    /**
     * The top activity is cleared now, but recents only re-adapts on the next pause. The callback
     * tolerates a missing recents implementation.
     */
    public void adaptToTopActivityWhenPause() {
        ActivityObserverLauncherImpl.getInstance().clearTopActivity();
        addOnPauseCallback(() -> {
            Log.i("Launcher", "adaptToTopActivityWhenPause");
            BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
            if (recentsImpl != null) {
                recentsImpl.adaptToTopActivity(true);
            }
        });
    }

    private PerformLaunchAction mPerformLaunchAction = new PerformLaunchAction();

    /**
     * Only CALL intents are gated. When the permission is missing it is requested with code 2 and
     * false is returned. The launch resumes through mPerformLaunchAction in
     * onRequestPermissionsResult.
     */
    private boolean checkIntentPermissions(Intent intent) {
        if (!"android.intent.action.CALL".equals(intent.getAction())) {
            return true;
        }
        if (PermissionUtils.checkCallPhonePermission(this)) {
            return true;
        }
        PermissionUtils.requestCallPhonePermissions(this, 2);
        return false;
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the call-phone request above, code 3 the power-keeper permission. A value of 0
        // is PackageManager.PERMISSION_GRANTED, and a grant needs exactly one permission in the
        // result.
        if (requestCode != 2) {
            if (requestCode == 3) {
                if (permissions.length == 1 && grantResults[0] == 0) {
                    Log.d("Launcher", "onRequestPermissionsResult, grant miui.permission.powerkeeper.HIDDEN_MODE_PROVIDER");
                    PowerKeeperManager.getInstance().setPowerKeeperPermissionGranted(true);
                    return;
                }
                Log.d("Launcher", "onRequestPermissionsResult, denied miui.permission.powerkeeper.HIDDEN_MODE_PROVIDER");
                PowerKeeperManager.getInstance().setPowerKeeperPermissionGranted(false);
            }
        } else if (permissions.length == 1 && grantResults[0] == 0) {
            // Granted: the pending launch runs. Denied: it is reset so it cannot fire later.
            this.mPerformLaunchAction.run();
        } else {
            this.mPerformLaunchAction.reset();
        }
    }

    public void startActivity(Intent intent, Object obj, View view, ActivityOptions activityOptions) {
        try {
            // An app-pair shortcut may swap the tag before it is inspected as a ShortcutInfo.
            obj = PairUtils.enterAppPairFromShortCut(obj, activityOptions);
            if (obj instanceof ShortcutInfo) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) obj;
                shortcutInfo.onLaunch();
                setLastLaunchApp(shortcutInfo, intent);
                mModel.updateItemFlagAndLaunchCount(this, shortcutInfo);
                mApplicationsMessage.onLaunchApplication(shortcutInfo);
                // Item type 14 is launched through the pinned-shortcut API and returns early,
                // skipping the profile, app-pair and source-bounds handling below.
                if (shortcutInfo.itemType == 14) {
                    startForbidGesture();
                    String deepShortcutId = ((DeepShortcutInfo) shortcutInfo).getDeepShortcutId();
                    String str = intent.getPackage();
                    getWidgetTypeIconAnimHelper().clearWidgetTypeIconCache(true);
                    PinShortcutRequestUtils.startShortcut(this, str, deepShortcutId, intent.getSourceBounds(), activityOptions.toBundle(), shortcutInfo.getUser());
                    return;
                }
            }
            UserHandle userHandle = (UserHandle) intent.getParcelableExtra("profile");
            // The check works on a copy, so flags and bounds added below do not change the
            // caller's intent. 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, needed when starting
            // apps from the launcher.
            Intent check = LauncherIntentChecker.check(new Intent(intent));
            check.addFlags(268435456);
            if (view != null) {
                tryToAddSourceBounds(check, view);
            }
            AnalyticalDataCollector.trackGoolgPlay(intent);
            Bundle bundle = activityOptions != null ? activityOptions.toBundle() : null;
            // An app-pair launch, when handled, returns before the normal start and before the
            // recommendation event.
            if (startAppPair(check, userHandle, activityOptions, view)) {
                return;
            }
            // With no profile extra, or the current user, the launch is a plain start. Another
            // user is started either as an XSpace user or through the main-activity path with its
            // own not-found and security handling. The gesture is forbidden in half-split mode
            // before each start.
            if (userHandle == null || userHandle.equals(android.os.Process.myUserHandle())) {
                startForbidGesture();
                startActivity(check, bundle);
            } else if (LauncherUtils.isXSpaceUser(userHandle)) {
                startForbidGesture();
                LauncherUtils.startActivityAsUser(this, check, bundle, userHandle);
            } else {
                startForbidGesture();
                safelyStartActivity(() -> PortableUtils.startMainActivity(this, check.getComponent(), userHandle, check.getSourceBounds(), bundle), intent);
            }
            RecommendAppProviderManager.getInstance().notifyAppTargetEvent(userHandle, intent.getComponent());
        } catch (Exception e) {
            Toast.makeText(this, R$string.start_activity_failed, Toast.LENGTH_SHORT).show();
            Log.e("Launcher", "Launcher cannot start this activity(app2sd?)tag=" + obj + " intent=" + intent, e);
        }
    }

    /**
     * App pairing needs a non-empty partner package extra. With split-screen support the gesture
     * is forbidden unconditionally before splitting; otherwise the pair controller decides.
     */
    private boolean startAppPair(final Intent intent, final UserHandle userHandle, final ActivityOptions activityOptions, final View view) {
        Log.d("Launcher", "startAppPair");
        String stringExtra = intent.getStringExtra("app_pair_package_name");
        if (stringExtra != null && !stringExtra.isEmpty()) {
            if (SoscSplitScreenController.getInstance().isSupportSosc()) {
                GestureSoscController.getInstance().startForbidGesture();
                return startAppPairSosc(intent, userHandle, activityOptions, view, stringExtra);
            }
            return mAppPairController.startAppPair(intent, userHandle, activityOptions, view, stringExtra);
        }
        return false;
    }

    /**
     * The launched intent goes on the left and the partner package's launch intent on the right.
     * This path always reports the pair as handled.
     */
    private boolean startAppPairSosc(Intent selfIntent, UserHandle userHandle, ActivityOptions options, View view, String oppositePkgName) {
        Intent oppositeIntent = getPackageManager().getLaunchIntentForPackage(oppositePkgName);
        PendingIntent leftUIntent = PendingIntent.getActivity(this, 0, selfIntent, PendingIntent.FLAG_MUTABLE);
        PendingIntent rightUIntent = PendingIntent.getActivity(this, 0, oppositeIntent, PendingIntent.FLAG_MUTABLE);
        SoscSplitScreenController.getInstance().startSplitWithIntents(leftUIntent, rightUIntent, options.toBundle(), null);
        return true;
    }

    /**
     * Only ActivityNotFoundException and SecurityException are handled. Other exceptions reach the
     * caller. A not-found error shows a toast only when handleActivityNotFound does not deal with
     * it.
     */
    public void safelyStartActivity(Runnable toRun, Intent launchIntent) {
        try {
            toRun.run();
        } catch (ActivityNotFoundException e) {
            String pkgName = null;
            if (launchIntent.getComponent() != null) {
                pkgName = launchIntent.getComponent().getPackageName();
            }
            if (!handleActivityNotFound(pkgName, launchIntent)) {
                makeUnableToStartActivityToast();
            }
        } catch (SecurityException e) {
            makeUnableToStartActivityToast();
            Log.e("Launcher", "Launcher does not have the permission to launch " + launchIntent + ". Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity.", e);
        }
    }


    private void startForbidGesture() {
        if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            GestureSoscController.getInstance().startForbidGesture();
        }
    }

    /**
     * On a locked device the message says the activity needs unlocking rather than that it is
     * missing.
     */
    private void makeUnableToStartActivityToast() {
        if (!UserUtils.isDeviceUnlocked(ContextProvider.INSTANCE.getAppContext())) {
            Toast.makeText(this, R$string.activity_not_unlocked, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R$string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    private int[] mTmpPos = new int[2];
    /**
     * For an ItemIcon the inner image view's screen rectangle is used. An image at (100, 200)
     * sized 48×48 gives Rect(100, 200, 148, 248). After that swap, the ShortcutIcon check tests
     * the image view, not the original view.
     */
    private void tryToAddSourceBounds(Intent intent, View view) {
        if (view != null) {
            if (view instanceof ItemIcon) {
                view = ((ItemIcon) view).getIconImageView();
                view.getLocationOnScreen(this.mTmpPos);
                intent.setSourceBounds(new Rect(this.mTmpPos[0], this.mTmpPos[1], this.mTmpPos[0] + view.getWidth(), this.mTmpPos[1] + view.getHeight()));
            }
            if (view instanceof ShortcutIcon) {
                Rect rect = new Rect();
                ((ShortcutIcon) view).getIconBounds(rect);
                intent.setSourceBounds(rect);
            }
        }
    }


    private boolean mDuringMinusOneStartActivityForResult = false;
    @Override
    public void startActivityForResult(final Intent intent, final int requestCode, final Bundle bundle) {
        // Request codes 0–9999 mark mWaitingForResult; 10000 and up mark a minus-one screen
        // request. Both flags are set before super is called, so they stay set if the start throws
        // and is caught.
        safelyStartActivity(() -> {
            // request codes from 10000 up are used by the minus-one screen
            if (requestCode >= 0 && requestCode < 10000) {
                mWaitingForResult = true;
            }
            if (requestCode >= 10000) {
                mDuringMinusOneStartActivityForResult = true;
            }
            super.startActivityForResult(intent, requestCode, bundle);
        }, intent);
        // Set after safelyStartActivity returns, whether or not the market detail activity
        // actually started.
        if (requestCode == 1002) {
            mWaitingForMarketDetail = true;
        }
    }

    public boolean mWaitingForMarketDetail;
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode, null);
    }

}
