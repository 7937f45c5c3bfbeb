package com.miui.home.launcher;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import com.miui.home.ItemIcon;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.LauncherSettings;
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.common.messages.CancelGestureAnimationMessage;
import com.miui.home.common.multithread.BackgroundThread;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.data.IBackAnimView;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolder;
import com.miui.home.folder.api.IFolderCling;
import com.miui.home.folder.api.IFolderInfoEx;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.common.ReadWriteLockHelper;
import com.miui.home.launcher.common.ResultRunnable;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.compat.LauncherFsGestureCompat;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.multiselect.MultiSelectMonitor;
import com.miui.home.launcher.newInstallIndicator.NewInstallIndicatorControllerInstance;
import com.miui.home.launcher.oldman.ContactsColorizedPortraitController;
import com.miui.home.launcher.operationicon.MarketCustomizeIconVisibleMonitor;
import com.miui.home.launcher.progress.ProgressShortcutInfo;
import com.miui.home.launcher.touch.FeedTransController;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener,
        Callbacks, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener, DragListener,
        EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener, SoscingListener,
        ILauncher, FolderOpenCloseCallback {

    private AllAppsContainerView mAppsView;
    private AllAppsTransitionController mAllAppsController;
    private HotSeats mHotSeats;
    private Workspace mWorkspace;
    private SearchBar mSearchBar;
    private ShortcutMenuLayer mShortcutMenuLayer;

    private IFolderCling mFolderCling;
    public IFolder mFolderManager;
    private boolean mIsIconCopyAnimating;
    private IBackAnimView mCurSelectedIcon;
    public ArrayList<Gadget> mGadgets = new ArrayList<>();
    private boolean mWorkspaceLoading = true;
    private FeedTransController mFeedTransController;

    public static final String[] specialClassSuffixEndArray;

    private int mEditingState = 7;

    protected ILauncherModel mModel;
    private final HashSet<ShortcutInfo> mAllLoadedShortcut = new HashSet<>();

    private ReadWriteLockHelper mReadWriteLockHelper = new ReadWriteLockHelper();

    private LaunchAppAndBackHomeAnimTarget mClosingShortcutIcon;

    private ArrayList<ShortcutInfo> mNewInstalledApps = new ArrayList<>();
    private boolean mShowFsTransAnimation;
    private ContactsColorizedPortraitController mContactsColorizedPortraitController =
            new ContactsColorizedPortraitController();
    private Handler mHandler = new Handler();
    private boolean mIconAnimatingAbort = false;
    private IconContainerFetcher mIconContainerFetcher = new IconContainerFetcher();
    private boolean mStartedMamlAnimation = false;

    public DesktopIcon getShowingShortcutIcon(String from, int userId) {
        mClosingShortcutIcon = null;
        if (this.mWorkspaceLoading || this.isUninstallDialogShowing() || this.isInEditing()
                || this.isMinusScreenShowing() || this.isInState(LauncherState.FEED_STATE)
                || mFeedTransController.isShow()) {
            return null;
        }
        String targetComponent = LauncherFsGestureCompat.getComponentName(from);
        ComponentName componentName = Utilities.reConstructComponentName(targetComponent);
        if (componentName == null) {
            return null;
        }
        if (mAllAppsController != null && mAllAppsController.isShow()) {
            return mAppsView.getShowingShortcutIcon(componentName, userId);
        }
        ShortcutInfo info = null;
        List<ShortcutInfo> shortcutInfoList = getShortcutInfo(componentName, userId, 1, 14, 0);
        if (shortcutInfoList == null || shortcutInfoList.size() <= 0) {
            // retry matching by package name only
            shortcutInfoList = getShortcutInfo(new ComponentName(componentName.getPackageName(), ""), userId, 1, 14, 0);

            Log.d("Launcher"
                    , "getShowingShortcutIcon, ignore component=" + componentName
                            + " className, find result=" + shortcutInfoList);
        }
        if (shortcutInfoList != null && shortcutInfoList.size() > 0) {
            info = getLastLaunchShortcutIcon(shortcutInfoList);
            if (shortcutInfoList.size() > 1) {
                Log.d("Launcher", "getShowingShortcutIcon, find more than one infos"
                        + ", select lastTime info=" + (info != null ? info.printIdentity() : "null"));
            }
        } else if (!this.isDrawerMode()) {
            info = getLastLaunchApp();
        }
        if (info == null) {
            return null;
        }
        ShortcutIcon lastLaunchIcon = null;
        if (!mFolderCling.isOpened()) {
            if (info.isInFolder()) {
                IFolderInfoEx folderInfoEx = (IFolderInfoEx) getFolderInfoById(info.container);
                if (folderInfoEx != null && mWorkspace.isIdInCurrentScreen(folderInfoEx.getItemInfo().screenId)
                        && folderInfoEx.getBuddyIconView().getFolderIconType() == 2) {
                    componentName = Utilities.reConstructComponentName(LauncherFsGestureCompat.getComponentName(targetComponent));
                    mClosingShortcutIcon = folderInfoEx.getBuddyIconView().getPreviewByComponentName(componentName, userId, info.id);
                }
            } else if (info.container == -101L && this.mEditingState == 7) {
                lastLaunchIcon = info.getBuddyIcon();
            } else if (info.container == -100L && mWorkspace.isIdInCurrentScreen(info.screenId)) {
                lastLaunchIcon = info.getBuddyIcon();
            }
        } else if (mFolderCling.getFolderId() == info.container
                && info.isIconFullyVisible(mFolderCling.getContentOriginalLocation())) {
            lastLaunchIcon = info.getBuddyIcon();
        }
        return lastLaunchIcon;
    }

    private ShortcutInfo getLastLaunchShortcutIcon(List<ShortcutInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return null;
        }
        ShortcutInfo shortcutInfoResult = infos.get(0);
        for (int i = 1; i < infos.size(); i++) {
            ShortcutInfo shortcutInfoInit = infos.get(i);
            if (shortcutInfoInit.getLastLaunchTime() > shortcutInfoResult.getLastLaunchTime()) {
                shortcutInfoResult = shortcutInfoInit;
            }
        }
        return shortcutInfoResult;
    }

    public boolean hasMoved() {
        return mIconAnimatingAbort || isFolderOpened();
    }

    public void onWorkspaceScroll() {
        if (needCancelBackAnimationWhenWorkspaceScroll()) {
            abortBackAnimationOnChange();
        }
        if (!mFolderCling.isOpened()) {
            mFolderManager.folderAnimSkipToEnd();
        }
        endDragViewContainerBlurAnim();
    }

    @Override
    public void endDragViewContainerBlurAnim() {
        if (!this.isInShortcutMenuState() && !this.isInQuickMode() && mShortcutMenuLayer.getShortcutMenu() != null) {
            mShortcutMenuLayer.getShortcutMenu().endBlurAnim();
        }
    }

    private boolean needCancelBackAnimationWhenWorkspaceScroll() {
        if (mCurSelectedIcon instanceof IShortcutIcon) {
            ShortcutInfo info = (ShortcutInfo) mCurSelectedIcon.getTag();
            return info != null && !info.isInHotseat();
        } else {
            return true;
        }
    }

    public void onMinusOneScreenViewScroll() {
        abortBackAnimationOnChange();
    }

    public void onWorkspaceScreenChanged() {
        MarketCustomizeIconVisibleMonitor.Companion.getInstance().onWorkspaceScreenChanged(this);
    }

    public void onFolderOpenOrClose(boolean isOpen) {
        Log.d("Launcher", "onFolderOpenOrClose isOpen=" + isOpen);
        abortBackAnimationOnChange();
        endDragViewContainerBlurAnim();
        getWidgetTypeIconAnimHelper().clearWidgetTypeIconCache(true);
        AsyncTaskExecutorHelper.getEventBus().post(new CancelGestureAnimationMessage());

        // hide the views behind an open folder from accessibility services
        StreamUtils.stream(Arrays.<ViewGroup>asList(mHotSeats, mWorkspace, mSearchBar)).forEach(view ->
                view.setImportantForAccessibility(isOpen ? View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : View.IMPORTANT_FOR_ACCESSIBILITY_AUTO));
    }

    private void abortBackAnimationOnChange() {
        mIconAnimatingAbort = true;
        if (mIsIconCopyAnimating) {
            cancelIconBackAnimation();
        }
    }

    private void cancelIconBackAnimation() {
        mHandler.removeCallbacks(mBackHomeAnimationStop);
        mHandler.post(mBackHomeAnimationStop);
        Log.d("Launcher", "cancelMiuiThumbnailAnimation");
        Utilities.cancelMiuiThumbnailAnimation(Application.getInstance());
    }

    public void setCurSelectedIcon(IBackAnimView curSelectedIcon) {
        mIconAnimatingAbort = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCurSelectedIcon != null) {
                    mIconAnimatingAbort = true;
                    mBackHomeAnimationStop.run();
                    mIconAnimatingAbort = false;
                }
                mCurSelectedIcon = curSelectedIcon;
            }
        });
        mHandler.removeCallbacks(mBackHomeAnimationStop);
    }

    public void notifyMiuiAnimationStart() {
        if (mIconAnimatingAbort) {
            cancelIconBackAnimation();
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCurSelectedIcon != null) {
                    if (!mShowFsTransAnimation) {
                        mCurSelectedIcon.onBackAnimStart();
                    }
                    mCurSelectedIcon.updateBackAnim("back_home_start");
                    mIsIconCopyAnimating = true;
                    mIconAnimatingAbort = false;
                }
            }
        });

        mStartedMamlAnimation = false;
        mHandler.removeCallbacks(mBackHomeAnimationStop);
        mHandler.postDelayed(mBackHomeAnimationStop, 1500);
    }

    public void notifyMiuiAnimationEnd() {
        mIconAnimatingAbort = false;
        mHandler.post(mBackHomeAnimationStop);
    }

    private void onLauncherComeBackFromOtherApp(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            AnalyticalDataCollector.trackHomeComeBackEvent(pkgName);
        }
    }

    public LaunchAppAndBackHomeAnimTarget getClosingShortcutIcon() {
        if (mClosingShortcutIcon != null && mClosingShortcutIcon.isTargetAttachedToWindow()) {
            return mClosingShortcutIcon;
        }
        return null;
    }

    public void clearCurSelectedShortcutIcon() {
        mClosingShortcutIcon = null;
    }

    public Bitmap getShowingItem(String from, int userId, Rect r) {
        onLauncherComeBackFromOtherApp(from);
        final IBackAnimView icon = (IBackAnimView) getShowingShortcutIcon(from, userId);
        if (icon instanceof ShortcutIcon) {
            mClosingShortcutIcon = (ShortcutIcon) icon;
            setCurSelectedIcon(icon);
        }
        return null;
    }

    public ShortcutInfo getFirstAppInfo(String packageName, boolean includeRecent) {
        ResultRunnable<ShortcutInfo> result = new ResultRunnable<ShortcutInfo>() {
            @Override
            public void run() {
                if (mAllLoadedShortcut.isEmpty()) {
                    setResult(null);
                    return;
                }
                for (ShortcutInfo shortcutInfo : mAllLoadedShortcut) {
                    if (TextUtils.equals(shortcutInfo.getPackageName(), packageName)
                            && (includeRecent || shortcutInfo.itemType == 0)) {
                        setResult(shortcutInfo);
                        break;
                    }
                }
            }
        };
        mReadWriteLockHelper.runRead(result);
        return result.getResult();
    }

    @Override
    public IShortcutInfo getFirstRussiaPreInstallInfo(String packageName) {
        ResultRunnable<ShortcutInfo> result = new ResultRunnable<ShortcutInfo>() {
            @Override
            public void run() {
                if (mAllLoadedShortcut.isEmpty()) {
                    setResult(null);
                    return;
                }
                for (ShortcutInfo shortcutInfo : mAllLoadedShortcut) {
                    if (TextUtils.equals(shortcutInfo.getPackageName(), packageName)
                            && shortcutInfo.itemType == 17) {
                        setResult(shortcutInfo);
                        break;
                    }
                }
            }
        };
        mReadWriteLockHelper.runRead(result);
        return result.getResult();
    }

    @Override
    public HashSet<String> getMatchedPackageNames(Integer... itemType) {
        if (itemType == null || itemType.length == 0) {
            return null;
        }
        final List itemTypeList = new ArrayList<>(Arrays.asList(itemType));
        ResultRunnable<HashSet<String>> result = new ResultRunnable<HashSet<String>>() {
            @Override
            public void run() {
                HashSet<String> packageNames = new HashSet<>();
                if (mAllLoadedShortcut.isEmpty()) {
                    setResult(null);
                    return;
                }
                String currentPkgName;
                for (ShortcutInfo shortcutInfo : mAllLoadedShortcut) {
                    currentPkgName = shortcutInfo.getPackageName();
                    if (!TextUtils.isEmpty(currentPkgName) && itemTypeList.contains(shortcutInfo.itemType)) {
                        packageNames.add(currentPkgName);
                    }
                }
                setResult(packageNames);
            }
        };
        mReadWriteLockHelper.runRead(result);
        return result.getResult();
    }

    private String getSpecialSuffixEnd(ComponentName target) {
        if (TextUtils.isEmpty(target.getClassName())) {
            return "";
        }
        for (String specialSuffixEnd : specialClassSuffixEndArray) {
            if (target.getClassName().endsWith(specialSuffixEnd)) {
                return specialSuffixEnd;
            }
        }
        return "";
    }

    public List<ShortcutInfo> getShortcutInfo(final ComponentName cn, final int userId,
                                              Integer... itemType) {
        if (itemType == null || itemType.length == 0 || cn == null) {
            return null;
        }
        final List itemTypeList = new ArrayList<>(Arrays.asList(itemType));
        ResultRunnable<ArrayList<ShortcutInfo>> result = new ResultRunnable<ArrayList<ShortcutInfo>>() {
            @Override
            public void run() {
                String specialEnd = getSpecialSuffixEnd(cn);
                ArrayList<ShortcutInfo> shortcutInfos = new ArrayList<>();
                int shortcutInfoUserId;
                Intent intent;
                for (ShortcutInfo shortcutInfo : mAllLoadedShortcut) {
                    shortcutInfoUserId = shortcutInfo.getUserId();
                    intent = shortcutInfo.mIntent;
                    if (intent != null && intent.getComponent() != null
                            && shortcutInfoUserId == userId
                            && itemTypeList.contains(shortcutInfo.itemType) && !shortcutInfo.isPairIcon()) {
                        if (cn.equals(shortcutInfo.mIntent.getComponent()) ||
                                (cn.getPackageName().equals(shortcutInfo.mIntent.getComponent().getPackageName())
                                        && TextUtils.isEmpty(cn.getClassName()))) {
                            shortcutInfos.add(shortcutInfo);
                        } else if (!TextUtils.isEmpty(specialEnd)
                                && !TextUtils.isEmpty(shortcutInfo.mIntent.getComponent().getClassName())
                                && shortcutInfo.mIntent.getComponent().getClassName().endsWith(specialEnd)) {
                            shortcutInfos.add(shortcutInfo);
                        }
                    }
                }
                setResult(shortcutInfos);
            }
        };
        mReadWriteLockHelper.runRead(result);
        return result.getResult();
    }

    @Override
    public ArrayList<IShortcutInfo> getAllLoadedShortcut() {
        ResultRunnable<ArrayList<IShortcutInfo>> resultRunnable = new ResultRunnable<ArrayList<IShortcutInfo>>() {
            @Override
            public void run() {
                setResult(new ArrayList<>(mAllLoadedShortcut));
            }
        };
        mReadWriteLockHelper.runRead(resultRunnable);
        return resultRunnable.getResult();
    }

    public ArrayList<Gadget> getAllGadgets() {
        return new ArrayList<>(this.mGadgets);
    }

    @Override
    public ArrayList<IFolderInfo> getAllFolders() {
        return new ArrayList<>(mFolderManager.getAllFolders());
    }

    public ContactsColorizedPortraitController getContactsColorizedPortraitController() {
        return mContactsColorizedPortraitController;
    }

    @Override
    public IFolder getFolderManager() {
        return mFolderManager;
    }

    public boolean isFolderSheetShow() {
        return mFolderManager.isFolderSheetShow();
    }

    void addToAppsList(ShortcutInfo shortcutInfo) {
        if (shortcutInfo.mIntent != null) {
            mReadWriteLockHelper.runWrite(() -> mAllLoadedShortcut.add(shortcutInfo));
            Application application = Application.getLauncherApplication(this);
            if (shortcutInfo.itemType == 0) {
                BackgroundThread.post(
                        () -> shortcutInfo.checkCanBeDeleted(application)
                );
            }
        }
        if (shortcutInfo.isNewInstalled()) {
            mNewInstalledApps.add(shortcutInfo);
        }
    }

    public void removeFromAppsList(ShortcutInfo shortcutInfo) {
        mReadWriteLockHelper.runWrite(() -> mAllLoadedShortcut.remove(shortcutInfo));
        if (shortcutInfo.isNewInstalled()) {
            removeFromNewInstalledList(shortcutInfo);
        }
        shortcutInfo.onRemovedFromLauncher(this);
    }

    public void removeFromNewInstalledList(ShortcutInfo shortcutInfo) {
        mNewInstalledApps.remove(shortcutInfo);
    }

    public void removeProgressIcon(ProgressShortcutInfo progressInfo) {
        removeShortcutIcon(progressInfo, true);
    }

    public void removeShortcutIcon(final ShortcutInfo shortcutInfo, boolean removeFromDB) {
        tryRemoveFromFolderInfo(shortcutInfo);
        removeFromItsContainer(shortcutInfo.getBuddyIconView());
        MultiSelectMonitor.getMonitor().uncheckShortcut(shortcutInfo);
        removeFromAppsList(shortcutInfo);
        Log.d("Launcher", "removeShortcutIcon, info=(" + shortcutInfo.printDetail() + "), removeFromDB=" + removeFromDB);
        if (removeFromDB) {
            mModel.deleteItemFromDatabase(this, shortcutInfo);
            fillEmpty(shortcutInfo);
            removeHotSeatsRecentCache(shortcutInfo);
        }
    }

    private void removeFromItsContainer(View icon) {
        mIconContainerFetcher.getIconContainerFromItemInfo(icon)
                .ifPresent(iconContainer -> iconContainer.removeIcon(icon));
    }

    private void tryRemoveFromFolderInfo(ShortcutInfo shortcutInfo) {
        IFolderInfo folderInfo = getParentFolderInfo(shortcutInfo);
        if (folderInfo != null) {
            if (isFolderOpened() && mFolderCling != null && mFolderCling.getFolder() != null &&
                    mFolderCling.getFolder().getContent() != null) {
                mFolderCling.getFolder().getContent().prepareRemoveItemAnimation();
            }
            Log.d("Launcher", "removeShortcutIcon, remove icon from folder, info=" + shortcutInfo.printDetail());
            folderInfo.remove(shortcutInfo.id,
                    NewInstallIndicatorControllerInstance.getController().canFolderShowIndicator());
        }
    }

    private boolean needRemoveFromDB(ShortcutInfo shortcutInfo) {
        return !LauncherSettings.isRetainedPackage(shortcutInfo.getPackageName())
                && (shortcutInfo.getRuntimeStatusFlags() & 2) == 0
                && !shortcutInfo.mIsRetained;
    }
}
