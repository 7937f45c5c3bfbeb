package com.miui.home.launcher;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.LauncherActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.miui.home.common.LauncherSettings;
import com.miui.home.common.launchermode.ILauncherMode;
import com.miui.home.data.ComponentKey;
import com.miui.home.data.BigIconPositionInfo;
import com.miui.home.data.IAppInfo;
import com.miui.home.data.IItemInfo;
import com.miui.home.data.IProgressShortcutInfo;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.data.ItemPositionInfo;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.isolate.security.SecurityHide;
import com.miui.home.launcher.model.PackageAddTask;
import com.miui.home.launcher.model.PackageRemoveTask;
import com.miui.home.launcher.progress.ProgressShortcutInfo;
import com.miui.home.library.compat.LauncherAppsCompat;
import com.miui.home.model.api.Callbacks.PackageModificationType;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.IIconCache;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.IModelUpdateTask;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.model.api.applist.IAllAppsList;
import com.miui.home.model.api.applist.IAllCategoryList;
import com.miui.home.model.api.modeltask.IAllAppsLoaderTask;
import com.miui.home.multithread.LauncherAsyncTaskExecutorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * The launcher's model: owns the worker thread that loads and changes the item database, runs
 * model update tasks there and hands their results to the bound callbacks (the launcher).
 * The static helpers write single items and batches to the favorites and screens tables.
 */
public class LauncherModel implements ILauncherModel, com.miui.home.launcher.interfaces.EventBusHandlerHolder {
    private static final String TAG = "Launcher.Model";
    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");

    static {
        sWorkerThread.start();
    }

    private static final Handler sWorker = new Handler(sWorkerThread.getLooper());

    /** What the model tells the launcher; the bind methods come from the model api. */
    public interface Callbacks extends com.miui.home.model.api.Callbacks {
    }

    /** A piece of work that runs on the ui thread with the bound callbacks. */
    public interface CallbackTask {
        void execute(Callbacks callbacks);
    }

    /** A task that runs on the worker thread against the model's data; enqueued through ILauncherModel too. */
    public interface ModelUpdateTask extends IModelUpdateTask {
        void init(LauncherModel model, AllAppsList dataList, AllCategoryList categoryList, Executor uiExecutor);

        @Override
        default void init(ILauncherModel model, IAllAppsList dataList, IAllCategoryList categoryList, Executor uiExecutor) {
            init((LauncherModel) model, (AllAppsList) dataList, (AllCategoryList) categoryList, uiExecutor);
        }
    }

    /** An app package in one user profile. */
    public static class PackageAndUser extends com.miui.home.isolate.security.PackageAndUser {
        public PackageAndUser(String packageName, UserHandle user) {
            super(packageName, user);
        }

        public static PackageAndUser from(LauncherActivityInfo item) {
            return new PackageAndUser(item.getComponentName().getPackageName(), item.getUser());
        }
    }

    private final AllAppsList mAllAppsList;
    private final AllCategoryList mAllCategoryList;
    private final Executor mUiExecutor = new MainThreadExecutor();
    private Callbacks mCallbacks;
    private volatile boolean mModelLoaded;

    public LauncherModel(AllAppsList allAppsList, AllCategoryList allCategoryList) {
        mAllAppsList = allAppsList;
        mAllCategoryList = allCategoryList;
    }

    public static Looper getWorkerLooper() {
        return sWorkerThread.getLooper();
    }

    public static void runOnWorkerThread(Runnable r) {
        if (Looper.myLooper() == sWorkerThread.getLooper()) {
            r.run();
        } else {
            sWorker.post(r);
        }
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public Callbacks getCallback() {
        return mCallbacks;
    }

    private final com.miui.home.model.api.CallbacksManager mCallbackManager =
            new com.miui.home.model.core.LauncherCallbacksManager();

    {
        // Hears every package change for the application's side: settings caches, widgets, and
        // the rows of a removed package.
        mCallbackManager.addCallbacks(new PackageModifiedListener());
    }

    /** The hub where the application's components register for the model's events. */
    public com.miui.home.model.api.CallbacksManager getCallbackManager() {
        return mCallbackManager;
    }

    public boolean isModelLoaded() {
        return mModelLoaded;
    }

    public void setModelLoaded(boolean loaded) {
        mModelLoaded = loaded;
        if (loaded) {
            ArrayList<Runnable> ready;
            synchronized (mReadyTasks) {
                ready = new ArrayList<>(mReadyTasks);
                mReadyTasks.clear();
            }
            for (Runnable r : ready) {
                runOnWorkerThread(r);
            }
        }
    }

    /** The launcher registers these on the event bus with its views' handlers; the model has none. */
    @Override
    public java.util.List<Object> getEventBusHandlers() {
        return java.util.Collections.emptyList();
    }

    public void enqueueModelUpdateTask(ModelUpdateTask task) {
        task.init(this, mAllAppsList, mAllCategoryList, mUiExecutor);
        runOnWorkerThread(task);
    }

    public static boolean isSecurityHided(com.miui.home.isolate.security.PackageAndUser packageAndUser) {
        return SecurityHide.isSecurityHided(packageAndUser);
    }

    private static Uri itemUri(long id) {
        return LauncherSettings.Favorites.getContentUri(id);
    }

    private static Uri screenUri(long id) {
        return Uri.withAppendedPath(LauncherSettings.Screens.CONTENT_URI, String.valueOf(id));
    }

    public static ContentProviderOperation makeInsertItemOperation(ContentValues values) {
        return ContentProviderOperation.newInsert(LauncherSettings.Favorites.CONTENT_URI).withValues(values).build();
    }

    public static ContentProviderOperation makeUpdateItemOperation(long id, ContentValues values) {
        return ContentProviderOperation.newUpdate(itemUri(id)).withValues(values).build();
    }

    public static ContentProviderOperation makeDeleteItemOperation(long id) {
        return ContentProviderOperation.newDelete(itemUri(id)).build();
    }

    /** The callers pass the container's type (unused here) before the cell. */
    public ContentProviderOperation makeMoveItemOperation(ItemInfo item, long container, long screen,
                                                                 int containerType, int cellX, int cellY) {
        item.container = container;
        item.screenId = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        return makeUpdateItemOperation(item.id, values);
    }

    public static ContentProviderOperation makeInsertScreenOperation(ContentValues values) {
        return ContentProviderOperation.newInsert(LauncherSettings.Screens.CONTENT_URI).withValues(values).build();
    }

    public static ContentProviderOperation makeUpdateScreenOperation(long id, ContentValues values) {
        return ContentProviderOperation.newUpdate(screenUri(id)).withValues(values).build();
    }

    public static ContentProviderOperation makeDeleteScreenOperation(long id) {
        return ContentProviderOperation.newDelete(screenUri(id)).build();
    }

    /** Runs the operations in one transaction of the provider with that authority. */
    public void applyBatch(Context context, String authority, ArrayList<ContentProviderOperation> operations) {
        if (operations == null || operations.isEmpty()) {
            return;
        }
        try {
            context.getContentResolver().applyBatch(authority, operations);
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(TAG, "applyBatch failed", e);
        }
    }

    public void updateItemInDatabase(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        item.onAddToDatabase(context, values);
        ContentResolver cr = context.getContentResolver();
        runOnWorkerThread(() -> cr.update(itemUri(item.id), values, null, null));
    }

    public void moveItemInDatabase(Context context, ItemInfo item, long container, long screen,
                                          int cellX, int cellY) {
        ContentProviderOperation op = makeMoveItemOperation(item, container, screen, -1, cellX, cellY);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(op);
        runOnWorkerThread(() -> applyBatch(context, LauncherSettings.AUTHORITY, ops));
    }

    public void deleteItemFromDatabase(Context context, ItemInfo item) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = itemUri(item.id);
        runOnWorkerThread(() -> cr.delete(uri, null, null));
    }

    /** Stores the item's flags and launch count; false when the item has no row yet. */
    public boolean updateItemFlagAndLaunchCount(Context context, ItemInfo item) {
        if (item.id < 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("itemFlags", item.itemFlags);
        if (item instanceof AppInfo) {
            values.put("launchCount", ((AppInfo) item).getAppLaunchCount());
        }
        ContentResolver cr = context.getContentResolver();
        runOnWorkerThread(() -> cr.update(itemUri(item.id), values, null, null));
        return true;
    }

    /** Work that waits for the model to finish loading before it runs on the worker thread. */
    private final ArrayList<Runnable> mReadyTasks = new ArrayList<>();
    private IAllAppsLoaderTask mLoaderTask;
    private Context mLoaderContext;
    private ILauncherMode mLauncherMode;
    private volatile boolean mIsGlobalMiBrowserChanged;
    private int mLayoutPreviewSaveDepth;
    /** The components (with their users) of the rows that the last load bound. */
    private volatile HashSet<ComponentKey> mItemComponents = new HashSet<>();

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LauncherModel.this.onReceive(context, intent);
        }
    };

    private final LauncherAppsCompat.OnAppsChangedCallbackCompat mLauncherAppsCallback =
            new LauncherAppsCompat.OnAppsChangedCallbackCompat() {
        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            runOnWorkerThread(() -> onPackageModified(packageName, user, PackageModificationType.REMOVED));
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            runOnWorkerThread(() -> onPackageModified(packageName, user, PackageModificationType.ADDED));
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            runOnWorkerThread(() -> onPackageModified(packageName, user, PackageModificationType.CHANGED));
        }
    };

    /** Deletes the rows of the delete list by id and inserts the rows of the insert list, in one batch. */
    @Override
    public void BatchOperation(Context context, ILauncherMode launcherMode, String autority,
                               ArrayList<ContentValues> insertValues, ArrayList<ContentValues> deleteValues) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (ContentValues values : deleteValues) {
            ops.add(makeDeleteItemOperation(values.getAsLong("_id")));
        }
        for (ContentValues values : insertValues) {
            ops.add(makeInsertItemOperation(values));
        }
        runOnWorkerThread(() -> applyBatch(context, autority, ops));
    }

    private static void updateItemColumns(Context context, long id, ContentValues values) {
        ContentResolver cr = context.getContentResolver();
        runOnWorkerThread(() -> cr.update(itemUri(id), values, null, null));
    }

    @Override
    public void updateTitleInDatabase(Context context, long id, CharSequence title) {
        ContentValues values = new ContentValues();
        values.put("title", title == null ? null : title.toString());
        updateItemColumns(context, id, values);
    }

    @Override
    public void updateLabelInDatabase(Context context, long shortcutId, CharSequence title) {
        ContentValues values = new ContentValues();
        values.put("label", title == null ? null : title.toString());
        updateItemColumns(context, shortcutId, values);
    }

    /** Inserts the item's row at once; the id the provider gives it is set on the item before this returns. */
    @Override
    public void insertItemToDatabase(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        item.onAddToDatabase(context, values);
        Uri uri = context.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
        if (uri != null) {
            item.id = Long.parseLong(uri.getLastPathSegment());
        }
    }

    /** Deletes the folder's row and the rows of the items inside it. */
    @Override
    public void deleteUserFolderContentsFromDatabase(Context context, ItemInfo info) {
        ContentResolver cr = context.getContentResolver();
        long id = info.id;
        runOnWorkerThread(() -> {
            cr.delete(itemUri(id), null, null);
            cr.delete(LauncherSettings.Favorites.CONTENT_URI, "container=?", new String[]{String.valueOf(id)});
        });
    }

    @Override
    public void updateFolderItems(Context context, IFolderInfo folderInfo) {
        for (IShortcutInfo shortcut : folderInfo.getContents()) {
            updateItemInDatabase(context, shortcut.getItemInfo());
        }
    }

    @Override
    public void updateItemUserInDatabase(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        item.upateUserToDatabase(context, values);
        updateItemColumns(context, item.id, values);
    }

    /** Stores the screens' order as given. */
    @Override
    public void updateScreens(Context context, List<Long> screens) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (int i = 0; i < screens.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("screenOrder", i);
            ops.add(makeUpdateScreenOperation(screens.get(i), values));
        }
        runOnWorkerThread(() -> applyBatch(context, LauncherSettings.AUTHORITY, ops));
    }

    @Override
    public void resizeItemInDatabase(Context context, ItemInfo itemInfo, int targetCellX, int targetCellY,
                                     int targetSpanX, int targetSpanY) {
        itemInfo.cellX = targetCellX;
        itemInfo.cellY = targetCellY;
        itemInfo.spanX = targetSpanX;
        itemInfo.spanY = targetSpanY;
        updateItemInDatabase(context, itemInfo);
    }

    private static ContentValues positionValues(ItemPositionInfo position) {
        ContentValues values = new ContentValues();
        values.put("cellX", position.getCellX());
        values.put("cellY", position.getCellY());
        values.put("spanX", position.getSpanX());
        values.put("spanY", position.getSpanY());
        values.put("screen", position.getScreenId());
        return values;
    }

    /** Stores the icons' new places and sizes, then runs the consumer on the ui thread. */
    @Override
    public void resizeAppIconDatabaseWhitUICallback(HashMap<IShortcutInfo, BigIconPositionInfo> list,
                                                    Consumer<Void> consumer) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (Map.Entry<IShortcutInfo, BigIconPositionInfo> entry : list.entrySet()) {
            ContentValues values = positionValues(entry.getValue());
            values.put("iconType", entry.getValue().getIconType());
            ops.add(makeUpdateItemOperation(entry.getKey().getItemInfo().id, values));
        }
        runOnWorkerThread(() -> {
            applyBatch(Application.getInstance(), LauncherSettings.AUTHORITY, ops);
            mUiExecutor.execute(() -> consumer.accept(null));
        });
    }

    /**
     * Stores the folder (an IFolderInfo) at its new place (an ItemPositionInfo), then hands the
     * number of rows changed to the consumer on the ui thread.
     */
    @Override
    public void resizeFolderDatabaseWhitUICallback(Object startFolderInfo, Object insertFolderInfo,
                                                   Consumer<Integer> consumer) {
        long id = ((IFolderInfo) startFolderInfo).getItemInfo().id;
        ContentValues values = positionValues((ItemPositionInfo) insertFolderInfo);
        values.put("itemType", ((ItemPositionInfo) insertFolderInfo).getItemType());
        ContentResolver cr = Application.getInstance().getContentResolver();
        runOnWorkerThread(() -> {
            int rows = cr.update(itemUri(id), values, null, null);
            mUiExecutor.execute(() -> consumer.accept(rows));
        });
    }

    @Override
    public void dumpState() {
        Log.d(TAG, "loaded=" + mModelLoaded + " apps=" + mAllAppsList.getAllAppsList().size()
                + " callbacks=" + mCallbackManager.size());
    }

    /** Runs the runnable on the worker thread now when the model is loaded, else once it is. */
    @Override
    public void runOnWorkerThreadAndCheckForReady(Runnable runnable) {
        synchronized (mReadyTasks) {
            if (!mModelLoaded) {
                mReadyTasks.add(runnable);
                return;
            }
        }
        runOnWorkerThread(runnable);
    }

    /** Loads the all-apps list on the worker thread and binds it to the registered callbacks. */
    @Override
    public void startLoader(Context context, boolean async, ILauncherMode launcherMode) {
        stopLoader();
        if (mLoaderContext == null) {
            // From the first load on, the model hears of the apps installed, changed and removed.
            LauncherAppsCompat.getInstance(context).addOnAppsChangedCallback(mLauncherAppsCallback);
        }
        mLoaderContext = context.getApplicationContext();
        mLauncherMode = launcherMode;
        IAllAppsLoaderTask task = IModel.Companion.getInstance().newAllAppsLoaderTask(context, apps -> {
            setModelLoaded(true);
            mCallbackManager.bindAllApplications(apps);
            bindMissingApps(apps, launcherMode);
            mCallbackManager.finishBindingMissingItems();
        }, launcherMode);
        mLoaderTask = task;
        task.init(this, mAllAppsList, mAllCategoryList, mUiExecutor);
        if (async) {
            runOnWorkerThread(this::loadAndBindScreens);
            runOnWorkerThread(task);
        } else {
            loadAndBindScreens();
            task.run();
        }
    }

    /**
     * Reads the home screens in their order and the items on them from the provider, and binds
     * them on the ui thread: screens, then folders before the shortcuts that they hold.
     */
    private void loadAndBindScreens() {
        ArrayList<com.miui.home.data.ScreenInfo> screens = new ArrayList<>();
        ArrayList<ItemInfo> items = new ArrayList<>();
        try (Cursor c = mLoaderContext.getContentResolver().query(LauncherSettings.Screens.CONTENT_URI,
                new String[]{"_id", "screenOrder", "screenType"}, null, null, "screenOrder")) {
            while (c != null && c.moveToNext()) {
                screens.add(new com.miui.home.data.ScreenInfo(c.getLong(0), c.getInt(1), c.getInt(2)));
            }
        }
        HashSet<ComponentKey> components = new HashSet<>();
        try (Cursor c = mLoaderContext.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                com.miui.home.common.ItemQuery.COLUMNS, null, null, "itemType IN (2, 21, 22) DESC, itemType DESC")) {
            while (c != null && c.moveToNext()) {
                ItemInfo item = loadItem(c);
                if (item != null) {
                    items.add(item);
                    if (item instanceof ShortcutInfo) {
                        components.add(new ComponentKey(((ShortcutInfo) item).getComponentName(), item.getUser()));
                    }
                }
            }
        }
        mItemComponents = components;
        mUiExecutor.execute(() -> {
            mCallbackManager.startLoading();
            mCallbackManager.startBinding();
            mCallbackManager.bindScreens(screens);
            for (ItemInfo item : items) {
                mCallbackManager.bindItem(item);
            }
            mCallbackManager.finishBindingSavedItems();
            mCallbackManager.firstScreenLoadFinished(true);
            mCallbackManager.finishLoading(false, false);
        });
    }

    /**
     * Outside drawer mode every app has an icon: the loaded apps that no row holds yet (installed
     * while the launcher was not running, or before its first start) are bound as added, which
     * places them in free cells.
     */
    private void bindMissingApps(ArrayList<IAppInfo> apps, ILauncherMode launcherMode) {
        if (launcherMode.isDrawerMode()) {
            return;
        }
        ArrayList<IAppInfo> missing = new ArrayList<>();
        for (IAppInfo app : apps) {
            if (!mItemComponents.contains(app.toComponentKey())) {
                missing.add(app);
            }
        }
        if (!missing.isEmpty()) {
            mCallbackManager.bindAppsChanged(new ArrayList<>(), missing, new ArrayList<>());
        }
    }

    /**
     * An item of a favorites row: an app or shortcut (item types 0 and 1), a folder (2, or a big one:
     * 21, 22), an app widget (4, its widget id in the appWidgetId column), a gadget (5, its gadget id
     * there and a theme gadget's file in the uri column), a MAML widget (19) or a service delivery
     * card (23); null for others.
     */
    private ItemInfo loadItem(Cursor c) {
        int itemType = c.getInt(8);
        int widgetId = c.getInt(9);
        ItemInfo item = itemType == 2 || itemType == 21 || itemType == 22 ? new com.miui.home.folder.FolderInfo()
                : itemType == 4 ? new LauncherAppWidgetInfo(widgetId)
                : itemType == 5 ? (widgetId == com.miui.home.launcher.gadget.GadgetInfo.GADGET_ID_MTZ
                        ? com.miui.home.launcher.gadget.GadgetFactory.getGadgetInfoByUri(Uri.parse(c.getString(15)))
                        : com.miui.home.launcher.gadget.GadgetFactory.getNoMtzInfo(widgetId))
                : itemType == 19 ? new com.miui.home.launcher.maml.MaMlWidgetInfo()
                : itemType == 23 ? new com.miui.home.launcher.servicedeliver.ServiceDeliveryInfo()
                : null;
        if (item != null) {
            item.load(mLoaderContext, c);
            if (itemType == 4) {
                // The row holds only the widget id; the provider comes from the bound widget.
                android.appwidget.AppWidgetProviderInfo bound = android.appwidget.AppWidgetManager
                        .getInstance(mLoaderContext).getAppWidgetInfo(widgetId);
                if (bound != null) {
                    ((LauncherAppWidgetInfo) item).setProvider(bound.provider);
                }
            }
            return item;
        }
        if (itemType != 0 && itemType != 1 && itemType != 14) {
            return null;
        }
        ShortcutInfo shortcut = itemType == 14 ? new DeepShortcutInfo() : new ShortcutInfo();
        shortcut.load(mLoaderContext, c);
        shortcut.setRetained(c.getInt(21) == 1);
        try {
            shortcut.setIntent(c.isNull(1) ? null : Intent.parseUri(c.getString(1), 0));
        } catch (java.net.URISyntaxException e) {
            Log.w(TAG, "bad intent of item " + shortcut.id, e);
            return null;
        }
        shortcut.setTitle(c.getString(2));
        if (itemType != 0) {
            // A shortcut's own picture: its saved bitmap, else the icon resource that it names.
            shortcut.setIconType(c.getInt(3));
            shortcut.setIconPackage(c.getString(4));
            byte[] icon = c.getBlob(6);
            if (shortcut.getIconType() == ShortcutInfo.ICON_TYPE_BITMAP && icon != null) {
                shortcut.setIconDrawable(new BitmapDrawable(mLoaderContext.getResources(),
                        android.graphics.BitmapFactory.decodeByteArray(icon, 0, icon.length)));
            } else if (shortcut.getIconType() == ShortcutInfo.ICON_TYPE_RESOURCE) {
                shortcut.setIconResource(mLoaderContext, c.getString(5));
            }
        }
        return shortcut;
    }

    @Override
    public void stopLoader() {
        if (mLoaderTask != null) {
            mLoaderTask.stopLocked();
            mLoaderTask = null;
        }
    }

    @Override
    public void forceReload(Context context, ILauncherMode launcherMode) {
        setModelLoaded(false);
        startLoader(context, true, launcherMode);
    }

    @Override
    public void enqueueModelUpdateTask(IModelUpdateTask modelUpdateTask) {
        modelUpdateTask.init(this, mAllAppsList, mAllCategoryList, mUiExecutor);
        runOnWorkerThread(modelUpdateTask);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        runOnWorkerThread(() -> onReceiveBackground(context, intent, Process.myUserHandle()));
    }

    /** Handles a package broadcast: the package is the intent's data, the change its action. */
    @Override
    public void onReceiveBackground(Context context, Intent intent, UserHandle user) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String action = intent.getAction();
        PackageModificationType type = Intent.ACTION_PACKAGE_ADDED.equals(action) ? PackageModificationType.ADDED
                : Intent.ACTION_PACKAGE_REMOVED.equals(action) ? PackageModificationType.REMOVED
                : PackageModificationType.CHANGED;
        onPackageModified(data.getSchemeSpecificPart(), user != null ? user : Process.myUserHandle(), type);
    }

    /**
     * Drops the package's cached icons, reloads the all-apps list and tells the callbacks; the
     * apps that left the list (uninstalled, disabled, hidden) are bound as removed and
     * those that joined it (installed, restored) as added. Worker thread.
     */
    private void onPackageModified(String packageName, UserHandle user, PackageModificationType type) {
        IModel.Companion.getInstance().getIconCache().removeIconsForPkg(packageName, user);
        if ("com.mi.globalbrowser".equals(packageName)) {
            mIsGlobalMiBrowserChanged = true;
        }
        if (mLoaderContext != null) {
            // The reload also takes in the changes of other packages whose own events are still
            // queued (those events then find nothing new), so every app that left or joined is bound.
            List<IAppInfo> before = new ArrayList<>(mAllAppsList.getAllAppsList());
            IAllAppsLoaderTask task = IModel.Companion.getInstance().newAllAppsLoaderTask(mLoaderContext,
                    mCallbackManager::bindAllApplications, mLauncherMode);
            task.init(this, mAllAppsList, mAllCategoryList, mUiExecutor);
            task.run();
            List<? extends IAppInfo> after = mAllAppsList.getAllAppsList();
            HashSet<ComponentKey> beforeKeys = new HashSet<>();
            for (IAppInfo app : before) {
                beforeKeys.add(app.toComponentKey());
            }
            HashSet<ComponentKey> afterKeys = new HashSet<>();
            for (IAppInfo app : after) {
                afterKeys.add(app.toComponentKey());
            }
            before.removeIf(app -> afterKeys.contains(app.toComponentKey()));
            if (!before.isEmpty()) {
                enqueueModelUpdateTask(new PackageRemoveTask(packageName, user, before));
            }
            HashSet<String> added = new HashSet<>();
            for (IAppInfo app : after) {
                String pkg = app.getComponentName().getPackageName();
                if (!beforeKeys.contains(app.toComponentKey()) && added.add(pkg + "/" + app.getUser())) {
                    enqueueModelUpdateTask(new PackageAddTask(pkg, app.getUser()));
                }
            }
        }
        mUiExecutor.execute(() -> mCallbackManager.onPackageModified(packageName, user, type));
    }

    @Override
    public LauncherAppsCompat.OnAppsChangedCallbackCompat getLauncherAppsCallback() {
        return mLauncherAppsCallback;
    }

    @Override
    public void onDestroy() {
        stopLoader();
        synchronized (mReadyTasks) {
            mReadyTasks.clear();
        }
    }

    @Override
    public void removeCallbacks(com.miui.home.model.api.Callbacks callbacks) {
        mCallbackManager.removeCallbacks(callbacks);
        if (mCallbacks == callbacks) {
            mCallbacks = null;
        }
    }

    /** The launcher that registers here is also the callbacks that the model's update tasks bind to. */
    @Override
    public void addCallbacks(com.miui.home.model.api.Callbacks callbacks) {
        mCallbackManager.addCallbacks(callbacks);
        if (callbacks instanceof Callbacks) {
            mCallbacks = (Callbacks) callbacks;
        }
    }

    @Override
    public AllAppsList getAllAppList() {
        return mAllAppsList;
    }

    @Override
    public AllCategoryList getAllCategoryList() {
        return mAllCategoryList;
    }

    /**
     * Deletes the databases of the other grid sizes once a grid is confirmed, so a later grid
     * starts from this one's items (DeviceConfig migrates the closest database that is left).
     */
    @Override
    public void removeInvalidateDatabase(Context context, boolean isAlignScreen) {
        runOnWorkerThread(() -> DeviceConfig.removeInvalidateDatabase(context, isAlignScreen));
    }

    /** Reloads the icons of the packages' apps and binds the updated apps. */
    @Override
    public void onPackageIconsUpdated(HashSet<String> packageNames, UserHandle user) {
        runOnWorkerThread(() -> {
            IIconCache iconCache = IModel.Companion.getInstance().getIconCache();
            ArrayList<IAppInfo> updated = new ArrayList<>();
            for (String packageName : packageNames) {
                iconCache.updateIconsForPkg(packageName, user);
            }
            for (AppInfo app : mAllAppsList.getAllAppsList()) {
                if (app.user.equals(user) && packageNames.contains(app.getPackageName())) {
                    iconCache.getIcon(app);
                    updated.add(app);
                }
            }
            if (!updated.isEmpty()) {
                mUiExecutor.execute(() -> mCallbackManager.bindAppsUpdated(updated));
            }
        });
    }

    @Override
    public BroadcastReceiver getBroadcastReceiver() {
        return mBroadcastReceiver;
    }

    @Override
    public void waitForUserUnlock(Runnable run) {
        LauncherAsyncTaskExecutorHelper.waitForUnlockAndRunOnNonUiThread(run,
                e -> Log.e(TAG, "waitForUserUnlock interrupted", e));
    }

    /**
     * Puts the extracted item at the end of the folder in the database, deleting the dragged
     * source item first when asked; returns the item's place in the folder.
     */
    @Override
    public int dropDragObjectIntoFolder(Context context, IShortcutInfo extractedItemInfo, IDragObject dragObject,
                                        IFolderInfo targetFolder, ILauncherMode workingLauncherMode,
                                        boolean needDelete) {
        IItemInfo source = dragObject.getDragInfo();
        if (needDelete && source != null) {
            deleteItemFromDatabase(context, source.getItemInfo());
        }
        ItemInfo item = extractedItemInfo.getItemInfo();
        int index = targetFolder.count();
        item.container = targetFolder.getItemInfo().id;
        item.screenId = 0;
        item.cellX = index;
        item.cellY = 0;
        insertItemToDatabase(context, item);
        return index;
    }

    /**
     * Builds the shortcut that an install-shortcut intent asks for, a deep shortcut (item type 14)
     * when the caller asks for that type, else a shortcut (1); null without a target intent.
     */
    @Override
    public IShortcutInfo getShortcutInfoIgnoreDuplication(Intent resultIntent, int itemType) {
        Intent intent = resultIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null) {
            return null;
        }
        ShortcutInfo info = itemType == 14 ? new DeepShortcutInfo() : new ShortcutInfo();
        info.setIntent(intent);
        info.setTitle(resultIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        info.setItemType(itemType == 14 ? 14 : 1);
        UserHandle user = resultIntent.getParcelableExtra(Intent.EXTRA_USER);
        if (user != null) {
            info.setUser(user);
        }
        Bitmap icon = resultIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Intent.ShortcutIconResource iconResource = resultIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        if (icon != null) {
            info.setIconType(ShortcutInfo.ICON_TYPE_BITMAP);
            info.setIconDrawable(new BitmapDrawable(Application.getInstance().getResources(), icon));
        } else if (iconResource != null) {
            info.setIconType(ShortcutInfo.ICON_TYPE_RESOURCE);
            info.setIconPackage(iconResource.packageName);
            info.setIconResource(Application.getInstance(), iconResource.resourceName);
        }
        return info;
    }

    /** A placeholder item for the package the intent names, shown while it downloads. */
    @Override
    public IProgressShortcutInfo getProgressItemInfo(Context context, Intent intent, String type) {
        return new ProgressShortcutInfo(context, intent.getPackage(), intent.getData(), type, -100L);
    }

    /** Whether a stored item already has the shortcut's intent. */
    @Override
    public boolean isDupShortcut(IShortcutInfo info) {
        Intent intent = info.getItemInfo().getIntent();
        if (intent == null) {
            return false;
        }
        try (Cursor c = Application.getInstance().getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"_id"}, "intent=?", new String[]{intent.toUri(0)}, null)) {
            return c != null && c.getCount() > 0;
        }
    }

    @Override
    public boolean getIsGlobalMiBrowserChangedFlag() {
        return mIsGlobalMiBrowserChanged;
    }

    @Override
    public void resetGlobalMiBrowserChangedFlag() {
        mIsGlobalMiBrowserChanged = false;
    }

    @Override
    public void beginSaveAppsInLayoutPreview() {
        mLayoutPreviewSaveDepth++;
    }

    /** Once the last save of the layout preview ends, the apps are bound again from the model. */
    @Override
    public void endSaveAppsInLayoutPreview() {
        if (mLayoutPreviewSaveDepth > 0 && --mLayoutPreviewSaveDepth == 0) {
            ArrayList<IAppInfo> apps = new ArrayList<>(mAllAppsList.getAllAppsList());
            mUiExecutor.execute(() -> mCallbackManager.bindAllApplications(apps));
        }
    }
}
