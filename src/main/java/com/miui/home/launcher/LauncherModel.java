package com.miui.home.launcher;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.LauncherActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.miui.home.common.LauncherSettings;
import com.miui.home.isolate.security.SecurityHide;
import com.miui.home.model.api.ItemInfo;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * The launcher's model: owns the worker thread that loads and changes the item database, runs
 * model update tasks there and hands their results to the bound callbacks (the launcher).
 * The static helpers write single items and batches to the favorites and screens tables.
 */
public class LauncherModel {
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

    /** A task that runs on the worker thread against the model's data. */
    public interface ModelUpdateTask extends Runnable {
        void init(LauncherModel model, AllAppsList dataList, AllCategoryList categoryList, Executor uiExecutor);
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

    public boolean isModelLoaded() {
        return mModelLoaded;
    }

    public void setModelLoaded(boolean loaded) {
        mModelLoaded = loaded;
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

    public static ContentProviderOperation makeMoveItemOperation(ItemInfo item, long container, long screen,
                                                                 int cellX, int cellY, int spanX) {
        item.container = container;
        item.screenId = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        item.spanX = spanX;
        ContentValues values = new ContentValues();
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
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
    public static void applyBatch(Context context, String authority, ArrayList<ContentProviderOperation> operations) {
        if (operations == null || operations.isEmpty()) {
            return;
        }
        try {
            context.getContentResolver().applyBatch(authority, operations);
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(TAG, "applyBatch failed", e);
        }
    }

    public static void updateItemInDatabase(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        item.onAddToDatabase(context, values);
        ContentResolver cr = context.getContentResolver();
        runOnWorkerThread(() -> cr.update(itemUri(item.id), values, null, null));
    }

    public static void moveItemInDatabase(Context context, ItemInfo item, long container, long screen,
                                          int cellX, int cellY) {
        ContentProviderOperation op = makeMoveItemOperation(item, container, screen, cellX, cellY, item.spanX);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(op);
        runOnWorkerThread(() -> applyBatch(context, LauncherSettings.AUTHORITY, ops));
    }

    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = itemUri(item.id);
        runOnWorkerThread(() -> cr.delete(uri, null, null));
    }

    /** Stores the item's flags and launch count; false when the item has no row yet. */
    public static boolean updateItemFlagAndLaunchCount(Context context, ItemInfo item) {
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
}
