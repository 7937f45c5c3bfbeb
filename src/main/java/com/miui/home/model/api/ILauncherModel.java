/*
 * Central launcher model contract. It covers database writes for items, folders, screens and
 * sizes; loader control through startLoader, stopLoader and forceReload; callback registration;
 * broadcast and LauncherApps package events; and queued IModelUpdateTask work. The app list and
 * category list are reached through getAllAppList and getAllCategoryList. Changes for the UI go
 * out through the Callbacks registered with addCallbacks and read back through getCallback.
 */
package com.miui.home.model.api;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

import com.miui.home.common.launchermode.ILauncherMode;
import com.miui.home.data.BigIconPositionInfo;
import com.miui.home.data.IProgressShortcutInfo;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.library.compat.LauncherAppsCompat;
import com.miui.home.model.api.applist.IAllAppsList;
import com.miui.home.model.api.applist.IAllCategoryList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

public interface ILauncherModel {
    /**
     * applyBatch runs prebuilt ContentProviderOperations against the given authority.
     * makeMoveItemOperation builds one such move, so several moves can go in one batch instead of
     * separate moveItemInDatabase calls.
     */
    void applyBatch(Context context, String autority, ArrayList<ContentProviderOperation> operations);

    /**
     * Takes separate insert and delete ContentValues lists for one launcher mode and one
     * authority. The method name starts with a capital letter, as declared.
     */
    void BatchOperation(Context context, ILauncherMode launcherMode, String autority, ArrayList<ContentValues> insertValues, ArrayList<ContentValues> deleteValues);

    ContentProviderOperation makeMoveItemOperation(ItemInfo item, long container, long screen, int containerType,
                                                   int cellX, int cellY);

    void moveItemInDatabase(Context context, ItemInfo item, long container, long screen, int cellX, int cellY);

    void updateTitleInDatabase(Context context, long id, CharSequence title);

    void insertItemToDatabase(Context context, ItemInfo item);

    void deleteItemFromDatabase(Context context, ItemInfo item);

    void deleteUserFolderContentsFromDatabase(Context context, ItemInfo info);

    void updateLabelInDatabase(Context context, long shortcutId, CharSequence title);

    void updateFolderItems(Context context, IFolderInfo folderInfo);

    void updateItemInDatabase(Context context, ItemInfo item);

    void updateItemUserInDatabase(Context context, ItemInfo item);

    void updateScreens(Context context, List<Long> screens);

    boolean updateItemFlagAndLaunchCount(Context context, ItemInfo item);

    void resizeItemInDatabase(Context context, ItemInfo itemInfo, int targetCellX, int targetCellY, int targetSpanX, int targetSpanY);

    /**
     * Both resize calls report back through a Consumer: Void for app icons and Integer for
     * folders. The folder arguments are plain Object, so an implementation must cast them.
     */
    void resizeAppIconDatabaseWhitUICallback(HashMap<IShortcutInfo, BigIconPositionInfo> list, Consumer<Void> consumer);

    void resizeFolderDatabaseWhitUICallback(Object startFolderInfo, Object insertFolderInfo, Consumer<Integer> consumer);

    boolean isModelLoaded();

    void dumpState();

    void runOnWorkerThreadAndCheckForReady(Runnable runnable);

    void startLoader(Context context, boolean async, ILauncherMode launcherMode);

    void stopLoader();

    void forceReload(Context context, ILauncherMode launcherMode);

    /**
     * A queued task is an IModelUpdateTask, a Runnable whose init takes this model, both lists and
     * an Executor.
     */
    void enqueueModelUpdateTask(IModelUpdateTask modelUpdateTask);

    void onReceive(Context context, Intent intent);

    /**
     * The background variant also takes a UserHandle, which onReceive does not.
     */
    void onReceiveBackground(Context context, Intent intent, UserHandle user);

    LauncherAppsCompat.OnAppsChangedCallbackCompat getLauncherAppsCallback();

    void onDestroy();

    void removeCallbacks(Callbacks callbacks);

    void addCallbacks(Callbacks callbacks);

    IAllAppsList getAllAppList();

    IAllCategoryList getAllCategoryList();

    Callbacks getCallback();

    void removeInvalidateDatabase(Context context, boolean isAlignScreen);

    void onPackageIconsUpdated(HashSet<String> packageNames, UserHandle user);

    BroadcastReceiver getBroadcastReceiver();

    void waitForUserUnlock(Runnable run);

    /**
     * Returns an int rather than a boolean. The working launcher mode and the needDelete flag are
     * passed through to the implementation.
     */
    int dropDragObjectIntoFolder(Context context, IShortcutInfo extractedItemInfo, IDragObject dragObject, IFolderInfo targetFolder, ILauncherMode workingLauncherMode, boolean needDelete);

    IShortcutInfo getShortcutInfoIgnoreDuplication(Intent resultIntent, int screen);

    IProgressShortcutInfo getProgressItemInfo(Context context, Intent intent, String type);

    boolean isDupShortcut(IShortcutInfo info);

    /**
     * The flag has a getter and a separate reset, and this contract has no setter for it.
     */
    boolean getIsGlobalMiBrowserChangedFlag();

    void resetGlobalMiBrowserChangedFlag();

    /**
     * Declared as a begin and end pair around saving apps in the layout preview.
     */
    void beginSaveAppsInLayoutPreview();

    void endSaveAppsInLayoutPreview();
}
