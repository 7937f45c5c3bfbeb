package com.miui.home.launcher;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import com.miui.home.ItemIcon;
import com.miui.home.app.R;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.animate.SpringAnimator;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolder;
import com.miui.home.folder.api.IFolderCling;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.folder.api.IFolderInfoEx;
import com.miui.home.folder.api.IFolderView;
import com.miui.home.isolate.AnimatorDurationScaleHelper;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.anim.FolderCreationBg;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.multiselect.MultiSelectModeMenu;
import com.miui.home.launcher.multiselect.MultiSelectMonitor;
import com.miui.home.launcher.newInstallIndicator.NewInstallIndicatorControllerInstance;
import com.miui.home.launcher.search.QuickSearchBarWidgetView;
import com.miui.home.launcher.shortcuts.ShortcutMenuManager;
import com.miui.home.launcher.uninstall.BoomAnimHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.home.state.api.EditStateChangeReason;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.sosc.module.SoscEvent;
import com.miui.launcher.utils.BoostHelper;
import com.miui.launcher.utils.LauncherUtils;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miuix.appcompat.app.AlertDialog;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener, Callbacks,
        ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener,
        DragListener, EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener, SoscingListener,
        ILauncher, FolderOpenCloseCallback {
    public IFolder mFolderManager;
    private Workspace mWorkspace;
    private EditModeThumbnailView mCurrentThumbnailView = null;

    private IFolderCling mFolderCling;
    private ShortcutMenuLayer mShortcutMenuLayer;
    private DragController mDragController;

    private WorkspaceThumbnailView mWorkspacePreview;
    private MultiSelectModeMenu mMultiSelectModeMenu;
    private LauncherMode mLauncherMode = LauncherModeController.getCurrentMode();

    private boolean mInAutoFilling = false;
    private boolean mEditingModeExiting = false;
    private int mEditingState = 7;
    private Set<LauncherAppWidgetInfo> mWidgetItems = new HashSet<>();
    private boolean mCloseFolderByGesture = false;
    private SpringAnimator mScreenContentAnimator = new SpringAnimator();
    private WeakReference<View> mLastClickViewRef;
    private WeakReference<View> mLastClickServiceDeliveryRef;
    private ErrorBar mErrorBar;
    private SearchBar mSearchBar;
    private Application mLauncherApp;
    private QuickSearchBarWidgetView mQuickSearchBarWidgetView;
    private DropTargetBar mDropTargetBar;
    private HotSeats mHotSeats;


    /**
     * Fallback for when launching an item's intent found no activity. Returns true when the click
     * has been handled here: a backup toast, a market dialog, or a relaunch. Returns false so the
     * caller can report the failure. An empty or null package name returns false at once.
     */
    private boolean handleActivityNotFound(final String pkgName, Intent intent) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }

        //is this backuping app?
        if (intent.getComponent() != null && intent.hasExtra("profile")){
            ComponentName component = intent.getComponent();
            UserHandle user = (UserHandle) intent.getParcelableExtra("profile");
            // Backup is checked before anything else. An app being backed up or restored may fail
            // to start even though it is installed, and the user gets a toast instead of an
            // install prompt. Backup state 1 shows the backup message and state 2 shows the
            // restore message. Any other state still consumes the click without a toast.
            if (LauncherUtils.isAppBackupRunning(BaseLauncher.this, component.getPackageName(), user)){
                int state = LauncherUtils.getBackupState(this);
                Log.d("Launcher", "click backuping app(" + component.getPackageName() + "|" + user + "), state=" + state);
                if (state == 1){
                    Toast.makeText(this, R.string.app_being_backup_message, Toast.LENGTH_SHORT).show();
                }else if (state == 2){
                    Toast.makeText(this, R.string.app_being_restored_message, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }

        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The package is not installed. The install dialog is offered only when a market
            // shortcut exists on the launcher. Without one, the code falls through to the activity
            // query below, which finds nothing for a missing package and returns false.
            final ShortcutInfo marketInfo = getFirstAppInfo("com.xiaomi.market", false);
            if (marketInfo != null) {
               new AlertDialog.Builder(this)
                        .setTitle(R.string.guide_install_app_title)
                        .setMessage(R.string.guide_install_app_msg)
                        .setNegativeButton(R.string.cancel_btn_label, null)
                        .setPositiveButton(R.string.confirm_btn_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
                                intent.setClassName("com.xiaomi.market", "com.xiaomi.market.ui.AppDetailActivity");
                                try {
                                    Application.getLauncherApplication()
                                            .startActivity(getApplicationContext(), intent, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).create()
                        .show();
                return true;
            }
        }

        // Look up the package's launcher activities
        Intent packageInfo = new Intent(Intent.ACTION_MAIN);
        packageInfo.addCategory(Intent.CATEGORY_LAUNCHER);
        packageInfo.setPackage(pkgName);
        List<ResolveInfo> info = pm.queryIntentActivities(packageInfo, 0);
        // A relaunch happens only when the package has exactly one launcher activity. Zero or
        // several matches leave the choice unresolved and return false.
        if (info.size() == 1) {
            // Check if there is a single activity, and launch that
            packageInfo.setComponent(
                    new ComponentName(
                            info.get(0).activityInfo.packageName,
                            info.get(0).activityInfo.name));
            try {
                // Calls super with request code -1, so no result is delivered back. It also skips
                // this class's own start handling, which keeps a failed launch from coming back
                // into this fallback.
                super.startActivityForResult(packageInfo, -1, null);
            } catch (Exception ex) {
                Log.e("Launcher", "handleActivityNotFound start market error", ex);
            }
            return true;
        }
        return false;
    }

    private void prepareAppWidget(LauncherWidgetView hostView, LauncherAppWidgetInfo info) {
        mWidgetItems.add(info);
        if (!info.isRestore()) {
            info.onBindAppWidget(this, hostView);
        }
    }

    public void cancelAppToHomeAnim() {
        BaseRecentsImpl baseRecentsImpl = mLauncherApp.getRecentsImpl();
        if (baseRecentsImpl != null && baseRecentsImpl.getNavStubView() != null) {
            baseRecentsImpl.getNavStubView().cancelAppToHomeAnim();
        }
    }

    public void openFolder(IFolderInfo folderInfo, IFolderIcon icon, IFolder.OpenFolderType type) {
        mFolderManager.openFolder(folderInfo, icon, type);
    }

    public void announceFolderOpenOrClose(IFolderInfo folderInfo, boolean isOpen) {
        if (folderInfo != null) {
            CharSequence folderTitle = folderInfo.getTitle(this);
            final int stringRes = isOpen ?
                    R.string.announce_for_open_folder : R.string.announce_folder_close;
            Utilities.announceForAccessibility(() -> getString(stringRes, folderTitle));
        }
    }

    /**
     * True while the shortcut menu layer has not yet resized to match the current split-screen
     * state. On a foldable in large-screen mode, width is compared: the layer should be narrower
     * than the root while split (state != -1), and as wide as the root otherwise. On other devices
     * the same check is made on height, using the half-split state.
     */
    private boolean isShortcutMenuLayerHeightChanging() {
        SoscEvent soscEvent = LauncherSoscController.getInstance().getSoscEvent();
        int shortcutMenuLayerHeight = mShortcutMenuLayer.getHeight();
        int shortcutMenuLayerWidth = mShortcutMenuLayer.getWidth();
        View rootView = getRootView();
        int rootHeight = rootView.getHeight();
        int rootWidth = rootView.getWidth();

        if (DeviceConfigs.isInFoldDeviceLargeScreenMode(this)) {
            return (soscEvent.state != -1 && shortcutMenuLayerWidth == rootWidth)
                    || (soscEvent.state == -1 && shortcutMenuLayerWidth != rootWidth);
        }
        return (soscEvent.isHalfSoscSplitByState() && shortcutMenuLayerHeight == rootHeight)
                || (!soscEvent.isHalfSoscSplitByState() && shortcutMenuLayerHeight != rootHeight);
    }

    private void startFolderClingBlur(boolean opened, boolean withBg) {
        if (BlurUtilities.isThreeLayerBlurSupported()){
            updateEditViewBlurMode(true);
        }else {
            BlurUtils.fastBlurWhenOpenOrCloseFolder(this, withBg);
        }
    }

    public void updateEditViewBlurMode(boolean normalMode){
        if (mCurrentThumbnailView != null){
            mCurrentThumbnailView.updateEditModeThumbnailViewBlurMode(normalMode);
        }
        if (mDropTargetBar != null){
            mDropTargetBar.updateUninstallDropTargetBlurMode(normalMode);
        }
        if (mMultiSelectModeMenu != null){
            mMultiSelectModeMenu.updateViewBlurMode(normalMode);
        }
    }

    private void onScreenContentHide() {
        StreamUtils.stream(
                Arrays.<ViewGroup>asList(mHotSeats, mWorkspace, mSearchBar, mQuickSearchBarWidgetView))
                .forEach(v -> v.setVisibility(View.INVISIBLE));
    }

    public void closeFolder() {
        closeFolder(!AnimatorDurationScaleHelper.isCloseAnimator());
    }

    private void cancelFolderAnimations() {
        UiThread.INSTANCE.remove(mScreenContentAnimator.getStartDelayRunnable());
        mScreenContentAnimator.cancel();
    }

    @Override
    public void closeFolder(boolean animate) {
        closeFolder(animate, false, false);
    }

    public void closeFolder(boolean animate, FolderOpenCloseCallback callback) {
        mFolderManager.closeFolder(animate, false, false, false);
        mFolderManager.addCallback(callback);
    }

    public void closeFolder(boolean animate, boolean fromState, boolean fromDragUninstall) {
        mFolderManager.closeFolder(animate, fromState, fromDragUninstall, mCloseFolderByGesture);
    }

    /**
     * Lists the conditions under which a close-folder request is ignored. A folder during a boom
     * animation blocks closing only when it still holds more than one item. The log recomputes the
     * state checks, so its values are taken at a later moment than result.
     */
    private boolean noNeedCloseFolder() {
        boolean isInFolderFindPos = getWorkspace().isInDragTargetViewFindPos();
        boolean isBoomAnimating = BoomAnimHelper.isBoomAnimating();
        boolean isBlockByBoomFolderAnim = isBoomAnimating && mFolderCling.getFolderInfo() != null
                && mFolderCling.getFolderInfo().count() > 1;
        boolean result = isUninstallDialogShowing()
                || isInState(LauncherState.ALL_APPS)
                || isBlockByBoomFolderAnim
                || isShortcutMenuLayerHeightChanging()
                || isInFolderFindPos;
        Log.i("Launcher", "noNeedCloseFolder: " + result
                + ", isUninstallDialogShowing: " + isUninstallDialogShowing()
                + ", isInState(ALL_APPS): " + isInState(LauncherState.ALL_APPS)
                + ", isBoomAnimating: " + BoomAnimHelper.isBoomAnimating()
                + ", isShortcutMenuLayerHeightChanging: " + isShortcutMenuLayerHeightChanging()
                + ", isInFolderFindPos: " + isInFolderFindPos);
        return result;
    }

    public void enableFolderInteractive(boolean enable) {
        if (isFolderOpened()) {
            mFolderCling.enableInteractive(enable);
        }
    }

    public boolean isFolderOpened() {
        return mFolderCling != null && mFolderCling.isOpened();
    }

    public boolean isFolderShow() {
        return mFolderCling != null && mFolderCling.getView().getVisibility() == View.VISIBLE;
    }

    public boolean canTouchControllerInterceptTouchEvent(boolean checkIsInNormalEditing) {
        int workspaceTouchState = mWorkspace.getTouchState();
        boolean inNormalEditing = checkIsInNormalEditing && isInNormalEditing();
        boolean isWidgetsViewShown = isWidgetThumbnailViewShowing();
        boolean isRemoveDialogShowing = isUninstallDialogShowing();

        // Touch controllers may intercept only when nothing else owns the gesture: no open folder,
        // no normal editing (when requested), no widget panel, no uninstall dialog, and no
        // default-screen preview. A workspace scroll blocks interception only in NORMAL state
        // outside drawer mode. Workspace touch states 1 and 3 also block it.
        return !isFolderOpened()
                && !inNormalEditing
                && !isWidgetsViewShown
                && !isRemoveDialogShowing
                && !(mWorkspace.isScrolling() && isInState(LauncherState.NORMAL)
                && !LauncherModeController.isDrawerMode())
                && workspaceTouchState != 1
                && workspaceTouchState != 3
                && !isDefaultScreenPreviewShowing();
    }

    public boolean isFolderAnimating() {
        return mFolderManager.isFolderAnimating();
    }

    View getCurrentOpenedFolder() {
        if (isFolderOpened()) {
            return mFolderCling.getView();
        }
        return null;
    }

    public boolean isViewInFolder(View v) {
        return v != null && (v.getTag() instanceof ShortcutInfo) && ((ShortcutInfo) v.getTag()).isInFolder();
    }

    @Override
    public boolean onLongClick(View v) {
        // Any running folder or screen-content animation is finished first, so the long-press sees
        // a settled layout.
        folderAnimSkipToEnd();
        // Every early exit returns true, so the long-press is consumed and no normal click follows
        // it.
        if (mInAutoFilling){
            return true;
        }

        if (getStateManager().isInOverViewState()) {
            return true;
        }
        if (isBackCoverChanged()) {
            return true;
        }
        if (isInLayoutPreview()){
            return true;
        }

        CellLayout.CellInfo cellInfo;
        View currentView;

        // Items inside a folder are dragged as views. Workspace items are resolved through the
        // CellLayout's tag, which holds the cell under the touch.
        if (isViewInFolder(v)) {
            currentView = v;
            cellInfo = null;
        } else {
            CellLayout currentCellLayout;
            if (v instanceof CellLayout) {
                currentCellLayout = (CellLayout) v;
            } else if (v.getParent() instanceof CellLayout) {
                currentCellLayout = (CellLayout) v.getParent();
            } else {
                currentCellLayout = null;
            }

            if (currentCellLayout != null) {
                cellInfo = (CellLayout.CellInfo) currentCellLayout.getTag();
                currentView = cellInfo.cell;
            } else {
                currentView = null;
                cellInfo = null;
            }
            if (currentView instanceof FolderCreationBg) {
                return true;
            }
        }

        if (currentView != null) {
            // A view that is already detached, for example mid-removal, cannot be dragged.
            if (currentView.getParent() == null) {
                return true;
            }
            mLastClickViewRef = new WeakReference<>(currentView);
            mLastClickServiceDeliveryRef = new WeakReference<>(currentView);
            BoostHelper.getInstance().bindCore(currentView, 400L);

            // When dragging is disabled, a shortcut menu may still open for views that support it.
            // Otherwise a toast is shown and a fake long click is performed instead.
            if (Utilities.isDragDisable() && !ShortcutMenuManager.canShowShortcutMenu(currentView)) {
                Utilities.showDragDisableToast(this);
                mWorkspace.performFakeLongClick();
                return true;
            }

            Object tag = currentView.getTag();
            if (mLauncherMode.isIconPositionFixed(currentView)) {
                return true;
            }

            // A multi-item drag starts only when the pressed item is part of a selection of at
            // least two. A single selected item is dragged on its own.
            if (MultiSelectMonitor.getMonitor().contains(tag) && MultiSelectMonitor.getMonitor().getSelectCount() > 1) {
                dragMultiItems(currentView, false, null);
            } else {
                dragSingleItem(cellInfo, currentView);
            }
        }
        return true;
    }

    public void folderAnimSkipToEnd() {
        mFolderManager.folderAnimSkipToEnd();
        mScreenContentAnimator.skipToEnd();
    }

    public boolean isDragAnimRunning() {
        DragView dragView = mDragController.getDragObjectDragView();
        if (dragView != null) {
            return dragView.isTargetAnimateRunning();
        }
        return false;
    }

    private void dragSingleItem(CellLayout.CellInfo cellInfo, View currentView) {
        if (isViewInFolder(currentView)) {
            MiuiHomeLog.debug("Launcher", "dragSingleItem: item is in folder");
            mFolderCling.getFolder().startDrag(currentView);
        } else {
            MiuiHomeLog.debug("Launcher", "dragSingleItem: item is not in folder");
            mWorkspace.startDrag(cellInfo);
        }
        if (currentView.getTag() instanceof ShortcutInfo) {
            ((ShortcutInfo) currentView.getTag()).saveCheckedStatus();
        }
        MultiSelectMonitor.getMonitor().onDragItem(currentView);
    }

    private void dragMultiItems(View currentView, boolean autoDrag, DropTarget autoDragTarget) {
        // The pressed view is moved to the front first, so the checked arrays below start with it.
        // shortcutInfos and dragSources are read as parallel arrays of the same order and length.
        MultiSelectMonitor.getMonitor().moveDragViewToFirst(currentView);
        ShortcutInfo[] shortcutInfos = MultiSelectMonitor.getMonitor().getCheckedShortcutInfos();
        DragSource[] dragSources = MultiSelectMonitor.getMonitor().getCheckedDragSources();

        boolean isInFolder = false;
        if (isFolderOpened() && currentView != null && (currentView.getTag() instanceof ShortcutInfo)) {
            isInFolder = true;
            mFolderCling.getFolder().beforeDragStart(((ShortcutInfo) currentView.getTag()).cellX);
        }

        MiuiHomeLog.debug("Launcher", "Drag in folder ?" + isInFolder + " isauto ? " + autoDrag);

        if (!autoDrag) {
            // Without auto drag, items are removed from their sources only if the drag actually
            // started. With an auto drag target, items are removed before the auto drag begins.
            // With no target, they are removed after it.
            if (mDragController.startDrag(shortcutInfos, false, DeviceConfig.getDragIconScaleRatio() * Workspace.getScreenScaleRatio(), dragSources, 0, 1, false)) {
                removeItemsFromSourceWhenMultiDrag(shortcutInfos, dragSources);
            }
        } else {
            if (autoDragTarget != null) {
                removeItemsFromSourceWhenMultiDrag(shortcutInfos, dragSources);
                mDragController.startAutoDrag(shortcutInfos, dragSources, autoDragTarget, 0, 1);
            } else {
                mDragController.autoDrag(shortcutInfos, dragSources, 0, 1);
                removeItemsFromSourceWhenMultiDrag(shortcutInfos, dragSources);
            }
        }

        if (isInFolder) {
            mFolderCling.getFolder().afterDragStart();
        }
        MultiSelectMonitor.getMonitor().onDragMultiItems();
    }


    public DragSource getDragSourceForCancelUninstall(View view) {
        if (view != null && (view.getTag() instanceof ShortcutInfo)) {
            final ShortcutInfo info = (ShortcutInfo) view.getTag();
            // Returns null whenever a folder is open, even for items that have a source.
            if (isFolderOpened()) return null;

            if (info.isInWorkspace()) {
                return getWorkspace();
            } else if (info.isInFolder()) {
                return getParentFolderIcon(info);
            } else if (info.isInHotseat()) {
                return getHotSeats().getContent();
            }
        }
        return null;
    }

    private void removeItemsFromSourceWhenMultiDrag(ShortcutInfo[] shortcutInfos, DragSource[] dragSources) {
        MiuiHomeLog.debug("Launcher", "removeItemsFromSourceWhenMultiDrag");
        for (int i = 0; i < shortcutInfos.length; i++) {
            // Workspace items are detached from the page. Folder items are removed from their
            // FolderInfo, and the folder icon preview is refreshed so it no longer shows them.
            if (dragSources[i] instanceof Workspace) {
                mWorkspace.onDragStarted(shortcutInfos[i].getBuddyIconView());
            }
            if (dragSources[i] instanceof IFolderView) {
                // Assumes a folder with id container exists. A null here would throw.
                IFolderInfoEx folderInfo = (IFolderInfoEx) getFolderInfoById(shortcutInfos[i].container);
                folderInfo.remove(shortcutInfos[i], NewInstallIndicatorControllerInstance.getController().canFolderShowIndicator());
                folderInfo.notifyDataSetChanged();
                if (folderInfo.getBuddyIconView() != null) {
                    folderInfo.getBuddyIconView().loadItemIcons(false);
                }
            }
            shortcutInfos[i].saveCheckedStatus();
        }
    }

    public boolean isFreeStyleExists() {
        return new File(Utilities.DATA_PATH).exists();
    }

    public boolean isPreviewShowing() {
        return mWorkspacePreview.isShowing();
    }

    public void forceHideErrorBar() {
        mErrorBar.forceToHide();
    }

    public boolean isInEditing() {
        // Editing states appear as bare numbers here. 7 means not editing, and it is the target of
        // every exit path in this class.
        return mEditingState != 7;
    }

    public boolean isInShortcutMenuState() {
        return mEditingState == 17;
    }

    public boolean isMultiSelectEnabled() {
        // Multi-select is available in states 8 and 10. Only state 10 means selecting is actually
        // in progress.
        return mEditingState == 8 || mEditingState == 10;
    }

    public boolean isInNormalEditing() {
        return isInNormalEditing(mEditingState);
    }

    public boolean isInMultiSelecting() {
        return mEditingState == 10;
    }

    public boolean isInDisableEditing() {
        return mEditingState == 7;
    }

    public int getEditingState() {
        return mEditingState;
    }

    public boolean isInQuickOrEditingModeExiting() {
        // Quick mode (9) counts as exiting, along with the explicit exiting flag.
        return mEditingModeExiting || mEditingState == 9;
    }

    public boolean isInQuickMode() {
        return mEditingState == 9;
    }

    @Override
    public boolean isInLayoutPreview() {
        return mEditingState == 19;
    }

    public boolean isCurrentEditingStateNeedHideAssistantPoint() {
        return mEditingState == 8
                || mEditingState == 10
                || mEditingState == 19;
    }

    /**
     * Rejects a requested editing-state change. In quick mode (9), or while the folder rename
     * field is visible, only a change back to state 7 is allowed. Any other time the request is
     * rejected only while the workspace editing animation runs. This method reads
     * getFolderCling().getFolder() unconditionally, so the folder cling must already exist.
     */
    private boolean rejectEditingModeChanging(int newEditState) {
        // editing in quick mode.
        if (mEditingState == 9) return newEditState != 7;
        // renaming folder label, only allow leaving editing
        else if (getFolderCling().getFolder().isRenameEditVisible())
            return newEditState != 7;
        // reject while the editing mode animation is running
        return mWorkspace.inEditingModeAnimating();
    }

    private void addOnStateChangeFinishRunnable(Runnable onEditingStateChangeFinish) {
        mWorkspace.setEditingStateChangeFinishRunnable(onEditingStateChangeFinish);
    }

    public void setEditingState(int newEditState) {
        setEditingState(newEditState, null, null);
    }

    public void setEditingState(int newEditState, EditStateChangeReason reason) {
        setEditingState(newEditState, null, reason);
    }

    public void setEditingState(int newEditState, Runnable onEditingStateChangeFinish, EditStateChangeReason reason) {
        setEditingState(newEditState, onEditingStateChangeFinish, reason, null);
    }

    public void hideShortcutMenuWithoutAnim() {
        hideShortcutMenuWithoutAnim(null);
    }

    public void hideShortcutMenuWithoutAnim(EditStateChangeReason reason) {
        // Marks the menu to skip its hide animation before the state change to 7 triggers the
        // hide.
        mShortcutMenuLayer.setWithoutAnimNextHide();
        setEditingState(7, null, reason);
    }
}
