package com.miui.home.launcher;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.utilities.RemoteAnimationFinishCallbackManager;
import com.miui.home.ItemIcon;
import com.miui.home.app.R$integer;
import com.miui.home.app.R$string;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.messages.CloseAllOverLauncherWindowMessage;
import com.miui.home.common.messages.EndSpringAnimatorMessage;
import com.miui.home.common.multithread.BackgroundThread;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.StatusBarUtils;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.data.ComponentKey;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsStore;
import com.miui.home.launcher.allapps.BaseAllAppsContainerView;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.maml.MaMlWidgetView;
import com.miui.home.launcher.search.SearchEdgeLayout;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryInfo;
import com.miui.home.launcher.view.HomeFeedContainer;
import com.miui.home.launcher.widget.MIUIWidgetCompat;
import com.miui.home.library.compat.UserManagerCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.InternalStateHandler;
import com.miui.home.recents.RecentsSoscController;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.ExitRecentsOnNewIntentEvent;
import com.miui.home.state.api.CancelShortcutMenuReason;
import com.miui.home.state.api.EditStateChangeReason;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.utils.LauncherUtils;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener, Callbacks, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener, DragListener, EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener, SoscingListener, ILauncher, FolderOpenCloseCallback {
    protected ILauncherModel mModel;
    private boolean mIsVisible;
    private boolean mWaitingForResult;
    private long mLastHomeClickedTime = 0;
    private DragLayer mDragLayer;
    private Workspace mWorkspace;
    private AllAppsContainerView mAppsView;
    private DropTargetBar mDropTargetBar;
    private SearchBarContainer mSearchBarContainer;
    private SearchEdgeLayout mSearchEdgeLayout;
    private DefaultScreenPreviewView mDefaultScreenPreviewView;
    private MinusOneScreenView mMinusOneScreenView;
    private LauncherStateManager mStateManager;
    private HomeFeedContainer mHomeFeedContainer;
    private ErrorBar mErrorBar;
    private LauncherAppWidgetHost mAppWidgetHost;
    private Handler mHandler = new Handler();
    public ArrayList<Gadget> mGadgets = new ArrayList<>();
    public ArrayList<MaMlWidgetView> mMaMlViews = new ArrayList<>();
    private boolean mIsNewIntentNow = false;
    private boolean mIsAppLocating = false;
    private boolean mCloseFolderByGesture = false;
    private Set<MaMlWidgetInfo> mMaMlItems = new HashSet<>();
    private Set<ServiceDeliveryInfo> mServiceDeliveryItems = new HashSet<>();
    private boolean mSkipResetFsGestureViewState = false;
    private long mLastPausedTime = -1;
    private Method mIsBackNewHomeMethod = null;
    private Runnable mLocatedAppWatchDogRunnable = this::onFinishHighlightLocatedApp;
    private boolean mWindowFocus = false;
    private LauncherCallbacks mLauncherCallbacks;
    private AllAppsStore mAllAppsStore = new AllAppsStore();

    /**
     * Only items of type 5 are handled; any other type is ignored and stays in the database.
     */
    private void removeGadget(GadgetInfo gadgetInfo) {
        if (gadgetInfo.itemType == 5) {
            mWorkspace.removeGadget(gadgetInfo);
            Gadget gadget = null;
            Iterator<Gadget> it = mGadgets.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Gadget next = it.next();
                // Matches by the gadget's tag; if none matches, the view cleanup is skipped, but
                // the database row is still deleted below.
                if (next.getTag().equals(gadgetInfo)) {
                    gadget = next;
                    break;
                }
            }
            if (gadget != null) {
                mGadgets.remove(gadget);
                gadget.onDestroy();
                gadget.onDeleted();
                int mtzMockWidgetId = gadgetInfo.getMtzMockWidgetId();
                // -1 means no mock widget id was allocated, so there is nothing to release in the
                // widget host.
                if (mtzMockWidgetId != -1) {
                    mAppWidgetHost.deleteAppWidgetId(mtzMockWidgetId);
                }
            }
            mModel.deleteItemFromDatabase(this, gadgetInfo);
        }
    }

    public void removeServiceDelivery(ItemInfo itemInfo) {
        mWorkspace.removeServiceDelivery(itemInfo);
        mServiceDeliveryItems.remove(itemInfo);
        mModel.deleteItemFromDatabase(this, itemInfo);
        // The cast assumes the caller always passes a ServiceDeliveryInfo; any other type throws
        // here, after the item has already been removed from the workspace and the database.
        AnalyticalDataCollector.trackDeleteMiuiWidget(getApplicationContext(), (ServiceDeliveryInfo) itemInfo);
    }

    public void removeMaMl(MaMlWidgetInfo info) {
        removeMaMl(info, false);
    }

    public void removeMaMl(MaMlWidgetInfo mamlInfo, boolean implUniqueCodeChangeless) {
        if (mamlInfo.itemType != 19) {
            return;
        }
        mWorkspace.removeMaMl(mamlInfo);
        MaMlWidgetView hostView = mamlInfo.hostView;
        if (hostView != null) {
            mMaMlViews.remove(hostView);
            hostView.onDestroy();
        }
        mMaMlItems.remove(mamlInfo);
        AnalyticalDataCollector.trackDeleteMiuiWidget(Application.getLauncher(), mamlInfo);
        // Checked after this item has been removed from mMaMlItems, so it is true only when
        // another placed MaMl item still shares the same productId.
        boolean hasRemain = mMaMlItems.stream().anyMatch(item -> item.productId.equals(mamlInfo.productId));
        // Shared resources are deleted only when no other item uses this productId and the caller
        // did not pass implUniqueCodeChangeless; otherwise only this item's own files go.
        boolean includeRes = !implUniqueCodeChangeless && !hasRemain;
        Log.d("Launcher", "removeMaMl  includeRes = " + includeRes + ", hasRemain=" + hasRemain +
                ", isImplUniquceCodeChangeless=" + implUniqueCodeChangeless);
        // File deletion runs on the background thread; includeRes is fixed before posting, so
        // later changes to mMaMlItems do not affect it.
        BackgroundThread.post(() -> MIUIWidgetCompat.deleteFiles(mamlInfo, includeRes));
        mModel.deleteItemFromDatabase(this, mamlInfo);
    }

    public void showError(int showForceError) {
        mErrorBar.showError(showForceError);
    }

    public void closeAllOverLauncherWindow(String reason) {
        getWindow().closeAllPanels();
        mWaitingForResult = false;
        ActivityManagerWrapper.getInstance().closeSystemWindows(reason);
        BaseAllAppsContainerView appsView = mAppsView;
        if (appsView != null) {
            appsView.hideKeyboard();
        }
        AsyncTaskExecutorHelper.getEventBus().post(new CloseAllOverLauncherWindowMessage());
        // Menu dismissal is posted to the UI thread, so it also works when this method is called
        // from another thread.
        runOnUiThread(() -> {
            dismissTransitionMenu();
            if (isSearchBarMenuShowing()) mSearchBarContainer.hideMenu();
        });
    }

    /**
     * Defaults to true when the reflected method is missing or fails, so callers treat back as
     * leading to the feed. The Method is looked up once and cached; a failed lookup is retried on
     * the next call.
     */
    public boolean isBackNewHome() {
        boolean result = true;
        try {
            if (mIsBackNewHomeMethod == null) {
                mIsBackNewHomeMethod = Class.forName("com.miui.newhome.base.Settings").getDeclaredMethod("isBackNewHome");
                mIsBackNewHomeMethod.setAccessible(true);
            }
            // Static invocation with a null receiver; a null result would make the unboxing throw,
            // which the catch turns into true.
            result = (Boolean) mIsBackNewHomeMethod.invoke(null);
        } catch (Exception e) {
            Log.d("isBackNewHome", " reflect error");
            result = true;
        }
        return result;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("Launcher", "onNewIntent");
        RemoteAnimationFinishCallbackManager.getInstance().launcherOnNewIntent(Application.getInstance().isClickAppWaitForCallback());

        if (intent.getExtras() != null && intent.getExtras().getBoolean("android.intent.extra.FROM_HOME_KEY")) {
            startMiPay();
            dismissPullToSearchTips();
            dismissSlideToContentTips();
        }

        if (intent.getExtras() != null) {
            String locatedApp = intent.getStringExtra("locate_app");
            // A successful locate consumes the intent; a failed or intercepted one falls through
            // to normal home handling.
            if (!TextUtils.isEmpty(locatedApp) && locateApp(locatedApp)) {
                Log.d("Launcher", "onNewIntent locatedApp" + locatedApp);
                return;
            }
        }

        // Computed once and reused by every branch below, so all of them see the same focus state
        // even though closing views may change it.
        boolean alreadyOnHome = isAlreadyOnHome(intent);
        // With a floating view open in the normal state, a home press only closes the open views
        // and does no further home handling.
        if (alreadyOnHome && AbstractFloatingView.getTopOpenView(getDragLayer()) != null && isInState(LauncherState.NORMAL)) {
            AbstractFloatingView.closeOpenViews(getDragLayer(), isStarted(), 5119);
            Log.d("Launcher", "onNewIntent alreadyOnHome");
            return;
        }

        showAllAppsFromIntent(intent);

        if (isInState(LauncherState.ALL_APPS)) {
            if (isInShortcutMenuState() && alreadyOnHome) {
                setEditingState(7);
            } else if (!alreadyOnHome || mAppsView.onNewIntent()) {
            } else {
                mStateManager.goToStateBack(LauncherState.NORMAL);
                AnalyticalDataCollector.trackAllAppsClose(DeviceConfigs.usingFsGesture() ? "home_gesture" : "home_key");
            }
        } else if (isInState(LauncherState.FEED_STATE)) {
            if (getNewHomeView() != null) {
                getNewHomeView().onNewIntent(intent);
            }
            // Feed state is left unless the intent came from the feed itself, and then only if
            // back does not lead to the feed or home is already showing.
            if ((intent.getExtras() == null || !intent.getExtras().getBoolean("is_from_newhome")) && (!isBackNewHome() || alreadyOnHome)) {
                mStateManager.goToStateBack(LauncherState.NORMAL);
            }
        } else if (isInState(LauncherState.OVERVIEW)) {
            if (!InternalStateHandler.handleNewIntent(this, intent, mIsVisible) && isNeedHandleState(alreadyOnHome)) {
                AnalyticalDataCollectorForRecents.sendHideRecentsEvent("clickHomeKey");
                Utilities.announceForAccessibility(R$string.accessibility_recent_task_exit);
                clearRemoteAnimationProvider();
                mStateManager.exitOverviewStateIfNeed(true, false);
                StateManager.Companion.getInstance().sendEvent(new ExitRecentsOnNewIntentEvent());
            }
        } else if (isGoogleMinusScreenShowing()) {
            closeGooogleAssistantOverlay(true);
        } else {
            if (getRotationHelper() != null) {
                getRotationHelper().setCurrentStateRequest(0);
            }

            if (intent.getBooleanExtra("skip_reset_gesture_view_state", false)) {
                mSkipResetFsGestureViewState = true;
            }
            mIsNewIntentNow = true;
            // mIsNewIntentNow and the skip flag are set before this check, so they stay set even
            // when a locked activity stops the rest of the handling.
            if (isActivityLocked()) return;

            if (!isWorkspaceLoading()) {
                Log.d("Launcher", "onNewIntent Intent.ACTION_MAIN");
                if (Intent.ACTION_MAIN.equals(intent.getAction())) {
                    closeAllOverLauncherWindow("homekey");
                    if (mLauncherCallbacks != null && mLauncherCallbacks.onHomeIntent(intent)) {
                        Log.d("Launcher", "onNewIntent mLauncherCallbacks != null, " + mLauncherCallbacks);
                        return;
                    }
                    boolean hasFilterFlag = intent.getBooleanExtra("filter_flag", false);
                    // Only a home intent arriving within 100 ms of the last pause, or one carrying
                    // "filter_flag", gets the already-on-home handling; any other home intent
                    // returns here, before the thumbnail, search-edge and resize-frame cleanup
                    // below.
                    if (SystemClock.uptimeMillis() - mLastPausedTime <= 100 || hasFilterFlag) {
                        if (mLauncherCallbacks != null && mLauncherCallbacks.onHomeIntentAfterFilter(intent)) {
                            return;
                        }
                        if (alreadyOnHome) {
                            Log.d("Launcher", "onNewIntent alreadyOnHome");
                            onNewIntentWhenAlreadyOnHome();
                        } else if (isSearchBarMenuShowing()) {
                            mSearchBarContainer.hideMenu();
                        }
                    } else {
                        Log.d("Launcher", "onNewIntent hasFilterFlag:" + hasFilterFlag);
                        return;
                    }
                }

                if (isWidgetThumbnailViewShowing()) {
                    showWidgetsPreviewLayout(false);
                }
                mSearchEdgeLayout.finish();
                mDragLayer.clearAllResizeFrames();
            }
        }
    }

    /**
     * No state change while the recents opening animation runs; in half split mode on Android U
     * and later, only an intent arriving while home is already showing may exit recents.
     */
    private boolean isNeedHandleState(boolean alreadyOnHome) {
        if (StateManager.Companion.getInstance().isRecentOpeningAnimRunning()) {
            return false;
        }
        if (com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidU()) {
            if (SoscSplitScreenController.getInstance().isHalfSplitMode() || RecentsSoscController.getInstance().getRecentStateHelp().isPredictHalfSplitMode()) {
                return alreadyOnHome;
            }
        }
        return true;
    }

    boolean isAlreadyOnHome(Intent intent) {
        // An intent sent by this package is never treated as already on home, whatever the focus
        // state.
        if (TextUtils.equals(getResources().getString(R$string.package_tencent_mm), LauncherUtils.getSender(intent))) {
            Log.d("Launcher", "isAlreadyOnHome: false, com.tencent.mm");
            return false;
        }
        // The caller can force the already-on-home path; this is checked after the sender test, so
        // it cannot override that case.
        if (intent.getBooleanExtra("ignore_bring_to_front", false)) {
            return true;
        }
        boolean winFocus = mWindowFocus || isUseVirtualBottomInHalfSplitMode();
        Log.d("Launcher", "isAlreadyOnHome: " + mWindowFocus + ", " + isUseVirtualBottomInHalfSplitMode()
                + ", " + ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        // Home counts as already showing only when the window has focus (or the virtual bottom bar
        // is used in half split mode) and the intent did not bring the task to the front; a
        // brought-to-front intent means the user is arriving from another task.
        return winFocus && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
    }

    public boolean isUseVirtualBottomInHalfSplitMode() {
        if (StatusBarUtils.isForceFSGNavBar(getApplicationContext())) {
            return false;
        }
        if (!SoscSplitScreenController.getInstance().isSupportSosc()) {
            return false;
        }
        return LauncherSoscController.getInstance().getSoscEvent().isSoscSplit();
    }

    protected void showAllAppsFromIntent(Intent intent) {
        if (AndroidVersionUtils.ATLEAST_T && Intent.ACTION_SHOW_WORK_APPS.equals(intent.getAction()) && isDrawerMode()) {
            mStateManager.goToState(LauncherState.ALL_APPS, false);
            mAppsView.scrollToWorkPage();
        }
    }
    public void onGesturePerformAppToHome() {
        long startTime = System.currentTimeMillis();
        if (mHomeFeedContainer != null) {
            mHomeFeedContainer.performAppToHome();
            Log.d("Launcher", "performAppToHome:" + (System.currentTimeMillis() - startTime));
        }
        if (mLauncherCallbacks != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            mLauncherCallbacks.onFeedHomeIntent(intent);
            Log.d("Launcher", "onFeedHomeIntentCallback:" + (System.currentTimeMillis() - startTime));
        }
    }

    public void onNewIntentWhenAlreadyOnHome() {
        if (isWorkspaceLoading()) {
            return;
        }
        dismissPullToSearchTips();
        dismissSlideToContentTips();

        boolean uninstalling = mDropTargetBar.onCancelUninstall();

        if (mDefaultScreenPreviewView.getVisibility() != View.GONE) {
            showDefaultScreenPreviewView(false);
        }
        Log.d("Launcher", "onNewIntentWhenAlreadyOnHome isSearchBarMenuShowing：" + isSearchBarMenuShowing() + "," + isInShortcutMenuState());
        if (isSearchBarMenuShowing()) {
            mSearchBarContainer.hideMenu();
        } else if (isInShortcutMenuState()) {
            cancelShortcutMenu(7, new CancelShortcutMenuReason("event_home"));
        } else {
            boolean folderOpened = isFolderOpened();
            Log.d("Launcher", "onNewIntentWhenAlreadyOnHome closeFolder：" + mIsNewIntentNow + "," + mIsAppLocating);
            // A folder is kept open only while a new intent is being handled during an active app
            // locate, so the app just highlighted stays visible.
            if (folderOpened && (!mIsNewIntentNow || !mIsAppLocating)) {
                mCloseFolderByGesture = true;
                Log.d("Launcher", "onNewIntentWhenAlreadyOnHome closeFolder");
                closeFolder();
            }

            if (isInEditing()) {
                if (!mIsNewIntentNow || !mIsAppLocating) {
                    mCloseFolderByGesture = true;
                    closeFolder();
                }
                // When an uninstall was cancelled, leaving edit mode waits for the uninstall bar
                // to finish hiding, using the same duration as its animation.
                if (uninstalling) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setEditingState(7);
                        }
                    }, getResources().getInteger(R$integer.config_top_uninstall_dialog_visibility_anim_duration));
                } else {
                    AsyncTaskExecutorHelper.getEventBus().post(new EndSpringAnimatorMessage());
                    setEditingState(7, null, new EditStateChangeReason("event_home"));
                }
            } else if (!uninstalling && !folderOpened) {
                if (isMinusScreenShowing()) {
                    // Screen 1 here is taken to be the page next to the minus-one screen.
                    mMinusOneScreenView.snapToScreen(1);
                }
                if (!mWorkspace.isDefaultScreenShowing()) {
                    mWorkspace.moveToDefaultScreen(true);
                }
            }
        }
    }

    /**
     * Two home presses within the double-tap timeout trigger the action. The counter is reset to 0
     * after a trigger, so a third quick press starts a new pair instead of triggering again.
     */
    private void startMiPay() {
        if (mLastHomeClickedTime == 0) {
            mLastHomeClickedTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - mLastHomeClickedTime <= ViewConfiguration.getDoubleTapTimeout()) {
            mLastHomeClickedTime = 0;
            try {
                // getInt without a default throws when the setting is absent; the catch logs that
                // case and starts nothing.
                int value = Settings.Secure.getInt(getContentResolver(), "key_double_home_availability");
                if (value == 1) {
                    Intent intent = new Intent("com.miui.intent.action.DOUBLE_CLICK");
                    intent.setPackage("com.miui.tsmclient");
                    intent.putExtra("event_source", "com_miui_home");
                    startActivity(intent);
                }
            } catch (Exception e) {
                Log.d("Launcher", "startMiPay", e);
            }
        } else {
            mLastHomeClickedTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns true only when the app was found and its highlight started; the caller uses that to
     * stop further intent handling.
     */
    private boolean locateApp(String componentStr) {
        // While loading, a toast is shown and false is returned, so the intent continues as an
        // ordinary home intent.
        if (needInterceptLocateApp()) {
            Utilities.showImprovedToast(this, R$string.locate_apps_launcher_loading_tips, Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(componentStr)) {
            return false;
        }
        if (isDrawerMode()) {
            if (!isInState(LauncherState.ALL_APPS)) {
                mStateManager.goToState(LauncherState.ALL_APPS, false);
            }
        } else {
            if (!isInState(LauncherState.NORMAL)) {
                mStateManager.goToState(LauncherState.NORMAL, false);
            }
        }
        if (isFolderOpened()) {
            closeFolder(false);
        }
        if (isInEditing()) {
            setEditingState(7);
        }

        ComponentName componentName = Utilities.reConstructComponentName(componentStr);
        // The lookup uses only the current process user, so apps of other profiles are not found
        // here.
        int userId = LauncherUtils.getUserId(android.os.Process.myUserHandle());
        boolean isFound = false;
        if (isDrawerMode()) {
            ComponentKey targetKey = new ComponentKey(componentName, UserManagerCompat.getInstance(this).getUserForUserId(userId));
            AppInfo targetInfo = mAllAppsStore.getApp(targetKey);
            if (targetInfo != null) {
                if (isMinusScreenShowing()) {
                    mMinusOneScreenView.setCurrentScreen(1);
                }
                if (!isInState(LauncherState.ALL_APPS)) {
                    mStateManager.goToState(LauncherState.ALL_APPS, false);
                }
                isFound = mAppsView.locateApp(targetInfo);
                if (isFound) {
                    onStartHighlightLocatedApp();
                }
                return isFound;
            } else {
                return false;
            }
        } else {
            ShortcutInfo shortcutInfo = null;
            // Only the first match is located when the component has several shortcuts.
            List<ShortcutInfo> shortcutsList = getShortcutInfo(componentName, userId, 0, 11);
            if (shortcutsList != null && !shortcutsList.isEmpty()) {
                shortcutInfo = shortcutsList.get(0);
            }
            if (shortcutInfo != null) {
                isFound = locateAppInner(shortcutInfo);
                if (isFound) {
                    onStartHighlightLocatedApp();
                }
                return isFound;
            } else {
                return false;
            }
        }
    }

    private boolean needInterceptLocateApp() {
        // A drawer whose category view is not ready yet is treated as still loading.
        if (isDrawerMode() && mAppsView != null && mAppsView.getCurrentCategoryView() == null) {
            setAllAppsContainerInvisibleIfNeed();
            return true;
        }
        return !isFinishLoading();
    }

    /**
     * The highlight flag clears itself after 3 seconds; any earlier pending reset is removed first
     * so that repeated locates restart the timeout.
     */
    public void onStartHighlightLocatedApp() {
        mIsAppLocating = true;
        Utilities.useViewToRemoveCallbacks(mLocatedAppWatchDogRunnable);
        Utilities.useViewToPostDelay(mLocatedAppWatchDogRunnable, 3000L);
    }

    public void onFinishHighlightLocatedApp() {
        mIsAppLocating = false;
    }

    /**
     * Items in container -101 keep the current screen; any other item snaps to the screen its
     * screenId refers to.
     */
    private int getSnapToScreenIndexForLocate(ItemInfo item) {
        return item.container != -101L
                ? mWorkspace.getScreenIndexById(item.screenId) : mWorkspace.getCurrentScreenIndex();
    }

}
