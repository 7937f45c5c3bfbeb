package com.miui.home.launcher;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.miui.home.ItemIcon;
import com.miui.home.app.R$layout;
import com.miui.home.app.R$string;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.KtUtilsKt;
import com.miui.home.common.utils.WidgetUtils;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolder;
import com.miui.home.folder.api.IFolderCling;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.folder.api.IFolderInfoEx;
import com.miui.home.folder.api.IFolderTools;
import com.miui.home.icon.api.IIcon;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.common.ScreenSizeChanged;
import com.miui.home.launcher.compat.ShortcutConfigActivityInfo;
import com.miui.home.launcher.convertsize.FolderIconConvertSizeController;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.maml.MaMlHostView;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.maml.MaMlWidgetView;
import com.miui.home.launcher.search.QuickSearchBarWidgetView;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryInfo;
import com.miui.home.launcher.widget.LauncherAppWidgetHostViewContainer;
import com.miui.home.launcher.widget.MIUIWidgetCompat;
import com.miui.home.launcher.widget.PendingAddWidgetInfo;
import com.miui.home.launcher.widget.WidgetHostViewLoader;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener,
        Callbacks, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener, DragListener,
        EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener, SoscingListener,
        ILauncher, FolderOpenCloseCallback {
    protected ILauncherModel mModel;
    public IFolder mFolderManager;
    private IFolderCling mFolderCling;
    private Workspace mWorkspace;
    private DropTargetBar mDropTargetBar;
    private AllAppsContainerView mAppsView;
    private WorkspaceThumbnailView mWorkspacePreview;
    private EditingEntryThumbnailView mEditingEntryView;
    private LayoutPreviewView mLayoutPreviewView;
    private SearchBarContainer mSearchBarContainer;
    private SearchBar mSearchBar;
    private QuickSearchBarWidgetView mQuickSearchBarWidgetView;
    private HotSeats mHotSeats;
    public ArrayList<Gadget> mGadgets = new ArrayList();
    public ArrayList<MaMlWidgetView> mMaMlViews = new ArrayList();
    private ShortcutMenuLayer mShortcutMenuLayer;
    private ErrorBar mErrorBar;
    private UninstallDialog mUninstallDialog;
    private boolean mIsAppLocating = false;
    private boolean mInAutoFilling = false;
    private boolean mWaitingForResult;
    private boolean mWorkspaceLoading = true;
    private boolean mFirstScreenLoaded = false;
    private boolean mExecuteFinishLoading = false;
    private LauncherAppWidgetHost mAppWidgetHost;
    private AppWidgetManager mAppWidgetManager;
    private ItemInfo mLastAddInfo = null;
    private Set<MaMlWidgetInfo> mMaMlItems = new HashSet();
    private Set<ServiceDeliveryInfo> mServiceDeliveryItems = new HashSet();
    private LauncherServiceDeliveryWidgetDelegate serviceDeliveryWidgetDelegate;

    public void onScreenSizeChanged() {
        // The cached wallpaper is used while the views below are resized.
        WallpaperUtils.useCache();
        mSearchBarContainer.onScreenSizeChanged();
        mSearchBar.onScreenSizeChanged();
        mQuickSearchBarWidgetView.onScreenSizeChanged();
        mWorkspace.onScreenSizeChanged();
        mFolderCling.onScreenSizeChanged();
        mHotSeats.onScreenSizeChanged();
        mWorkspacePreview.onScreenSizeChanged();
        mEditingEntryView.onScreenSizeChanged();
        mLayoutPreviewView.onScreenSizeChanged();
        AbstractFloatingView.changeScreenSize(getDragLayer());
        // The shortcut menu is left (editing state 7) before the layer is resized, so no menu
        // stays open at the old size.
        if (isInShortcutMenuState()) {
            setEditingState(7);
        }
        mShortcutMenuLayer.onScreenSizeChanged();
        if (mAppsView != null) {
            mAppsView.onScreenSizeChanged();
        }
        Optional.ofNullable(getLauncherIndicator()).ifPresent(indicator -> indicator.refreshIndicator(true, false));
        if (mUninstallDialog != null) {
            mUninstallDialog.onScreenSizeChanged();
        }
        // Widgets are told their new size before the ScreenSizeChanged event goes out and before
        // the widget host itself is updated.
        notifyWidgetSizeUpdate();
        AsyncTaskExecutorHelper.getEventBus().post(new ScreenSizeChanged());
        mAppWidgetHost.onScreenSizeChanged();
        if (isInMultiWindowMode()) {
            setAllAppsSheetShowOrHide();
        }
        setUpEditAnimations(false);
    }

    @Override
    public boolean onSearchRequested() {
        if (DeviceConfig.isGlobalSearchEnable(this) && !isInEditing()) {
            startSearch(null, false, null, true);
        }
        return true;
    }

    @Override
    public boolean isWorkspaceLoading() {
        return this.mWorkspaceLoading;
    }

    public boolean isFinishLoading() {
        return this.mExecuteFinishLoading;
    }
    public boolean isUninstallDialogShowing() {
        return this.mDropTargetBar.isUninstallDialogShowing();
    }

    public void cancelUninstallDialog() {
        if (mDropTargetBar != null) {
            this.mDropTargetBar.onCancelUninstall(false);
        }
    }

    private void uninstallDialogBlackoutEffectWithoutAnim() {
        if (mDropTargetBar != null) {
            this.mDropTargetBar.uninstallDialogBlackoutEffectWithoutAnim();
        }
    }

    public boolean isWorkspaceLocked() {
        // An open folder also counts as locked, in addition to the uninstall dialog or its
        // animation.
        return this.mDropTargetBar.isUninstallDialogShowing() || this.mDropTargetBar.isUninstallAnimShowing() || isFolderOpened();
    }

    public boolean isActivityLocked() {
        boolean uninstallAnimShowing = false;
        // A missing drop target bar counts as no uninstall animation running.
        boolean isUninstallAnimShowing = mDropTargetBar==null?uninstallAnimShowing:this.mDropTargetBar.isUninstallAnimShowing();
        Log.d("Launcher",
                "isActivityLocked: mInAutoFilling: " + this.mInAutoFilling + ", mWaitingForResult: " + this.mWaitingForResult + ", !isFirstScreenLoaded: " + !isFirstScreenLoaded() + ", mIsAppLocating: " + this.mIsAppLocating + ", mDropTargetBar.isUninstallAnimShowing(): " + isUninstallAnimShowing);
        // Any pending state blocks the activity: auto-filling, waiting for a result, first screen
        // not loaded yet, app locating, or the uninstall animation.
        if (this.mInAutoFilling || this.mWaitingForResult || !isFirstScreenLoaded() || this.mIsAppLocating
                || isUninstallAnimShowing) {
            return true;
        }
        return false;
    }

    public boolean isFirstScreenLoaded() {
        return this.mFirstScreenLoaded;
    }

    public boolean isUninstallDialogAnimShowing() {
        return this.mDropTargetBar.isUninstallAnimShowing();
    }

    /**
     * Asks the workspace for a free slot near the item's requested cell and span; on success it
     * writes the chosen cell and screen back into itemInfo, and on failure it leaves itemInfo
     * untouched and returns null.
     */
    private CellLayout.CellInfo locateItem(ItemInfo itemInfo, CellScreen screen) {
        CellLayout.CellInfo result = mWorkspace.findSlot(screen.getCellLayout().getScreenId(), itemInfo.cellX, itemInfo.cellY, itemInfo.spanX, itemInfo.spanY, false);
        if (result == null) {
            return null;
        }
        itemInfo.cellX = result.cellX;
        itemInfo.cellY = result.cellY;
        itemInfo.screenId = result.screenId;
        return result;
    }

    public int addAppWidget(LauncherAppWidgetInfo appWidgetInfo, CellScreen screen) {
        // -1 in any of screenId, cellX or cellY means no position yet, so a free slot must be
        // searched for on the given screen.
        boolean hasPosition = appWidgetInfo.screenId != -1 && appWidgetInfo.cellX != -1 && appWidgetInfo.cellY != -1;

        CellLayout.CellInfo cellInfo;
        if (hasPosition) {
            // The widget already has a desktop position, so use it as is
            CellLayout.CellInfo item = new CellLayout.CellInfo();
            item.cellX = appWidgetInfo.cellX;
            item.cellY = appWidgetInfo.cellY;
            item.spanX = appWidgetInfo.spanX;
            item.spanY = appWidgetInfo.spanY;
            // -100 is the container value this class also passes to moveItemInDatabase for items
            // placed directly on the desktop.
            item.container = -100;
            item.screenId = appWidgetInfo.screenId;
            cellInfo = item;
        } else {
            cellInfo = locateItem(appWidgetInfo, screen);
        }
        if (cellInfo != null) {
            int appWidgetId = addAppWidgetWithoutFindPlaceAgain(appWidgetInfo, screen);
            if (appWidgetId != -1) {
                // Items with status 1 or add source 1004 skip the delayed install step; for the
                // rest it runs one second after the add, once the view has been posted.
                if (appWidgetInfo.status != 1 && appWidgetInfo.addSource != 1004) {
                    mWorkspace.postDelayed(()-> installWidget(appWidgetInfo), 1000);
                }
            }
            return appWidgetId;
        }
        return -1;
    }

    public int addAppWidgetWithoutFindPlaceAgain(LauncherAppWidgetInfo launcherAppWidgetInfo, CellScreen screen) {
        LauncherAppWidgetProviderInfo providerInfo;
        // mLastAddInfo records the item being added so the result handler can find it later;
        // startPending marks it on its cell layout only when that screen currently exists.
        mLastAddInfo = launcherAppWidgetInfo;
        CellLayout cellLayout = mWorkspace.getCellLayoutById(launcherAppWidgetInfo.screenId);
        if (cellLayout != null) {
            mLastAddInfo.startPending(cellLayout);
        }
        int reuseId = launcherAppWidgetInfo.getAppWidgetId();
        // A new host id is allocated on every call, even when the item already carries one; the
        // old id is kept in reuseId only so its state can be moved across.
        int appWidgetId = this.mAppWidgetHost.allocateAppWidgetId();
        launcherAppWidgetInfo.appWidgetId = appWidgetId;
        // originWidgetId is set once, from the first id ever allocated for this item, and later
        // reallocations leave it unchanged.
        if (launcherAppWidgetInfo.originWidgetId < 0) {
            launcherAppWidgetInfo.originWidgetId = appWidgetId;
        }
        // A previous id that differs from the new one means the widget is moved to the new id
        boolean replaceWidget = reuseId > 0 && reuseId != appWidgetId;
        try {
            Bundle options = WidgetHostViewLoader.getDefaultOptionsForWidget(this, PendingAddWidgetInfo.newInstance(launcherAppWidgetInfo));
            if (WidgetUtils.bindAppWidgetIdIfAllowed(this, appWidgetId, launcherAppWidgetInfo.user, launcherAppWidgetInfo.getProvider(), options)) {
                providerInfo = LauncherAppWidgetProviderInfo.fromProviderInfo(this, this.mAppWidgetManager.getAppWidgetInfo(appWidgetId));
                if (replaceWidget) {
                    MIUIWidgetCompat.move(reuseId, appWidgetId);
                }
            } else {
                providerInfo = null;
            }
        } catch (IllegalArgumentException e) {
            this.mErrorBar.showError(R$string.failed_to_drop_widget_invalid);
            return -1;
        }
        // The config activity is started only for a freshly bound provider that asks for
        // configuration; a failed bind (null providerInfo) or a moved widget takes the direct
        // completion path below.
        if (providerInfo == null || !providerInfo.needsConfigure() || replaceWidget) {
            String pkg = launcherAppWidgetInfo.getProvider().getPackageName();
            String cls = launcherAppWidgetInfo.getProvider().getClassName();
            Intent createShortcutIntent = new Intent("android.intent.action.MAIN", null);
            createShortcutIntent.addCategory("android.intent.category.DEFAULT");
            createShortcutIntent.putExtra("appWidgetId", appWidgetId);
            if (pkg != null && cls != null) {
                createShortcutIntent.setClassName(pkg, cls);
            } else {
                createShortcutIntent.setAction("android.intent.action.CREATE_SHORTCUT");
                createShortcutIntent.putExtra("android.intent.extra.shortcut.NAME", launcherAppWidgetInfo.mLabel);
            }
            createShortcutIntent.putExtra("ScreenID", screen.getCellLayout().getScreenId());
            // Feeds the result through the same path as a configuration activity returning with
            // request code 5 and RESULT_OK (-1), so a widget that needs no configuration step, or
            // that is being moved to a new id, finishes adding without starting another activity.
            onActivityResult(5, -1, createShortcutIntent);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("start appWidgetProvider config activity(");
            sb.append(providerInfo.providerInfo.configure);
            sb.append(")");
            Log.d("Launcher", sb.toString());
            this.mAppWidgetHost.startConfigActivity(this, appWidgetId, 5);
        }
        return appWidgetId;
    }

    public void reloadGadget(int id) {
        // Iterates over a copy because addGadget appends to mGadgets while the loop runs, which
        // would otherwise break the iterator.
        Iterator it = new ArrayList(mGadgets).iterator();
        while (it.hasNext()) {
            Gadget gadget = (Gadget) it.next();
            GadgetInfo gadgetInfo = (GadgetInfo) gadget.getTag();
            if (gadgetInfo.getGadgetId() == id) {
                CellLayout cellLayout = mWorkspace.getCellLayoutById(gadgetInfo.screenId);
                // A gadget whose screen has no cell layout is left in place and not reloaded.
                if (cellLayout != null) {
                    cellLayout.removeChild(gadgetInfo);
                    mGadgets.remove(gadget);
                    gadget.onDestroy();
                    // The reloaded gadget is not written to the database again, since its record
                    // already exists.
                    addGadget(gadgetInfo, false, null);
                }
            }
        }
    }

    View addGadget(GadgetInfo gadgetInfo, boolean addToDatabase, Predicate<Gadget> filter) {
        ViewGroup view;
        Gadget gadget = GadgetFactory.createGadget(this, gadgetInfo);
        if (gadgetInfo.isMtzGadget()) {
            LauncherMtzGadgetView mtzView = (LauncherMtzGadgetView) LayoutInflater.from(this).inflate(R$layout.launcher_mtz_gadget, null);
            view = mtzView;
            view.setContentDescription(gadgetInfo.getMtzTitle());
            mtzView.setGadget(gadget);
        } else {
            view = gadget;
        }
        // This check comes after the themed-gadget branch, which calls setGadget with the possibly
        // null gadget; a null factory result still leaves nothing added.
        if (gadget == null) {
            return null;
        }
        // A rejecting filter drops the gadget before any database write or workspace insertion.
        if (filter != null && !filter.test(gadget)) {
            return null;
        }
        if (addToDatabase) {
            mModel.insertItemToDatabase(this, gadgetInfo);
        }
        // Lifecycle order matters: onAdded and onCreate run before the view is placed, onResume
        // only for the visible screen, and edit mode is applied last.
        gadget.onAdded();
        gadget.onCreate();
        mWorkspace.addInScreen(view, gadgetInfo.screenId, gadgetInfo.cellX, gadgetInfo.cellY, gadgetInfo.spanX, gadgetInfo.spanY, false);
        mWorkspace.requestLayout();
        this.mGadgets.add(gadget);
        if (this.mWorkspace.isIdInCurrentScreen(gadgetInfo.screenId)) {
            gadget.onResume();
        }
        if (isInEditing()) {
            gadget.onEditNormal();
        }
        // Themed gadgets may be backed by a mock app widget that needs a bound id
        ComponentName fakeComponentName = gadgetInfo.getMtzMockWidgetProvider();
        if (fakeComponentName != null) {
            try {
                int mockWidgetId = gadgetInfo.getMtzMockWidgetId();
                // The mock widget id is reused only while the widget manager still knows it;
                // otherwise a new id is allocated and stored on the gadget info before binding.
                if (mockWidgetId == -1 || this.mAppWidgetManager.getAppWidgetInfo(mockWidgetId) == null) {
                    mockWidgetId = this.mAppWidgetHost.allocateAppWidgetId();
                    gadgetInfo.setMtzMockWidgetId(mockWidgetId);
                }
                WidgetUtils.bindAppWidgetIdIfAllowed(this, mockWidgetId, gadgetInfo.getUser(), fakeComponentName, null);
            } catch (IllegalArgumentException ignore) {
            }
        }
        return view;
    }

    public View addMaMl(MaMlWidgetInfo maMlWidgetInfo, boolean addToDatabase, Predicate<MaMlHostView> filter) {
        MaMlWidgetView view = MaMlWidgetView.from(maMlWidgetInfo);
        // The view and info are tracked before the filter runs, so a rejected item still stays in
        // mMaMlViews and mMaMlItems.
        mMaMlViews.add(view);
        this.mMaMlItems.add(maMlWidgetInfo);
        if (filter != null && !filter.test(view.getHostView())) {
            return null;
        }
        if (addToDatabase) {
            this.mModel.insertItemToDatabase(this, maMlWidgetInfo);
            AnalyticalDataCollector.trackInstallMiuiWidget(this, maMlWidgetInfo);
        }
        this.mWorkspace.addInScreen(view, maMlWidgetInfo.screenId, maMlWidgetInfo.cellX, maMlWidgetInfo.cellY,
                maMlWidgetInfo.spanX, maMlWidgetInfo.spanY, false);
        this.mWorkspace.requestLayout();
        // Only a widget on the currently shown screen is resumed here; others stay paused until
        // their screen is shown.
        if (maMlWidgetInfo.screenId == this.mWorkspace.getCurrentScreenId()) {
            view.onResume();
        }
        return view;
    }

    public View addServiceDelivery(ItemInfo itemInfo, boolean addToDb) {
        // Anything other than a ServiceDeliveryInfo is rejected with null before any view is
        // created or any database row is written.
        if (!(itemInfo instanceof ServiceDeliveryInfo)) {
            Log.e("Launcher", "itemInfo is not a LauncherAppWidgetInfo " + itemInfo);
            return null;
        }
        LauncherAppWidgetHostViewContainer hostView = this.serviceDeliveryWidgetDelegate.createWidget((ServiceDeliveryInfo) itemInfo);
        if (addToDb) {
            this.mModel.insertItemToDatabase(this, itemInfo);
        }
        hostView.setTag(itemInfo);
        this.mWorkspace.addInScreen(hostView, itemInfo.screenId, itemInfo.cellX, itemInfo.cellY, itemInfo.spanX, itemInfo.spanY, false);
        // The item is tracked and reported only after it has been placed on the workspace.
        this.mServiceDeliveryItems.add((ServiceDeliveryInfo) itemInfo);
        AnalyticalDataCollector.trackInstallMiuiWidget(this, (ServiceDeliveryInfo) itemInfo);
        return hostView;
    }

    public void insertNewScreen(int screenId, Runnable runnable) {
        // The task fields are placeholders; only run() is used, to call the optional callback once
        // the new screen is ready.
        mWorkspace.insertNewScreen(screenId, new WaitForAddScreenReadyTask(null , -1L, 0L, 0, 0, true, null) {
            @Override
            public void run() {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    public boolean alreadyHasGadget(int gadgetId) {
        Iterator it = this.mGadgets.iterator();
        while (it.hasNext()) {
            if (((GadgetInfo) ((Gadget) it.next()).getTag()).getGadgetId() == gadgetId) {
                return true;
            }
        }
        return false;
    }

    public void startActivityForCreateShortcut(Intent intent) {
        startActivityForResult(intent, 1);
    }

    void onDropShortcut(IDragObject dragObject, Intent dataIntent) {
        mLastAddInfo = (ItemInfo) Optional.ofNullable(dragObject).map(IDragObject::getDragInfo).orElse(null);
        // Items carrying their own shortcut config activity are configured through it; everything
        // else goes through the plain create-shortcut request, code 1.
        if (mLastAddInfo != null && (mLastAddInfo instanceof ShortcutConfigActivityInfo)) {
            startConfigActivity();
        } else {
            startActivityForCreateShortcut(dataIntent);
        }
    }

    private void startConfigActivity() {
        CellLayout cellLayout = mWorkspace.getCellLayoutById(mLastAddInfo.screenId);
        if (cellLayout != null) {
            mLastAddInfo.startPending(cellLayout);
        }
        ((ShortcutConfigActivityInfo) mLastAddInfo).startConfigActivity(this, 1);
    }

    View onDropToggleShortcut(IDragObject dragObject) {
        mLastAddInfo = dragObject == null ? null : (ItemInfo) dragObject.getDragInfo();
        // dragObject is dereferenced here without a null check, so a null drag object throws even
        // though the line above allows it.
        ShortcutInfo searchInfo = (ShortcutInfo) (dragObject.getDragInfo());
        return completeAddShortcutToggle(searchInfo.getToggleId(), searchInfo.screenId);
    }

    View onDropSettingShortcut(IDragObject dragObject) {
        mLastAddInfo = dragObject == null ? null : (ItemInfo) dragObject.getDragInfo();
        Intent newIntent = ((ShortcutInfo) (dragObject.getDragInfo())).mIntent;
        return completeAddShortcut(newIntent);
    }

    IFolderIcon addFolderToCurrentScreen(IFolderInfo folderInfo, int cellX, int cellY) {
        // An open folder is closed first, before a folder icon is placed on the current screen.
        closeFolder();
        IFolderIcon view;
        // An id of -1 means the folder has no database row yet, so a new folder is created;
        // otherwise the existing one is inflated and its row is moved to the desktop container
        // (-100) at the given cell.
        if (folderInfo.getItemInfo().id == -1L) {
            view = createNewFolder(mWorkspace.getCurrentScreenId(), cellX, cellY);
        } else {
            view = IFolderTools.Companion.getInstance().fromXml(this, this.mWorkspace.getCurrentCellLayout(), folderInfo, this.mFolderManager);
            this.mModel.moveItemInDatabase(this, folderInfo.getItemInfo(), -100, mWorkspace.getCurrentScreenId(), cellX, cellY);
            Log.d("Launcher", "addFolderToCurrentScreen, info=" + folderInfo.getItemInfo().printDetail());
        }
        View folderView = view.asType(View.class);
        // The last argument is true while the workspace or activity is locked or still loading.
        this.mWorkspace.addInCurrentScreen(folderView, cellX, cellY, 1, 1, isWorkspaceLocked() || isActivityLocked() || isWorkspaceLoading());
        folderView.setOnClickListener(this);
        return view;
    }

    IFolderIcon createNewFolder(long screenId, int x, int y) {
        return createNewFolder(screenId, x, y, null);
    }

    public IFolderIcon createNewFolder(long screenId, int x, int y, String title) {
        FolderIconConvertSizeController folderIconConvertSizeController = FolderIconConvertSizeController.INSTANCE;
        // Both spans come from folder size type 2 in the convert-size controller.
        int spanX = folderIconConvertSizeController.getFolderSpanXFromType(2);
        int spanY = folderIconConvertSizeController.getFolderSpanYFromType(2);

        IFolderInfo iFolderInfo = mFolderManager.createNewFolder(this, screenId, x, y, spanX, spanY, title);
        return (IFolderIcon) IIcon.Impl.instance.createDesktopIcon(mWorkspace.getCurrentCellLayout(), iFolderInfo.getItemInfo());
    }

    @Override
    public void preRemoveItem(View item) {
        ViewGroup parent = (ViewGroup) item.getParent();
        if (parent instanceof CellLayout) {
            ((CellLayout) parent).preRemoveView(item);
        }
    }

    @Override
    public void removeFolder(View child) {
        ViewGroup parent = (ViewGroup) child.getParent();

        IFolderInfoEx folder = (IFolderInfoEx) child.getTag();
        // A folder view that is detached or has no info is logged and left alone, so nothing is
        // deleted from the database.
        if (parent == null || folder == null) {
            Log.d("Launcher", "removeFolder failed, parent:" + parent + ",info:" + folder, KtUtilsKt.newThrowableIfDebug());
            return;
        }
        // Order: detach the view, delete the folder's contents from the database, drop the folder
        // from the manager, then refill the freed cells.
        removeFromItsContainer(child);
        this.mModel.deleteUserFolderContentsFromDatabase(this, (ItemInfo) folder);
        removeFolder(folder);
        fillEmpty(folder.getItemInfo());
        folder.getPreinstallManager().onFolderDeleted();
    }

    /**
     * Removes the given folder through the folder manager.
     *
     * @param folderInfo
     *            The folder to remove.
     */
    public void removeFolder(IFolderInfo folderInfo) {
        this.mFolderManager.remove(folderInfo);
    }

    private void updateNavigationBarColor() {
        // The navigation bar is made transparent only in full-screen gesture mode, and only when a
        // window exists.
        if (DeviceConfigs.usingFsGesture() && getWindow() != null) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }
}
