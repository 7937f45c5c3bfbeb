package com.miui.home.launcher;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.KeyboardShortcutInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import com.miui.home.ItemIcon;
import com.miui.home.app.R;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.common.utils.TitleLoaderUtils;
import com.miui.home.data.IGadgetInfo;
import com.miui.home.data.IItemInfo;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolderInfoEx;
import com.miui.home.icon.api.IIcon;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.common.ReadWriteLockHelper;
import com.miui.home.launcher.common.ResultRunnable;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.newInstallIndicator.NewInstallIndicatorControllerInstance;
import com.miui.home.launcher.oldman.ElderlyManShortcut;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryInfo;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.common.ShortcutInfoCompat;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.utils.LauncherUtils;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

/**
 * Launcher base activity that binds model items to the workspace, hotseats and folders. It keeps
 * an index of loaded shortcuts in mAllLoadedShortcut, guarded by mReadWriteLockHelper.
 */
public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener, Callbacks, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener, DragListener, EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener, SoscingListener, ILauncher, FolderOpenCloseCallback {
    protected ILauncherModel mModel;
    private ApplicationsMessage mApplicationsMessage;
    public ArrayList<Gadget> mGadgets = new ArrayList<>();
    private Workspace mWorkspace;
    private HotSeats mHotSeats;
    private final HashSet<ShortcutInfo> mAllLoadedShortcut = new HashSet<>();
    private ReadWriteLockHelper mReadWriteLockHelper = new ReadWriteLockHelper();

    /**
     * Returns the created desktop icon view. It returns null when the item goes into a folder,
     * because the folder's own adapter shows it.
     */
    View addShortcut(ShortcutInfo item, boolean insert, boolean finishBinding) {
        View view = null;
        // An item whose parent folder icon exists is added to the folder's data instead of to a
        // cell.
        if (getParentFolderIcon(item) != null) {
            IFolderInfo userFolder = getParentFolderInfo(item);
            if (userFolder != null) {
                boolean showDefaultNotification = NewInstallIndicatorControllerInstance.getController().canFolderShowIndicator();
                userFolder.add(item, getLauncherMode(), showDefaultNotification);
                userFolder.notifyDataSetChanged();
                mApplicationsMessage.updateFolderMessage(userFolder);
            } else {
                // No view is created here, so the item is shown nowhere until it is bound again.
                Log.e("Launcher", "Can't find user folder of id " + item.container);
            }
        } else {
            // The icon is inflated against the current cell layout, but addInScreen places it by
            // item.screenId. The layout only supplies the context for creating the view.
            CellLayout layout = mWorkspace.getCurrentCellLayout();
            view = IIcon.Impl.instance.createDesktopIcon(layout, item);
            mWorkspace.addInScreen(view, item.screenId, item.cellX, item.cellY, 1, 1, insert, true, finishBinding);
        }
        return view;
    }

    @Override
    public void addItemToWorkspace(IItemInfo item, long screenId, long container, int cellX, int cellY, Runnable onFinishBind) {
        addItemToWorkspace((ItemInfo) item, screenId, container, cellX, cellY, false, onFinishBind);
    }

    public boolean isQuickCallScreenShowing() {
        return mWorkspace.isQuickCallScreenShowing();
    }

    public InstallShortcutBroadcastUtils.Result addContactShortcutToQuickCallCellLayout(ShortcutInfo item) {
        if (!mWorkspace.canAddShortcutToQuickCallCellLayout()) {
            return InstallShortcutBroadcastUtils.Result.OVERFLOW;
        }
        mWorkspace.hideAddContactButtonInQuickCallCellLayout();
        // Container -100 targets the workspace at screen 0, cell 0. The add-contact button is
        // hidden first so that it does not count as an occupant of that cell.
        addItemToWorkspace(item, 0, -100, 0, 0, false, null);
        mWorkspace.showAddContactButtonInQuickCallCellLayout();
        return InstallShortcutBroadcastUtils.Result.SUCCEED;
    }

    @Override
    public void removePendingWidget(ItemInfo itemInfo) {

        if (itemInfo instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo appWidgetInfo = (LauncherAppWidgetInfo) itemInfo;
            // Only widgets flagged removePending are detached. Clearing needPending stops the
            // widget from being treated as pending again.
            if (appWidgetInfo.removePending) {
                appWidgetInfo.needPending = false;
            } else {
                return;
            }
            View hostView = appWidgetInfo.hostView;
            if (hostView == null) {
                return;
            }
            // The host view may already be detached, so a null parent is skipped.
            ViewGroup parent = (ViewGroup) hostView.getParent();
            if (parent != null) {
                parent.removeView(hostView);
            }
        }
    }

    /**
     * Scrolls only when the item landed on the last screen after the load has finished. During a
     * load, jumping screens would move the user while items are still being bound.
     */
    private boolean isNeedScrollToNewScreen(ItemInfo item) {
        // checkAndResetScreenIdChangeByResize clears its flag as a side effect. Because of ||, the
        // flag is not read or cleared for pair icons.
        return (isPairIcon(item) || checkAndResetScreenIdChangeByResize(item))
                && (item.screenId == mWorkspace.getScreenIdByIndex(mWorkspace.getScreenCount() - 1) && !isWorkspaceLoading());
    }

    /**
     * 读取并重置条目因resize导致屏幕id改变的标记
     * @param itemInfo
     * @return 是否发生了resize导致屏幕位置改变
     */
    private boolean checkAndResetScreenIdChangeByResize(ItemInfo itemInfo) {
        if (itemInfo instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
            // The flag is consumed on read, so a second call returns false until the flag is set
            // again.
            boolean resultAndReset = shortcutInfo.isScreenIdChangeByResize();
            shortcutInfo.setScreenIdChangeByResize(false);
            return resultAndReset;
        }
        return false;
    }

    /**
     * Places the item at the requested position, or at a free cell if that position is invalid. It
     * then persists the item, binds its view, and finally runs onFinishBind.
     */
    public void addItemToWorkspace(ItemInfo item, long screenId, long container, int cellX, int cellY, boolean wait, final Runnable onFinishBind) {
        // The task captures the original requested position so a later retry can use it, for
        // example once a new screen is ready.
        WaitForAddScreenReadyTask addScreenReadyTask = new WaitForAddScreenReadyTask(item, screenId, container, cellX, cellY, wait, onFinishBind);
        // The requested position is written into item before validation, because isPosValidate
        // reads it from the item.
        updateItemPos(item, screenId, container, cellX, cellY);
        // This snapshot is compared with the final position below to decide whether a database
        // move is needed.
        ItemInfo tempItemInfo = item.clone();
        if (!mWorkspace.isPosValidate(item)) {
            // 位置无效时重新找位置，找不到或需要等待时直接返回
            Workspace.CellInfo cellInfo = findPosValidateCellInfo(item, wait, addScreenReadyTask);
            if (cellInfo == null) {
                // Null means the item was queued in mPosInvalidItems, deleted, or is waiting for a
                // new screen. In every case nothing is bound and onFinishBind is not run.
                return;
            }
            updateItemPos(item, cellInfo.screenId, -100, cellInfo.cellX, cellInfo.cellY);
        }
        if (isNeedScrollToNewScreen(item)) {
            mWorkspace.setCurrentScreen(mWorkspace.getScreenCount() - 1);
        }
        // An id of -1 means the item has never been stored, so it is inserted. Otherwise it is
        // moved only when its final position differs from the snapshot.
        if (item.id == -1) {
            Log.d("Launcher", "addItemToWorkspace, add item into db, item=" + item.printDetail());
            mModel.insertItemToDatabase(this, item);
        } else {
            if (!item.hasSamePosition(tempItemInfo)) {
                mModel.moveItemInDatabase(this, item, item.container, item.screenId, item.cellX, item.cellY);
                Log.d("Launcher", "addItemToWorkspace, move item in db, item=" + item.printDetail());
            }
        }
        if (item instanceof GadgetInfo) {
            addGadget((GadgetInfo)item, false, null);
        } else if (item instanceof MaMlWidgetInfo){
            addMaMl((MaMlWidgetInfo) item, false, null);
        } else if (item instanceof LauncherAppWidgetInfo) {
            addAppWidgetToWorkspace((LauncherAppWidgetInfo) item);
        } else if (item instanceof ServiceDeliveryInfo) {
            addServiceDelivery(item, false);
        }else {
            addItem(item, false, true);
        }

        // A ResultRunnable receives the placed item, with its final position, before it runs.
        if (onFinishBind instanceof ResultRunnable) {
            ResultRunnable<ItemInfo> resultRunnable = (ResultRunnable<ItemInfo>) onFinishBind;
            resultRunnable.setResult(item);
        }
        if (onFinishBind != null) {
            onFinishBind.run();
        }
    }

    public void addItemToQsbContainer(LauncherAppWidgetInfo itemInfo) {
        addQsbWidgetToSearchBarContainer(itemInfo);
    }

    /**
     * 只在大折叠屏上，在当前右侧屏幕找第一个空位
     * @param itemInfo
     * @return 找不到时返回null
     */
    private Workspace.CellInfo findPairIconPosFromRightCell(ItemInfo itemInfo) {
        // Only large foldable screens show a right-hand page, so other devices fall back to
        // findEmptyCell.
        if (!Application.getInstance().isInFoldLargeScreen()) {
            return null;
        }
        CellLayout rightCellLayout = mWorkspace.getCurrentRightCellLayout();
        if (rightCellLayout == null) {
            return null;
        }
        // The returned array holds the vacant cell as {cellX, cellY} for an area spanning spanX by
        // spanY.
        int[] vacantXY = rightCellLayout.findFirstVacantArea(itemInfo.spanX, itemInfo.spanY);
        if (vacantXY == null) {
            return null;
        }
        Workspace.CellInfo cellInfo = new Workspace.CellInfo();
        cellInfo.cellX = vacantXY[0];
        cellInfo.cellY = vacantXY[1];
        cellInfo.screenId = rightCellLayout.getScreenId();
        return cellInfo;
    }

    private boolean isPairIcon(ItemInfo itemInfo) {
        if (!(itemInfo instanceof ShortcutInfo)) {
            return false;
        }
        return ((ShortcutInfo) itemInfo).isPairIcon();
    }

    private void updateItemPos(ItemInfo item, long screenId, long container, int cellX, int cellY) {
        item.screenId = screenId;
        item.container = container;
        item.cellX = cellX;
        item.cellY = cellY;
    }

    private Workspace.CellInfo findPosValidateCellInfo(ItemInfo item, boolean wait, WaitForAddScreenReadyTask addScreenReadyTask) {
        //需要等待或者正在加载且还没有屏幕时，先放到列表里
        if (wait || isWorkspaceLoading() && mWorkspace.getScreenCount() == 0) {
            mPosInvalidItems.add(item);
        } else {
            Workspace.CellInfo cellInfo = null;
            if (isPairIcon(item)) {
                cellInfo = findPairIconPosFromRightCell(item);
            }
            if (cellInfo == null) {
                // A pair icon tries the right-hand page first and falls back to any empty cell.
                cellInfo = mWorkspace.findEmptyCell(item, addScreenReadyTask);
            }
            if (cellInfo == null) {
                // When no cell exists anywhere, the stored row is deleted and the item is dropped.
                mModel.deleteItemFromDatabase(this, item);
            } else if (cellInfo.screenId == Long.MAX_VALUE) {
                return null;
            } else {
                return cellInfo;
            }
        }
        return null;
    }

    @Override
    public void addItemToHotseats(IItemInfo item, int targetIndex, Runnable onFinishBind) {
        addItemToHotseats((ItemInfo) item, targetIndex, false, onFinishBind);
    }

    /**
     * Hotseat items use container -101 with screenId -1 and cellY -1, and cellX holds the slot
     * index.
     */
    public void addItemToHotseats(ItemInfo item, int targetIndex, boolean isFinishBinding, Runnable onFinishBind) {
        item.container = -101;
        item.screenId = -1;
        item.cellX = targetIndex;
        item.cellY = -1;
        // Stale content is cleared before the fullness check, so seats freed by that content are
        // counted as empty.
        mHotSeats.checkContentAndClear();
        if (mHotSeats.isSeatsFull() || !mHotSeats.acceptItem(item)) {
            // While binding is finishing, an item rejected by the hotseats is queued. Otherwise it
            // is redirected to the workspace with position -1, which forces a search for a free
            // cell.
            if (isFinishBinding) {
                mPosInvalidItems.add(item);
            } else {
                addItemToWorkspace(item, -1, -100, 0, 0, onFinishBind);
            }
        } else {
            if (item.id == -1) {
                mModel.insertItemToDatabase(this, item);
            }
            // Unlike the workspace path, an existing item is not moved in the database here.
            addItem(item, true, true);
            if (onFinishBind != null) {
                onFinishBind.run();
            }
        }
    }

    /**
     * Matches are restricted to item type 1, an equal loaded title and an icon package equal to
     * packageName. A null packageName only matches items whose icon package is also null.
     */
    private ArrayList<ShortcutInfo> getShortcutInfoWithName(String packageName, String shortcutTitle) {
        ArrayList<ShortcutInfo> shortcuts = new ArrayList<>();
        mReadWriteLockHelper.runRead(() -> {
            // The title is resolved once, outside the loop, and every shortcut's display title is
            // compared against it.
            CharSequence title = TitleLoaderUtils.loadTitle(this, shortcutTitle);
            for (ShortcutInfo shortcutInfo : mAllLoadedShortcut) {
                if (shortcutInfo.itemType == 1 && TextUtils.equals(shortcutInfo.getTitle(this), title)) {
                    if (TextUtils.equals(packageName, shortcutInfo.getIconPackage())) {
                        shortcuts.add(shortcutInfo);
                    }
                }
            }
        });
        return shortcuts;
    }

    /**
     * Returns null for a null intent and an empty list when nothing matches. Intents are compared
     * by their toUri(0) form.
     */
    public List<ShortcutInfo> getShortcutInfoWithIntent(String intent, int userId) {
        if (intent == null) {
            return null;
        }

        ArrayList<ShortcutInfo> infoList = new ArrayList<>();
        mReadWriteLockHelper.runRead(() -> {
            for (ShortcutInfo shortcutInfo : mAllLoadedShortcut) {
                if (userId == shortcutInfo.getUserId() && shortcutInfo.isShortcut() &&
                        shortcutInfo.mIntent != null) {
                    if (TextUtils.equals(intent, shortcutInfo.mIntent.toUri(0))) {
                        infoList.add(shortcutInfo);
                    }
                }
            }
        });

        return infoList;
    }

    /**
     * Throws when either key is empty. When several loaded items match, the first one found in set
     * iteration order is returned.
     */
    private DeepShortcutInfo getLoadedDeepShortcut(String packageName, String deepShortcutId, int userId) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(deepShortcutId)) {
            throw new InvalidParameterException("packageName or deepShortcutId must not null");
        }

        ArrayList<DeepShortcutInfo> list = getLoadedDeepShortcutList(userId, packageName, deepShortcutId);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public HashMap<String, IShortcutInfo> getLoadedDeepShortcutMap(String packageName, int userId) {
        if (TextUtils.isEmpty(packageName)) {
            throw new InvalidParameterException("packageName must not null");
        }
        // A null id is a wildcard, so every deep shortcut of the package and user is returned.
        // Duplicate ids collapse to the last one put into the map.
        ArrayList<DeepShortcutInfo> list = getLoadedDeepShortcutList(userId, packageName, null);
        HashMap<String, IShortcutInfo> map = new HashMap<>();
        for (DeepShortcutInfo info : list) {
            map.put(info.getDeepShortcutId(), info);
        }
        return map;
    }

    /**
     * Each null argument disables its filter. userId is boxed so that null can mean any user.
     */
    private ArrayList<DeepShortcutInfo> getLoadedDeepShortcutList(Integer userId, String packageName, String deepShortcutId) {
        ArrayList<DeepShortcutInfo> list = new ArrayList<>();
        mReadWriteLockHelper.runRead(() -> {
            for (ShortcutInfo shortcutInfo : mAllLoadedShortcut) {
                if (shortcutInfo.isDeepShortcut()
                        && (userId == null || userId == shortcutInfo.getUserId())
                        && (packageName == null || TextUtils.equals(packageName, shortcutInfo.getPackageName()))
                        && (deepShortcutId == null || TextUtils.equals(deepShortcutId, ((DeepShortcutInfo) shortcutInfo).getDeepShortcutId()))
                ) {
                    list.add((DeepShortcutInfo) shortcutInfo);
                }
            }
        });
        return list;
    }

    /**
     * Empty arguments are ignored silently. The cleanup buttons are gadgets rather than deep
     * shortcuts, so they are removed through their own paths.
     */
    public void removeDeepShortcut(String deepShortcutId, String packageName, int userId) {
        if (!TextUtils.isEmpty(deepShortcutId) && !TextUtils.isEmpty(packageName)) {
            if (Utilities.isQuickCleanupShortcut(deepShortcutId, packageName)) {
                uninstallCleanButton();
                return;
            }

            if (Utilities.isPowerCleanupShortcut(deepShortcutId, packageName)) {
                uninstallPowerCleanButton();
                return;
            }

            DeepShortcutInfo info = getLoadedDeepShortcut(packageName, deepShortcutId, userId);
            if (info != null) {
                removeDeepShortcut(info);
                onUninstallShortcut(Collections.singletonList(info));
            } else {
                // 没有加载到的深度快捷方式，直接取消固定
                AsyncTaskExecutorHelper.execParallel((task) ->  {
                    Utilities.unpinShortcutIfExist(this, Utilities.getUserForUserId(this,userId), packageName, deepShortcutId);
                    return null;
                }, null, null);
            }
        }

    }

    public void removeHotSeatsRecentCache(ShortcutInfo shortcutInfo) {
        mHotSeats.removeRecentCache(shortcutInfo);
    }

    /**
     * 删除快捷方式之后的回调
     */
    private void onUninstallShortcut(List<IShortcutInfo> shortcutInfos) {
        // 如果删除的是老人模式图标
        List<ShortcutInfo> shortcutList = StreamUtils.covertToInfo(shortcutInfos);
        // One elderly-mode shortcut is enough to restore the add-contact button, so the loop stops
        // at the first one.
        for (ShortcutInfo shortcutInfo : shortcutList) {
            if (shortcutInfo instanceof ElderlyManShortcut) {
                mWorkspace.showAddContactButtonInQuickCallCellLayout();
                break;
            }
        }
    }

    @Override
    public void removeDeepShortcut(IShortcutInfo deepShortcutInfo) {
        // 14: 深度快捷方式类型
        if (deepShortcutInfo.getItemType() != 14) return;
        removeShortcutIcon((ShortcutInfo) deepShortcutInfo, true);
    }

    @Override
    public void updateDeepShortcut(ShortcutInfoCompat shortcutInfo) {
        String deepShortcutId = shortcutInfo.getId();
        if (!TextUtils.isEmpty(deepShortcutId)) {
            DeepShortcutInfo deepShortcutInfo = getLoadedDeepShortcut(shortcutInfo.getPackage(), deepShortcutId, LauncherUtils.getUserId(shortcutInfo.getUserHandle()));
            if (deepShortcutInfo != null) {
                deepShortcutInfo.updateDeepShortcutInfo(this, shortcutInfo);
                // The parent folder's icon reloads its previews so that the changed shortcut
                // appears in the folder icon.
                Optional.ofNullable((IFolderInfoEx) getParentFolderInfo(deepShortcutInfo))
                        .map(IFolderInfoEx::getBuddyIconView)
                        .ifPresent(buddyIconView -> buddyIconView.loadItemIcons(false));

            }
        }
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> list, Menu menu, int deviceId) {
        ArrayList<KeyboardShortcutInfo> shortcutInfos = new ArrayList<>();
        if (!isInEditing()) {
            shortcutInfos.add(new KeyboardShortcutInfo(getString(R.string.current_preview),
                    KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON));
        }
        View currentFocus = getCurrentFocus();
        if (currentFocus != null && currentFocus.getTag() instanceof ItemInfo) {
            shortcutInfos.add(new KeyboardShortcutInfo(getString(R.string.action_add_to_workspace),
                    KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON));
        }

        if (!shortcutInfos.isEmpty()) {
            list.add(new KeyboardShortcutGroup(getString(R.string.home_screen), shortcutInfos));
        }
        super.onProvideKeyboardShortcuts(list, menu, deviceId);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        // The return value is not used, so this call has no effect on handling.
        event.hasModifiers(KeyEvent.META_CTRL_ON);
        return super.onKeyShortcut(keyCode, event);
    }

    private ArrayList<IGadgetInfo> getGadgetList(int gadgetId) {
        ArrayList<IGadgetInfo> gadgetList = new ArrayList<>();
        for (Gadget gadget : mGadgets) {
            // Every gadget's tag is assumed to be a GadgetInfo, and a different tag would throw
            // ClassCastException.
            GadgetInfo info = (GadgetInfo) gadget.getTag();
            if (info.getGadgetId() == gadgetId) {
                gadgetList.add(info);
            }
        }
        return  gadgetList;
    }

    private void updateShortcut(final Intent data) {
        if (data == null) {
            Log.e("Launcher", "The intent is null. Failed to update shortcut.");
            return;
        }
        Intent shortcutIntent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (shortcutIntent == null) {
            Log.e("Launcher", "The extra shortcut intent is null. Failed to update shortcut.");
            return;
        }
        // Only shortcuts of the calling user profile are matched.
        int userId = LauncherUtils.getUserId(Process.myUserHandle());
        List<ShortcutInfo> infoList =
                getShortcutInfoWithIntent(shortcutIntent.toUri(0) , userId);
        if (infoList == null || infoList.isEmpty()) {
            Log.e("Launcher", "Can't find shortcutInfo. Failed to update shortcut.");
            return;
        }

        // The update is posted to the handler, because updateNormalShortcut changes views owned by
        // the main thread.
        mHandler.post(() -> {
            for (ShortcutInfo info : infoList) {
                info.updateNormalShortcut(this, data);
            }
        });
    }

    private void uninstallCleanButton() {
        Runnable uninstallShortcutTask = new Runnable() {
            @Override
            public void run() {
                // 12: 快速清理按钮
                ArrayList<IGadgetInfo> gadgetInfoList = getGadgetList(12);
                bindGadgetsRemoved(gadgetInfoList);
            }
        };
        mHandler.post(uninstallShortcutTask);
    }

    private void uninstallPowerCleanButton() {
        Runnable uninstallShortcutTask = new Runnable() {
            @Override
            public void run() {
                // 14: 深度清理按钮
                ArrayList<IGadgetInfo> gadgetInfoList = getGadgetList(14);
                bindGadgetsRemoved(gadgetInfoList);
            }
        };
        mHandler.post(uninstallShortcutTask);
    }

    void uninstallShortcut(final Context context, final Intent data) {
        // The sender package must equal each shortcut's icon package, so a request without a
        // sender removes nothing.
        final String sender = LauncherUtils.getSender(data);
        Intent shortcutIntent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (shortcutIntent == null) {
            return;
        }

        // The cleanup shortcut actions map to gadgets, which are removed by gadget id instead of
        // by name.
        if ("miui.intent.action.CREATE_QUICK_CLEANUP_SHORTCUT".equals(shortcutIntent.getAction())) {
            uninstallCleanButton();
            return;
        }

        if ("com.android.securitycenter.CREATE_DEEP_CLEAN_SHORTCUT".equals(shortcutIntent.getAction())) {
            uninstallPowerCleanButton();
            return;
        }

        final String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        if (name != null) {
            Runnable uninstallShortcutTask = new Runnable() {
                @Override
                public void run() {
                    // The lookup and deletion run together in the posted task. mAllLoadedShortcut
                    // is therefore read at the time the task runs, not when the request arrives.
                    ArrayList<ShortcutInfo> infoList = getShortcutInfoWithName(sender, name);
                    ArrayList<IShortcutInfo> shortcutInfos = new ArrayList<>();
                    for (ShortcutInfo info : infoList) {
                        if (!TextUtils.isEmpty(sender) && sender.equals(info.getIconPackage())) {
                            mModel.deleteItemFromDatabase(context, info);
                            shortcutInfos.add(info);
                        }
                    }
                    bindShortcutsRemoved(shortcutInfos);
                    onUninstallShortcut(shortcutInfos);
                }
            };
            mHandler.post(uninstallShortcutTask);
        }
    }

    /**
     * 位置无效、暂存待添加的条目
     */
    private ArrayList<ItemInfo> mPosInvalidItems = new ArrayList<>();

    /**
     * A Handler with no Looper argument binds to the Looper of the thread that constructs this
     * activity, so posted tasks run on that thread.
     */
    private Handler mHandler = new Handler();

}
