package com.miui.home.launcher;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.miui.home.ItemIcon;
import com.miui.home.app.R$dimen;
import com.miui.home.app.R$drawable;
import com.miui.home.app.R$id;
import com.miui.home.app.R$layout;
import com.miui.home.app.R$string;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.messages.LoadingFinishMessage;
import com.miui.home.common.multithread.BackgroundThread;
import com.miui.home.common.multithread.Executors;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.data.IAppInfo;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolder;
import com.miui.home.isolate.AnimatorDurationScaleHelper;
import com.miui.home.isolate.provision.SetupWizardServiceHelper;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.AppCategoryManager;
import com.miui.home.launcher.common.MarketUtils;
import com.miui.home.launcher.common.ReadWriteLockHelper;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.gadget.MtzGadget;
import com.miui.home.launcher.multiselect.MultiSelectMonitor;
import com.miui.home.launcher.pageindicators.LauncherIndicator;
import com.miui.home.library.compat.UserManagerCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.ILauncherProvider;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.modeltask.ShortcutChangeTask;
import com.miui.home.multithread.LauncherAsyncTaskExecutorHelper;
import com.miui.home.recents.util.RecentsLayoutUtil;
import com.miui.home.state.api.ILauncherState;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.common.PinShortcutRequestUtils;
import com.miui.launcher.common.ShortcutInfoCompat;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.sosc.module.SoscEvent;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MamlUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;

import miuix.appcompat.app.AlertDialog;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener, Callbacks, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener, DragListener, EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener, SoscingListener, ILauncher, FolderOpenCloseCallback {

    protected ILauncherModel mModel;

    private LauncherStateManager mStateManager;
    private SearchBarContainer mSearchBarContainer;
    /**
     * Indicates whether the current activity is paused
     */
    private boolean mIsPause = false;

    private ApplicationsMessage mApplicationsMessage;

    private NotificationHelper mNotificationCallback;

    public IFolder mFolderManager;

    private Workspace mWorkspace;

    private boolean mWorkspaceLoading = true;
    private boolean mExecuteFinishLoading = false;
    private boolean mSoscStateChangeOnLoading = false;
    private final HashSet<ShortcutInfo> mAllLoadedShortcut = new HashSet<>();
    private ReadWriteLockHelper mReadWriteLockHelper = new ReadWriteLockHelper();

    private DragController mDragController;
    private MinusOneScreenView mMinusOneScreenView;
    private ArrayList<ShortcutInfo> mNewInstalledApps = new ArrayList<>();
    private boolean mIsRecentStyleGuideShown;
    private AlertDialog mRecentStyleGuideDialog;
    private boolean mIsShowOtherDialog;
    private SetupWizardServiceHelper mSetupWizardServiceHelper;

    private Handler mHandler = new Handler();

    private boolean mIsLauncherReady;

    private boolean mAdded = false;

    public ArrayList<Gadget> mGadgets = new ArrayList<>();

    private void initSetupWizardHelper(Intent intent) {
        mSetupWizardServiceHelper = new SetupWizardServiceHelper(this);
        mSetupWizardServiceHelper.bindService();
    }

    private void notifySetupWizardServiceLauncherReady() {
        if (mSetupWizardServiceHelper != null) {
            mSetupWizardServiceHelper.notifyServiceLauncherReady();
            Log.d("Launcher", "notifySetupWizardServiceLauncherReady");
            unbindSetupWizardService();
        }
    }

    private void unbindSetupWizardService() {
        if (mSetupWizardServiceHelper != null) {
            mSetupWizardServiceHelper.unbindService();
        }

    }

    private void showGridDialog() {
        boolean displayLayoutUpgradeDialogFlag = PreferenceUtils.getInstance().getBoolean("display_layout_upgrade_dialog",false);
        if(displayLayoutUpgradeDialogFlag){
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R$string.layout_upgrade_toast_title)
                    .setMessage(R$string.layout_upgrade_toast_message)
                    .setPositiveButton(R$string.layout_upgrade_toast_button, null)
                    .create();
            // Dismissing clears the preference so the upgrade dialog is shown only once, then
            // releases the guide dialog that was held back while this one was up.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d("Launcher", "grid_upgrade_dialog dismiss");
                    PreferenceUtils.getInstance().putBoolean("display_layout_upgrade_dialog", false);
                    mIsShowOtherDialog = false;
                    showRecentLayoutStyleGuideDialog();
                }
            });
            alertDialog.show();
            // Set after show so showRecentLayoutStyleGuideDialog stays blocked until this dialog
            // is dismissed.
            mIsShowOtherDialog = true;
        }
    }

    @Override
    public void onStateTransitionComplete(ILauncherState finalState) {
        if (!finalState.isOverview()) {
            showRecentLayoutStyleGuideDialog();
        }
    }

    private void showRecentLayoutStyleGuideDialog() {
        // The guide shows at most once per instance and only when the launcher is resumed, in the
        // normal state, done loading and free of other dialogs; each blocked caller simply returns
        // and a later state change or dialog dismissal retries.
        if (!RecentsLayoutUtil.INSTANCE.isSupportStackLayout() || mIsRecentStyleGuideShown || mIsPause || !mStateManager.getState().isNormal() || mIsShowOtherDialog || !mExecuteFinishLoading) {
            return;
        }
        mIsRecentStyleGuideShown = true;
        // The global setting is written before the dialog is shown, so the guide counts as seen
        // even if the user never answers it.
        Settings.Global.putInt(getContentResolver(),
                "recents_new_layout_style_guide", 1);
        Log.d("Launcher", "showRecentLayoutStyleGuideDialog");
        mRecentStyleGuideDialog = new AlertDialog.Builder(this)
                .setTitle(R$string.recents_guide_dialog_title)
                .setMessage(R$string.recents_guide_dialog_message)
                .setView(R$layout.dialog_recents_layout_style_guide)
                .setNegativeButton(R$string.recents_guide_dialog_negative_button, null)
                .setPositiveButton(R$string.recents_guide_dialog_positive_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button switches the task stack layout style to
                                // 2; the negative button just dismisses.
                                RecentsAndFSGestureUtils.setTaskStackViewLayoutStyle(BaseLauncher.this, 2);
                            }
                        }
                )
                .setEnableDialogImmersive(false)
                .create();
        mRecentStyleGuideDialog.show();
    }

    /**
     * Re-applies the animation size and image to a guide dialog that is already showing; does
     * nothing if it is absent or hidden.
     */
    private void reloadRecentStyleGuideResource() {
        if (mRecentStyleGuideDialog == null || !mRecentStyleGuideDialog.isShowing()) {
            return;
        }
        LottieAnimationView animationView = (LottieAnimationView) mRecentStyleGuideDialog.findViewById(R$id.stack_anim_view);
        if (animationView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = animationView.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelSize(R$dimen.recents_layout_style_guide_img_width);
        layoutParams.height = getResources().getDimensionPixelSize(R$dimen.recents_layout_style_guide_img_height);
        animationView.setImageResource(R$drawable.task_stack_view_layout_style_stack);
    }

    private void loadSoscLayout() {
        Executors.UI_HELPER_EXECUTOR.execute(() -> {
            SoscEvent soscEvent = LauncherSoscController.getInstance().getSoscEvent();
            LauncherSoscController.getInstance().initSoscEvent(soscEvent);
            // A layout reload is forced either when the split state is half split or when the sosc
            // state changed while the workspace was still loading, since that change could not be
            // applied then.
            if (soscEvent.isHalfSoscSplit() || mSoscStateChangeOnLoading) {
                soscEvent.anim = true;
                reLoadLayoutOnSoscChange(soscEvent, false);
            }
        });
    }

    public void addMinusOneView() {
        if (!mAdded) {
            loadPaView();
        }
    }

    /**
     * Only MtzGadget instances whose tag is a GadgetInfo are collected; the toast appears only
     * when at least one gadget was removed.
     */
    private void checkInvalidateGadget() {
        ArrayList<GadgetInfo> invalidateGadgets = new ArrayList<>();
        for (Gadget gadget : mGadgets) {
            if (gadget instanceof MtzGadget) {
                boolean isInvalidate = ((MtzGadget) gadget).isInvalidateGadget();
                if (isInvalidate && gadget.getTag() instanceof GadgetInfo) {
                    invalidateGadgets.add((GadgetInfo) gadget.getTag());
                }
            }
        }
        if (!invalidateGadgets.isEmpty()) {
            removeGadgets(invalidateGadgets);
            Toast.makeText(Application.getInstance(), R$string.remove_invalidate_gadget_tips, Toast.LENGTH_LONG).show();
        }
    }

    private void refreshProgressIcons() {
        mReadWriteLockHelper.runRead(() -> {
            for (ShortcutInfo info : mAllLoadedShortcut) {
                if (info instanceof RemoteShortcutInfo) {
                    info.onIconChanged(BaseLauncher.this);
                }
            }
        });
    }

    private void refreshAllAppsIcon() {
        MamlUtils.clearMamlCache();
        // Groups package names per user so onPackageIconsUpdated is called once per user instead
        // of once per app; for example apps a and b of user 0 and app a of user 10 give two calls.
        final HashMap<UserHandle, HashSet<String>> updateMaps = new HashMap<>();
        for (IAppInfo app : mModel.getAllAppList().getAllAppsList()) {
            HashSet<String> packageNames = updateMaps.get(app.getUser());
            if (packageNames == null) {
                packageNames = new HashSet<>();
                updateMaps.put(app.getUser(), packageNames);
            }
            packageNames.add(app.getPackageName());
        }

        for (UserHandle user : updateMaps.keySet()) {
            HashSet<String> packs = updateMaps.get(user);
            mModel.onPackageIconsUpdated(packs, user);
        }
    }

    /**
     * Runs after the unlock animation; a destroyed activity returns at once, and mWorkspaceLoading
     * is cleared only after the model, folder and label checks below have been started.
     */
    private void afterShowUserPresentAnimation(boolean synchronizeTitle) {
        if (isDestroyed()) {
            return;
        }
        for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
            long screenId = mWorkspace.getScreenIdByIndex(i);
            if (!mWorkspace.isDefaultScreen(screenId)) {
                mWorkspace.getScreen(i).setVisibility(View.VISIBLE);
            }
        }
        // Elderly mode always aligns icons itself and clears the align flag, so the normal
        // alignScreenIfNeed path is skipped there.
        if (LauncherModeController.isElderlyManMode()) {
            mWorkspace.showQuickCallCellLayoutTitle();
            if (DeviceConfigs.isCanAlignIconsInOldMan()) {
                mWorkspace.alignIconsToTopWithSaveDb();
            }
            mWorkspace.showAddContactButtonInQuickCallCellLayout();
            PreferenceUtils.getInstance().setShouldAlignScreen(false);
        } else {
            alignScreenIfNeed(synchronizeTitle);
        }
        ILauncherProvider provider = IModel.Companion.getInstance().getLauncherProvider();
        // The provider's request aligns only its second screen and is reset afterwards so it
        // happens once.
        if (provider.isNeedAlignScreen()) {
            mWorkspace.getCellLayoutById(provider.getSecondScreenId()).alignIconsToTopWithSaveDb(true);
            provider.setAlignScreen(false);
        }
        // Pre-load folder content
        preloadFolderContent();

        checkAllAppsLabel();
        addNewInstallIndicator();
        if (AndroidVersionUtils.ATLEAST_OREO) {
            checkAllUserDeepShortcuts();
        }
        mReadWriteLockHelper.runRead(() -> MarketUtils.startUserGuide(Application.getLauncherApplication(), mAllLoadedShortcut));

        mApplicationsMessage.requestUpdateMessages(true);
        ScreenLoaderHelper.getInstance().allScreenLoaded();
        mWorkspaceLoading = false;

        startTaplusService();
        startAndBindServiceIfNeed();
        mNotificationCallback.recreateNotificationChangeListener();

        AppCategoryManager instance = AppCategoryManager.getInstance();
        HashSet<String> packageNames = new HashSet<>();
        // Package names are copied under the read lock so the category task works on a snapshot
        // rather than the shared set.
        mReadWriteLockHelper.runRead(() -> {
            for (ShortcutInfo info : mAllLoadedShortcut) {
                packageNames.add(info.getPackageName());
            }
        });
        instance.initAppCategoryListAsync(getApplicationContext(), packageNames);
        AsyncTaskExecutorHelper.getEventBus().post(new LoadingFinishMessage());
        updateAppsView();
        // Refresh the page indicator
        Optional.ofNullable(getLauncherIndicator()).ifPresent(LauncherIndicator::refreshIndicator);
        mSearchBarContainer.trackShow();
        // Marked ready only after loading finished and the indicator and search bar were updated,
        // so isLauncherReady callers see a fully loaded workspace.
        mIsLauncherReady = true;
        addHomeFeedContainer();

        // The unstable build dialog is flagged as shown before it appears, so it is offered only
        // once.
        if (DeviceConfig.needShowUnstableDialog()) {
            DeviceConfig.setUnstableDialogShowed(true);
            TextView textView = (TextView)LayoutInflater.from(this).inflate(R$layout.two_lines_text_view,null);
            textView.setText(R$string.unstable_dialog_title);
            new AlertDialog.Builder(this).setCustomTitle(textView)
                    .setMessage(R$string.unstable_dialog_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    public boolean isLauncherReady() {
        return mIsLauncherReady;
    }

    private void alignScreenIfNeed(boolean synchronizeTitle) {
        boolean shouldAlign = PreferenceUtils.getInstance().shouldAlignScreen();
        if (shouldAlign && synchronizeTitle) {
            String ignoreScreenString = PreferenceUtils.getInstance().getIgnoreAlignScreenList();
            String[] ignoreScreenArray = null;
            if (!TextUtils.isEmpty(ignoreScreenString)) {
                ignoreScreenArray = ignoreScreenString.split(",");
            }

            for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
                long screenId = mWorkspace.getScreenIdByIndex(i);
                if (!mWorkspace.isDefaultScreen(screenId)) {
                    // The ignore list is split from one comma string and searched with
                    // Arrays.binarySearch, which needs the array sorted in natural String order;
                    // an unsorted list such as "12,3" can miss a match and align a screen meant to
                    // be skipped.
                    if (ignoreScreenArray == null || Arrays.binarySearch(ignoreScreenArray, String.valueOf(screenId)) < 0) {
                        mWorkspace.getCellLayoutById(screenId).alignIconsToTopWithSaveDb(true);
                    }
                }
            }
        }
        // The preference flag and ignore list are cleared whenever alignment was requested, even
        // when synchronizeTitle is false and nothing was aligned, so a pending alignment is
        // consumed once per load either way.
        if (shouldAlign) {
            PreferenceUtils.getInstance().setIgnoreAlignScreenList(null);
            PreferenceUtils.getInstance().setShouldAlignScreen(false);
        }
    }

    private void updateAppsView() {
        // Updating new installed apps
        for (ShortcutInfo itemInfo : mNewInstalledApps) {
            getAllAppsStore().updateTitleTip(itemInfo);
        }
    }

    /**
     * Enters editing state 7, closes any open folder and always reports folder close through the
     * callback, with an animation only when animator scale allows it.
     */
    public void onReorganizeStarted(FolderOpenCloseCallback callback) {
        setEditingState(7);
        if (isFolderShow()) {
            closeFolder(!AnimatorDurationScaleHelper.isCloseAnimator(), callback);
        } else {
            callback.onFolderCloseAnimFinish();
        }
        // Leaves the minus one screen by snapping to index 1.
        if (isMinusScreenShowing()) {
            mMinusOneScreenView.snapToScreen(1);
        }
    }

    private void refreshFolderIcons(){
        mFolderManager.refreshFolderIcons();
    }

    private void preloadFolderContent() {
        mFolderManager.preloadFolderContent();
    }

    private void checkAllUserDeepShortcuts() {
        for (UserHandle user : UserManagerCompat.getInstance(this).getUserProfiles()) {
            final UserHandle currentUser = user;
            // Deep shortcuts of each profile are checked only after that user is unlocked, off the
            // UI thread; failures are only logged.
            LauncherAsyncTaskExecutorHelper.waitForUserUnlockAndRunOnNonUiThread(() -> checkDeepShortcuts(currentUser), (e) -> Log.d("Launcher", "checkAllDeepShortcuts", e), user);
        }
    }

    private boolean isDeepShortcutMatchCurrentMode(ShortcutInfoCompat shortcutInfo) {
        boolean isElderShortcut = false;
        if (shortcutInfo.getExtras() != null) {
            isElderShortcut = shortcutInfo.getExtras().getBoolean("is_elderly_man_shortcut", false);
        }
        boolean currentElderMode = LauncherModeController.isElderlyManMode();
        // A contacts shortcut is kept only when its elderly flag matches the current mode; a
        // missing extras bundle counts as not elderly.
        return isElderShortcut == currentElderMode;
    }

    private void checkDeepShortcuts(UserHandle user) {
        Log.d("Launcher", "checkDeepShortcuts, use " + user + " check deep shortcut");
        ArrayList<DeepShortcutInfo> loadedDeepShortcutList = getLoadedDeepShortcutList(LauncherUtils.getUserId(user), null, null);
        HashMap<String, DeepShortcutInfo> allDeepShortcutMap = new HashMap<>();
        for (DeepShortcutInfo existShortcut : loadedDeepShortcutList) {
            allDeepShortcutMap.put(existShortcut.getDeepShortcutKey(), existShortcut);
        }
        for (ShortcutInfoCompat detail : PinShortcutRequestUtils.queryForPinnedShortcuts(this, null, user)) {
            if ("com.android.contacts".equalsIgnoreCase(detail.getPackage()) && !isDeepShortcutMatchCurrentMode(detail)) {
                Log.d("Launcher", "checkDeepShortcuts, contact deep shortcut don't match currentMode");
                continue;
            }
            // The key is user id, package and shortcut id joined with no separator, and must match
            // getDeepShortcutKey for loaded shortcuts to be found.
            String deepShortcutKey = LauncherUtils.getUserId(detail.getUserHandle()) + detail.getPackage() + detail.getId();
            if (allDeepShortcutMap.containsKey(deepShortcutKey)) {
                ShortcutInfo info = allDeepShortcutMap.get(deepShortcutKey);
                // Matched keys are removed so that whatever is left after the loop is loaded but
                // no longer pinned, and is removed below.
                allDeepShortcutMap.remove(deepShortcutKey);
                Log.d("Launcher", String.format("checkUserDeepShortcuts, update deepShortcut(%s, %s, %s)", detail.getUserHandle(), detail.getPackage(), detail.getId()));
                mHandler.post(new ShortcutChangeTask(info, null, detail, this));
            } else {
                Intent intent = Utilities.makeInstallShortcutIntent(detail);
                mHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Item type 14 is requested; a null result means the shortcut
                                // could not be built and nothing is added.
                                DeepShortcutInfo deepShortcutInfo = (DeepShortcutInfo) getShortcutInfo(intent, null, 14);
                                if (deepShortcutInfo != null) {
                                    deepShortcutInfo.setIconPackage(detail.getPackage());
                                    Log.d("Launcher", String.format("checkUserDeepShortcuts, add deepShortcut(%s, %s, %s)", detail.getUserHandle(), detail.getPackage(), detail.getId()));
                                    deepShortcutInfo.addToLauncher(BaseLauncher.this);
                                }
                            }
                        }
                );
            }
        }
        for (DeepShortcutInfo removeShortcutInfo : allDeepShortcutMap.values()) {
            Log.d("Launcher", String.format("checkUserDeepShortcuts, remove deepShortcut(%s, %s, %s)", removeShortcutInfo.getUser(), removeShortcutInfo.getPackageName(), removeShortcutInfo.getDeepShortcutId()));
            mHandler.post(new ShortcutChangeTask(null, removeShortcutInfo, null, this));
        }
    }

    private void checkAllAppsLabel() {
        mReadWriteLockHelper.runRead(() -> {
            PackageManager manager = getPackageManager();
            Iterator<ShortcutInfo> allLoadedAppsIterator = mAllLoadedShortcut.iterator();
            while (allLoadedAppsIterator.hasNext()) {
                ShortcutInfo shortCutInfo = allLoadedAppsIterator.next();
                Intent intent = shortCutInfo.mIntent;
                final Intent shortCutIntent = new Intent();
                shortCutIntent.setComponent(intent.getComponent());
                // Whether this is the last entry is captured on the reading thread while the
                // iterator is valid; the background tasks only see the captured flag, so the
                // locale key is written by the task for the final shortcut.
                boolean isLast = !allLoadedAppsIterator.hasNext();
                // Each label check runs on the background thread outside the read lock, so it only
                // uses the shortcut and its copied component intent captured here, never the
                // shared set.
                BackgroundThread.post(
                        () -> {
                            mModel.updateItemUserInDatabase(BaseLauncher.this, shortCutInfo);
                            CharSequence result = null;
                            if (shortCutInfo.itemType == 0) {
                                // Both direct boot flags are passed so the activity resolves
                                // whether or not the user is unlocked yet.
                                ResolveInfo resolve = manager.resolveActivity(shortCutIntent, PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);
                                if (resolve == null) {
                                    // An unresolved activity returns before the locale key is
                                    // stored, so if the last shortcut cannot be resolved the key
                                    // is not updated on this pass.
                                    return;
                                }
                                result = resolve.activityInfo.loadLabel(manager);
                            } else {
                                result = shortCutInfo.getTitle(BaseLauncher.this);
                            }
                            // An empty or unchanged label needs no database write; the last task
                            // still records the current language so the check can be skipped next
                            // time for the same locale.
                            if (TextUtils.isEmpty(result) || result.equals(shortCutInfo.getLabel())) {
                                if (isLast) {
                                    Log.i("Launcher", "check lable is last " + isLast);
                                    PreferenceUtils.putString(this, DeviceConfigs.getCurrentModeLastLabelLocaleKey(), Utilities.getCurrentLanguage());
                                }
                                return;
                            }
                            final CharSequence cs = result;
                            // The label and icon view are changed on the handler's thread, since
                            // the view must not be touched from the background thread.
                            mHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (cs != null) {
                                                shortCutInfo.setLabelAndUpdateDB(cs, BaseLauncher.this);
                                                shortCutInfo.updateBuddyIconView(BaseLauncher.this);
                                            }
                                        }
                                    }
                            );
                            if (isLast) {
                                Log.i("Launcher", "check lable is last " + isLast);
                                PreferenceUtils.putString(this, DeviceConfigs.getCurrentModeLastLabelLocaleKey(), Utilities.getCurrentLanguage());
                            }
                        }
                );
            }
        });
    }

    /**
     * Cancels any drag and clears the touch cell of the current page, which may be null.
     */
    @Override
    public void resetDragItems() {
        MultiSelectMonitor.getMonitor().onAppsAdded();
        mDragController.cancelDrag();
        CellLayout cellLayout = mWorkspace.getCurrentCellLayout();
        if (cellLayout != null) {
            cellLayout.resetTouchCellInfo();
        }
    }

    @Override
    public boolean isFolderDragging(IFolderInfo info) {
        return mDragController.isFolderDragging(info);
    }

    @Override
    public void onProgressShortcutIconRemoved(IShortcutInfo info) {
        if (info.getBuddyIconView() instanceof ProgressShortcutIcon) {
            ProgressShortcutIcon icon = (ProgressShortcutIcon) info.getBuddyIconView();
            icon.onIconRemoved();
        }
    }
}
