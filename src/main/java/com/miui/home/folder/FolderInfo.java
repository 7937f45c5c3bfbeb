/*
 * Holds a launcher folder's model: its shortcut list, title and system label, plus links to the
 * folder icon view, a lazily built adapter, the recommendation controller and the app-prediction
 * helper. Loading from a cursor reads the title and label, points any existing shortcuts at the
 * loaded id and, when prediction is on, registers as a prediction listener. Adding and removing
 * shortcuts runs under the object's monitor, then recomputes the new-install flag and pushes it to
 * the buddy icon view. Content changes reach the screen through notifyDataSetChanged, which
 * notifies the adapter, records a deferred change during folder animation, or reloads preview
 * icons when no adapter exists yet.
 */
package com.miui.home.folder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.home.launcher.BaseActivity;
import com.miui.home.common.ContextProvider;
import com.miui.home.common.launchermode.ILauncherMode;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.common.utils.TitleLoaderUtils;
import com.miui.home.data.AppPredictStatus;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.data.ItemPositionInfo;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.folder.api.IFolderInfoEx;
import com.miui.home.folder.apppredict.AppPredictHelper;
import com.miui.home.folder.apppredict.AppPredictHelperKt;
import com.miui.home.folder.apppredict.AppPredictUpdateListener;
import com.miui.home.folder.commercial.preinstall.FolderPreinstallManager;
import com.miui.home.folder.commercial.recommend.controller.RecommendController;
import com.miui.home.folder.utils.FolderDataCollectorUtils;
import com.miui.home.icon.api.IIcon;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.state.api.IStateCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import miui.os.Build;

public class FolderInfo extends ItemInfo implements AppPredictUpdateListener, IFolderInfoEx {
    public FolderIconController icon = null;

    /**
     * Copy-on-write, so anyone iterating the list, including callers of getContents and the stream
     * in getContentsWithIShortcut, walks a stable snapshot while mutations here still take the
     * monitor.
     */
    private List<IShortcutInfo> mContents = new CopyOnWriteArrayList<>();
    /**
     * Built once by getAdapter; while it is null, content changes reload preview icons instead of
     * notifying an adapter.
     */
    private ShortcutsAdapter mAdapter = null;

    private boolean mIsRecommendAppsSwitchON = false;
    private boolean mHasNewInstallApps = false;
    private boolean mUserChangeFolderNameStatus = false;

    private FolderIcon mBuddyIconView;
    private RecommendController mRecommendAppsController;
    private FolderPreinstallManager mPreinstallManager;
    public String mDefaultUnnamedFolderName;

    public boolean opened;
    /**
     * Set by notifyDataSetChanged when it holds back the adapter notification because the folder
     * is animating.
     */
    private boolean mIsGridviewChildCountChanged;

    /**
     * Last result of updateAppPredictList, kept so the next result can be compared against it.
     */
    private List<IShortcutInfo> mAppPredictList;
    private String globalFolderTagId;

    /**
     * Reads the unnamed-folder name from the current activity's resources, so an activity must be
     * available whenever a folder is constructed.
     */
    public FolderInfo(int type) {
        itemType = type;
        mRecommendAppsController = RecommendController.getController(this);
        mPreinstallManager = FolderPreinstallManager.getManager();
        mDefaultUnnamedFolderName = getContext().getResources().getString(R.string.unnamed_folder_name);
    }

    /**
     * Defaults to item type 2, which isAppPredictOpen excludes from prediction unless
     * ignoreItemType is set.
     */
    public FolderInfo() {
        this(2);
    }

    @Override
    public void load(Context context, Cursor c) {
        super.load(context, c);
        // Column 2 holds the title and column 22 the label; the label is what every isXxxFolder
        // check compares against.
        mTitle = c.getString(2);
        mLabel = c.getString(22);
        // Items added earlier got whatever container id was current at that time; once super.load
        // has set the id, each is updated to it.
        synchronized (this) {
            for (IShortcutInfo shortcut : mContents) {
                shortcut.setContainer(this.id);
            }
        }
        // Only the recommend and games system folders get a tag id; every other folder leaves it
        // null.
        if (isRecommendFolder()) {
            globalFolderTagId = "1.302.4.2";
        } else if (isGamesFolder()) {
            globalFolderTagId = "1.302.4.12";
        }

        // The prediction status is stored under a preference key built from the id, so this check
        // must follow super.load.
        if (isAppPredictOpen()) {
            AppPredictHelper.Companion.getInstance(context).addAppPredictListener(this);
        }
    }

    private Context getContext() {
        return ContextProvider.INSTANCE.getActivity();
    }

    private void updateLabelFromTitle(Context context) {
        // Only a title the provider recognizes as a system default folder is copied into the
        // label; a user-chosen title leaves the label empty.
        if (IModel.Companion.getInstance().getLauncherProvider().isSystemDefaultFolder(context, mTitle.toString())) {
            mLabel = mTitle;
        }
    }

    public void add(IShortcutInfo item, ILauncherMode launcherMode, boolean notifyNewInstallFlag) {
        add(item, false, launcherMode, notifyNewInstallFlag);
    }

    public void add(IShortcutInfo item, boolean withPosition, ILauncherMode launcherMode) {
        add(item, withPosition, launcherMode,
                com.miui.home.temp_business_api.INewInstallIndicatorController.Companion.getInstance().canFolderShowIndicator());
    }

    public void add(IShortcutInfo item, boolean withPosition, ILauncherMode launcherMode, boolean notifyNewInstallFlag) {
        // Items of type 15 are ignored outright. Otherwise the launcher mode decides whether the
        // item joins the list, but the container assignment and the new-install refresh below run
        // whether or not it was accepted.
        if (item.getItemType() == 15) {
            return;
        }
        synchronized (this) {
            if (launcherMode.canAddToFolder(mContents, item)) {
                if (withPosition) {
                    // Starts at -1 so an empty folder places the item at cellX 0; with items at
                    // cellX 0, 1 and 4 the new item gets 5.
                    int cellX = -1;
                    for (IShortcutInfo shortcutInfo : mContents) {
                        cellX = Math.max(cellX, shortcutInfo.getCellX());
                    }
                    cellX = cellX + 1;

                    item.setCellX(cellX);
                }
                mContents.add(item);
            }
        }

        item.setContainer(this.id);

        updateNewInstallNotification(notifyNewInstallFlag);
    }

    public boolean contains(IShortcutInfo item) {
        synchronized (this) {
            return mContents.contains(item);
        }
    }

    @Override
    public List<IShortcutInfo> getContents() {
        return mContents;
    }

    @Override
    public boolean canAcceptByHotSeats() {
        // Big folders (item types 21 and 22) cannot be dropped into the hotseat.
        return !isBigFolder();
    }

    public void preLoadContentView(Folder folder) {
        // Creates a desktop icon for each shortcut inside the folder's grid view, then defers the
        // recommend-switch sync to the UI thread, and only for folders that already have a
        // database id.
        synchronized (this) {
            for (IShortcutInfo shortcutInfo : mContents) {
                IIcon.Impl.instance.createDesktopIcon(folder.folderGridView, shortcutInfo, false);
            }
        }

        UiThread.INSTANCE.postIfHasActivity(() -> {
            if (id != -1) {
                initRecommendSwitchState();
            }
        });
    }

    public void updateNewInstallNotification(boolean notifyNewInstallFlag) {
        // The flag is recomputed even without a buddy view; the indicator shows only when some
        // item has a new install and the caller allows it.
        updateNewInstallFlag();
        if (mBuddyIconView != null) {
            mBuddyIconView.updateNewInstallIndicator(mHasNewInstallApps && notifyNewInstallFlag);
        }
    }

    private void updateNewInstallFlag() {
        mHasNewInstallApps = false;
        synchronized (this) {
            for (IShortcutInfo item : mContents) {
                // Flag bit 4 on any item marks the folder as holding new installs; the scan stops
                // at the first match.
                if ((item.getItemFlags() & 4) == 4) {
                    mHasNewInstallApps = true;
                    break;
                }
            }
        }
    }

    public boolean isUserChangeFolderNameStatus() {
        return mUserChangeFolderNameStatus;
    }

    public void setUserChangeFolderNameStatus(boolean userChangeFolderNameStatus) {
        mUserChangeFolderNameStatus = userChangeFolderNameStatus;
    }

    public String getMessageText() {
        return getBuddyIconView() != null ? getBuddyIconView().getMessageText()
                : null;
    }

    public boolean hasNewInstalledApp() {
        return mHasNewInstallApps;
    }

    public void initRecommendSwitchState() {
        boolean isSwitchOn = mRecommendAppsController.isRecommendSwitchOn();
        // The change handler runs only on an actual transition, so repeated calls with the same
        // controller state do nothing.
        if (mIsRecommendAppsSwitchON != isSwitchOn) {
            mIsRecommendAppsSwitchON = isSwitchOn;
            onRecommendAppsSwitchStateChanged(isSwitchOn);
        }
    }

    public boolean isGoogleFolder() {
        return isSystemCreatedFolder("Google");
    }

    public boolean isRussiaFolder() {
        return isSystemCreatedFolder("com.miui.home:string/russia_preinstall_folder_name");
    }

    public boolean isToolsFolder() {
        return isSystemCreatedFolder("com.miui.home:string/new_default_folder_title_tools");
    }

    public boolean isRecommendFolder() {
        return isSystemCreatedFolder("com.miui.home:string/default_folder_title_recommend");
    }

    public boolean isHotFolder() {
        return isSystemCreatedFolder("com.miui.home:string/default_folder_title_hot");
    }

    public boolean isGamesFolder() {
        return isSystemCreatedFolder("com.miui.home:string/default_folder_title_game");
    }

    public boolean isUserGameFolder() {
        return isSystemCreatedFolder("user_game_folder");
    }

    public boolean isWorkFolder() {
        return isSystemCreatedFolder("com.miui.home:string/all_app_category_work");
    }

    private boolean isSystemCreatedFolder(String label) {
        // Compares the stored label, not the title, so renaming a folder does not change these
        // checks; an empty or null label never matches.
        return !TextUtils.isEmpty(mLabel) && TextUtils.equals(mLabel, label);
    }

    public void setBuddyIconView(IFolderIcon buddyIconView) {
        // The cast requires the concrete FolderIcon type; any other IFolderIcon implementation
        // throws ClassCastException.
        mBuddyIconView = (FolderIcon) buddyIconView;
    }

    public FolderIcon getBuddyIconView() {
        return mBuddyIconView;
    }

    public void remove(IShortcutInfo item, boolean notifyNewInstallFlag) {
        synchronized (this) {
            mContents.remove(item);
        }
        updateNewInstallNotification(notifyNewInstallFlag);
    }

    @Override
    public boolean remove(long itemId, boolean notifyNewInstallFlag) {
        synchronized (this) {
            for (IShortcutInfo item : mContents) {
                if (mBuddyIconView != null && item.getId() == itemId) {
                    // Removing during the loop is allowed because the copy-on-write iterator walks
                    // a snapshot; the method returns right after.
                    mContents.remove(item);
                    notifyDataSetChanged();

                    mBuddyIconView.checkToDeleteSelf();
                    updateNewInstallNotification(notifyNewInstallFlag);
                    return true;
                }
            }
            return false;
        }
    }

    public void notifyDataSetChanged() {
        // Three paths: an adapter that may be notified now, an adapter during folder animation
        // where the change is only recorded in mIsGridviewChildCountChanged, and no adapter yet
        // where only preview icons are reloaded.
        if (mAdapter != null) {
            if (isNotifyEnabled()) {
                mAdapter.notifyDataSetChanged();
            } else {
                setIsGridviewChildCountChanged(true);
            }
        } else {
            refreshPreviewIcons();
        }
    }

    private boolean isNotifyEnabled() {
        BaseActivity activity = ContextProvider.INSTANCE.getActivity();
        // Notifying is allowed with no activity, during a drag, or whenever no folder animation
        // runs; it is held back only while animating without a drag.
        return activity == null || IStateCenter.Companion.getInstance().isDragging()
                || !IStateCenter.Companion.getInstance().isFolderAnimating();
    }

    public boolean isGridviewChildCountChanged() {
        return mIsGridviewChildCountChanged;
    }

    public void setIsGridviewChildCountChanged(boolean isGridviewChildCountChanged) {
        mIsGridviewChildCountChanged = isGridviewChildCountChanged;
    }

    public void refreshPreviewIcons() {
        // Predicted previews load only when prediction is on, the predicted list changed and the
        // folder is closed; every other case does the plain preview load. updateAppPredictList is
        // reached only when prediction is on, and it stores the new list as a side effect.
        if (isAppPredictOpen() && updateAppPredictList() && !isOpened()) {
            if(icon != null) {
                icon.loadItemIcons(false, true);
            }
        } else {
            if(icon != null) {
                icon.loadItemIcons(false);
            }
        }
    }

    public int count() {
        synchronized (this) {
            return mContents.size();
        }
    }

    public boolean isDeletableWhenOne() {
        // A single-item folder counts as deletable on non-international builds, and on
        // international builds only in elderly mode.
        return count() == 1 && (!Build.IS_INTERNATIONAL_BUILD
                || IStateCenter.Companion.getInstance().isElderlyManMode());
    }

    public ShortcutsAdapter getAdapter(Context context) {
        // Chosen once: international builds give recommend and games folders a preinstall-capable
        // adapter, other builds do so for recommend and hot folders, and all remaining folders get
        // a plain ShortcutsAdapter.
        if (mAdapter == null) {
            if (Build.IS_INTERNATIONAL_BUILD) {
                if (isRecommendFolder() || isGamesFolder()) {
                    mAdapter = getPreinstallManager().createGlobalPreinstallableFolderShortcutsAdapter(context, this);
                } else {
                    mAdapter = new ShortcutsAdapter(context, this);
                }
            } else {
                if (isRecommendFolder() || isHotFolder()) {
                    mAdapter = getPreinstallManager().createCNPreinstallableFolderShortcutsAdapter(context, this);
                } else {
                    mAdapter = new ShortcutsAdapter(context, this);
                }
            }
        }
        return mAdapter;
    }

    public CharSequence getTitle(Context context) {
        // An empty title falls back to the unnamed-folder string from the app context; a null
        // context returns the raw stored title, otherwise TitleLoaderUtils resolves it.
        if (TextUtils.isEmpty(mTitle)) {
            return ContextProvider.INSTANCE.getAppContext().getResources().getString(R.string.unnamed_folder_name);
        }

        return context == null
                ? mTitle
                : TitleLoaderUtils.loadTitle(context, mTitle);
    }

    public String getTitleForDataCollection() {
        return FolderDataCollectorUtils.getFolderTitle(this);
    }

    public void setTitle(CharSequence title, Context context) {
        mTitle = title;
        if (icon != null) {
            icon.setTitle(getTitle(context));
        }
        // If this folder is not in database, do not call updateTitleInDatabase, just update its title in memory is OK.
        if (id != -1L) {
            IModel.Companion.getInstance().getLauncherModel().updateTitleInDatabase(context, id, title);
        }
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        values.put("title", mTitle.toString());
        // The label is derived from the title only while still empty, so a label read at load is
        // kept; mTitle must be non-null here.
        if (TextUtils.isEmpty(mLabel)) {
            updateLabelFromTitle(context);
        }
        values.put("label", mLabel != null ? mLabel.toString() : null);
    }

    public String printSimpleIdentity() {
        return "id=" + this.id;
    }

    @Override
    public ItemInfo clone() {
        FolderInfo folderInfo = (FolderInfo) super.clone();
        // The clone gets its own empty shortcut list instead of sharing the original's; other
        // fields are as the superclass clone leaves them.
        folderInfo.mContents = new CopyOnWriteArrayList<>();
        return folderInfo;
    }

    @Override
    public ArrayList<String> getPackageNameList() {
        ArrayList<String> packageNameList = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < mContents.size(); i++) {
                IShortcutInfo item = mContents.get(i);
                packageNameList.add(item.getPackageName());
            }
        }
        return packageNameList;
    }

    public int getAdapterCount(Context context) {
        return getAdapter(context).getCount();
    }

    public String getFolderNameUsedToRequestFolderAdList(Context context) {
        // Recommend and hot folders use fixed request names; any other folder uses its displayed
        // title.
        if (isRecommendFolder()) {
            return "recommend";
        } else if (isHotFolder()) {
            return "hot";
        } else {
            return getTitle(context).toString();
        }
    }

    public String[] getGlobalFolderTagIdToRequestRecommendAd() {
        if (isRecommendFolder()) {
            return new String[]{"1.302.4.1"};
        } else if (isGamesFolder()) {
            return new String[]{"1.302.4.13"};
        } else if (isUserGameFolder()) {
            return new String[]{"1.302.4.18"};
        } else {
            // Folders other than recommend, games and user-game get an empty array.
            return new String[]{};
        }
    }

    public RecommendController getRecommendController() {
        return mRecommendAppsController;
    }

    public void onRecommendAppsSwitchStateChanged(boolean isSwitchOn) {
        if (mAdapter != null) {
            mAdapter.onRecommendAppsEnableChanged(isSwitchOn);
        }
    }

    public boolean getPreinstallAdsEnable() {
        // Preinstall ads need both a recommend, games or hot folder and the recommend switch
        // turned on.
        if ((isRecommendFolder() || isGamesFolder() || isHotFolder())
                && mRecommendAppsController.isRecommendSwitchOn()) {
            return true;
        }

        return false;
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    public boolean isAllItemDragging(IDragObject dragInfo) {
        // True when every folder item is among the dragged shortcuts, so an empty folder always
        // returns true; dragged items that are not shortcuts are left out before the check.
        ArrayList<IShortcutInfo> list = new ArrayList<>();
        for (int index = 0; index < dragInfo.getDraggingSize(); index++) {
            ItemInfo item = (ItemInfo) dragInfo.getDragInfo(index);
            if (item != null && item instanceof IShortcutInfo) {
                list.add((IShortcutInfo) item);
            }
        }
        synchronized (this) {
            return list.containsAll(mContents);
        }
    }

    public void onBinded(boolean binded) {
        if (mAdapter != null) {
            mAdapter.onBinded(binded);
        }
        mRecommendAppsController.onBinded(binded);
    }

    @Override
    public boolean canBeDeleted(Context context) {
        // Empty folders, and single-item folders that pass isDeletableWhenOne, may be deleted; the
        // context argument is not used.
        if ((count() == 0 || isDeletableWhenOne())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canShowShortcutMenu() {
        // The shortcut menu is offered only for folders whose container is -100 and only when the
        // version flag is set.
        return HyperOsVersionUtils.ATLEAST_MIUI_14 && -100L == container;
    }

    public String getGlobalFolderTagId() {
        return globalFolderTagId;
    }

    public void setLabelAndUpdateDb(Context context, CharSequence label) {
        // Ignored for folders not yet stored (id -1) and for empty labels, so memory and database
        // change together.
        if (this.id != -1L && !TextUtils.isEmpty(label)) {
            this.mLabel = label;
            IModel.Companion.getInstance().getLauncherModel().updateLabelInDatabase(context, this.id, this.mLabel);
        }
    }

    public FolderPreinstallManager getPreinstallManager() {
        return mPreinstallManager;
    }

    @Override
    public boolean areContentsTheSame(ItemInfo other) {
        // Also compares the shortcut lists element by element through List.equals; the cast
        // assumes other is a FolderInfo.
        return super.areContentsTheSame(other) && mContents.equals(((FolderInfo) other).mContents);
    }

    @Override
    public void resizeFolder(ItemPositionInfo itemPositionInfo) {
        // Copies the item type as well, so resizing can move a folder into or out of the big types
        // 21 and 22 that isBigFolder and getPreviewMaxCount check.
        this.cellX = itemPositionInfo.getCellX();
        this.cellY = itemPositionInfo.getCellY();
        this.spanX = itemPositionInfo.getSpanX();
        this.spanY = itemPositionInfo.getSpanY();
        this.screenId = itemPositionInfo.getScreenId();
        this.itemType = itemPositionInfo.getItemType();
    }

    public void showPreview(boolean isShowPreview) {
        this.icon.showPreview(isShowPreview);
    }

    public boolean updateAppPredictList() {
        // Asks the prediction helper for this folder's predicted list, compares it with the
        // previous one up to the preview capacity, then stores the new list in any case; the
        // return value says whether the compared part changed.
        List<IShortcutInfo> list = AppPredictHelper.Companion.getInstance(getContext()).getAppPredictForFolder(getContentsWithIShortcut());

        boolean isChanged = AppPredictHelperKt.isListChanged(mAppPredictList, list, getPreviewMaxCount());

        mAppPredictList = list;
        return isChanged;
    }

    private List<IShortcutInfo> getContentsWithIShortcut() {
        // Copies the contents into a fresh list for the prediction helper.
        return mContents.stream().map(item -> (IShortcutInfo) item).collect(Collectors.toList());
    }

    private int getPreviewMaxCount() {
        // Type 21 folders compare up to 7 preview items; all others up to 12.
        return itemType == 21
                ? 7
                : 12;
    }

    @Override
    public List<IShortcutInfo> getAppPredictList() {
        return mAppPredictList;
    }

    @Override
    public boolean isAppPredictOpen() {
        return isAppPredictOpen(false);
    }

    public boolean isAppPredictOpen(boolean ignoreItemType) {
        // Reads a per-folder status from preferences; an unset key reads as uninitialized, which
        // counts as not open.
        int status = PreferenceUtils.getInt(ContextProvider.INSTANCE.getActivity(),
                getAppPredictPreferenceKey(),
                AppPredictStatus.APP_PREDICT_UNINITIALIZED.getValue());
        boolean isOpen = status == AppPredictStatus.APP_PREDICT_OPEN.getValue();
        if (ignoreItemType) {
            return isOpen;
        } else {
            // Type 2 folders never report prediction open unless ignoreItemType is true.
            return isOpen && itemType != 2;
        }
    }

    public void switchAppPredict(boolean enable) {
        PreferenceUtils.putInt(ContextProvider.INSTANCE.getActivity(),
                getAppPredictPreferenceKey(),
                enable
                        ? AppPredictStatus.APP_PREDICT_OPEN.getValue()
                        : AppPredictStatus.APP_PREDICT_CLOSE.getValue());
    }

    public String getAppPredictPreferenceKey() {
        // Keyed by id: a folder with id 42 uses key_enable_app_predict_button_view_42.
        return "key_enable_app_predict_button_view_" + id;
    }

    @Override
    public void onAppPredictUpdate() {
        // Called by the prediction helper; refreshPreviewIcons decides whether the predicted
        // previews apply.
        refreshPreviewIcons();
    }


    public String getFolderGridSize() {
        // Type 22 maps to 3*3 and type 21 to 2*2; every other type, including the default 2, is
        // 1*1.
        if (itemType == 22) {
            return "3*3";
        } else if (itemType == 21) {
            return "2*2";
        } else {
            return "1*1";
        }
    }

    public int getFolderItemIndex(Context context, IShortcutInfo itemInfo) {
        // Builds the adapter if needed; -1 is returned only when getAdapter yields null.
        ShortcutsAdapter adapter = getAdapter(context);
        if (adapter == null) {
            return -1;
        } else {
            return adapter.getFolderItemIndex(itemInfo);
        }
    }

    public boolean isBigFolder() {
        return itemType == 21
                || itemType == 22;
    }

    public boolean isFolder() {
        return true;
    }

    public CharSequence getEditText() {
        // getTitle(null) serves only the emptiness test; the text returned otherwise is resolved
        // through the activity context.
        if (TextUtils.isEmpty(getTitle(null))) {
            return mDefaultUnnamedFolderName;
        } else {
            return getTitle(getContext());
        }
    }
}
