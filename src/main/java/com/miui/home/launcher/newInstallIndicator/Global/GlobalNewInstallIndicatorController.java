/*
 * Decides which shortcuts get a new-install dot on international builds and moves ROM-preinstalled
 * apps in the favorites table, using data from a provisioning content provider. init(true) reads
 * the dotinfo row, which holds the color, the folder-dot flag and a config id, and saves the first
 * two to preferences. It also reads the appdata rows into mRomPreinstallAppDatas. init(false) only
 * restores the color and flag from those preferences and leaves the list empty. That one shared
 * list drives both getNewInstalledShortcutInfos and updateRomPreintallAppsPositionInDB, so
 * init(true) must have run for either of them to use provider data.
 */
package com.miui.home.launcher.newInstallIndicator.Global;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.LauncherSettings;
import com.miui.home.common.utils.IntentUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.common.utils.SqlUtils;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.data.ComponentKey;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.launcher.newInstallIndicator.NewInstallIndicatorController;
import com.miui.home.library.utils.Preconditions;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.IModel;
import com.miui.home.temp_business_api.IProgressManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 新安装应用指示器控制器
 */
public class GlobalNewInstallIndicatorController extends NewInstallIndicatorController {
    // ROM预装应用的信息
    private ArrayList<RomPreinstallAppData> mRomPreinstallAppDatas = new ArrayList<>();
    /**
     * Taken once from the application context. It is used for the Settings.Global write and for
     * acquiring the provider clients.
     */
    private ContentResolver mContentResolver;

    /**
     * The constructor is private, so the only instance comes from the holder class through
     * getController.
     */
    private GlobalNewInstallIndicatorController() {
        mContentResolver = ContextProvider.INSTANCE.getAppContext().getContentResolver();
    }

    public static GlobalNewInstallIndicatorController getController() {
        return GlobalNewInstallIndicatorController.GlobalNewInstallIndicatorControllerInner.INSTANCE;
    }

    @Override
    public void init(boolean fromProvider) {
        // Both queries call Preconditions.assertNonUiThread, so init(true) must run on a
        // background thread.
        if (fromProvider) {
            queryIndicatorInfo();
            queryPreinstallAppDatas();
        }else {
            // If nothing has been saved by saveIndicatorInfoConfig yet, the fallbacks equal the
            // base class defaults.
            setIndicatorColor(PreferenceUtils.getInt(ContextProvider.INSTANCE.getAppContext(), "new_intall_indicator_color", 0xFF35B4FE));
            setCanFolderShowIndicator(PreferenceUtils.getBoolean(ContextProvider.INSTANCE.getAppContext(), "can_folder_show_indicator", false));
        }
    }

    /**
     * Writes the provider's config id to a global setting. Nothing in this class reads it back.
     */
    private void saveConfigId(String configId) {
        Settings.Global.putString(mContentResolver, "newInstallIndicatorConfigId", configId);
    }

    @Override
    public HashSet<IShortcutInfo> getNewInstalledShortcutInfos(
            Collection<IFolderInfo> workspaceInfos, HashSet<? extends IShortcutInfo> newshortcutInfos) {
        // The starting set is every application shortcut in the recommend and game folders;
        // newshortcutInfos is only used to adjust that set.
        HashSet<IShortcutInfo> shortcutInfos = getRecommendAndGameFolderContents(workspaceInfos);
        // The list is empty after init(false) or when the provider returned no usable rows, and
        // then the folder contents are returned unchanged.
        if (!mRomPreinstallAppDatas.isEmpty()) {
            updateNewInstalledShortcutInfosFromProvider(shortcutInfos, newshortcutInfos);
        }
        return shortcutInfos;
    }

    @Override
    public void updateRomPreintallAppsPositionInDB(SQLiteDatabase db) {
        // Caches container name to id for this call only, so a folder title is looked up once even
        // when several entries name the same folder, for example three recommendFolder entries
        // cause one queryIdByTitle call.
        HashMap<String, Long> containerIds = new HashMap<>();
        for (RomPreinstallAppData preinstallAppData : mRomPreinstallAppDatas) {
            long newContainerId = getContainerId(db, containerIds, preinstallAppData);
            // An entry whose resolved container id fails isContainerIdValid is skipped with no
            // insert, move or delete.
            if (!LauncherSettings.Favorites.isContainerIdValid(newContainerId)) {
                Log.d("Launcher.NewInstallIndicatorController", "updateRomPreintallAppsPositionInDB, preinstallAppData newContainerId don\'t exist, preinstallAppData=" + preinstallAppData);
                continue;
            }
            // pre_app_id, pre_app_containerId
            LongSparseArray<Long> romPreinstallAppIdsMap = queryRomPreinstallAppIdsMapFromDB(db, preinstallAppData);
            // When the package has no favorites row, a folder entry gets a new shortcut row inside
            // its folder; a non-folder entry needs no change.
            if (romPreinstallAppIdsMap.size() == 0) {
                if (preinstallAppData.isInFolder()) {
                    insertAppShortcutToDB(db, newContainerId, preinstallAppData);
                    Log.d("Launcher.NewInstallIndicatorController", "insertAppShortcutToDB, packageName=" + preinstallAppData.getPackageName() + ", newContainerId=" + newContainerId);
                }
                continue;
            }
            // Each returned row is checked. Rows already in the target container are left as they
            // are.
            for (int i = 0; i < romPreinstallAppIdsMap.size(); i++) {
                long preAppId = romPreinstallAppIdsMap.keyAt(i);
                long oldContainerId = romPreinstallAppIdsMap.valueAt(i);
                Log.d("Launcher.NewInstallIndicatorController", "updateRomPreintallAppsPositionInDB, preinstallAppData=" + preinstallAppData + ", id=" + preAppId
                        + ", oldContainerId=" + oldContainerId + ", newContainerId=" + newContainerId);
                if (oldContainerId != newContainerId) {
                    if (preinstallAppData.isInFolder()) {
                        // Moves the row into the folder, passing the folder's current item count
                        // from queryFolderSize.
                        SqlUtils.updateItemContainer(db, preAppId, newContainerId, SqlUtils.queryFolderSize(db, newContainerId));
                    } else {
                        // For a non-folder entry the target is the fixed id returned by
                        // queryContainerIdFromDB, and any row of that app outside it is deleted by
                        // _id.
                        SqlUtils.safelyDeleteFromDB(db, "favorites", "_id=?", new String[]{Long.toString(preAppId)});
                    }
                }
            }
        }
    }

    /**
     * Maps favorites _id to container for rows of the entry's package that match the type/flag
     * filter. If a row's intent contains the encoded short component name, the map is replaced by
     * that row alone. For example, with rows 5 and 9 for the package where only row 9's intent
     * holds the component, the result is {9 to its container}; if no row matches, all rows for the
     * package are kept.
     */
    private LongSparseArray queryRomPreinstallAppIdsMapFromDB(SQLiteDatabase db, RomPreinstallAppData data) {
        LongSparseArray romPreinstallAppIdsMap = new LongSparseArray();
        Cursor c = null;
        try {
            c = db.query("favorites",
                    new String[]{"_id", "container", "intent"},
                    "iconPackage=? AND (itemType IN (0, 11, 17) OR itemFlags&1!= 0)",
                    new String[]{data.getPackageName()}, null, null, null);
            if (c == null) {
                Log.d("Launcher.NewInstallIndicatorController", "queryRomPreinstallAppIdsMapFromDB, cursor is null, packageName=" + data.getPackageName());
            }
            // A null cursor leaves the map empty, so the caller treats the package as absent.
            while (c != null && c.moveToNext()) {
                long preinstalledAppId = c.getLong(0);
                long containerId = c.getLong(1);
                String intentDescription = c.getString(2);
                if (intentDescription != null && intentDescription.contains(data.getShortComponentName())) {
                    // 找到与目标组件匹配的记录时只返回这一条
                    romPreinstallAppIdsMap = new LongSparseArray<>();
                    romPreinstallAppIdsMap.put(preinstalledAppId, containerId);
                    break;
                }
                romPreinstallAppIdsMap.put(preinstalledAppId, containerId);
            }
        } catch (Exception e) {
            // Any exception is logged, and the rows gathered up to that point are still returned.
            Log.e("Launcher.NewInstallIndicatorController", "queryRomPreinstallAppIdsMapFromDB", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return romPreinstallAppIdsMap;
    }

    /**
     * The name is cached even when it is not a folder name, so later entries with the same
     * container string reuse the id.
     */
    private long getContainerId(SQLiteDatabase db, HashMap<String, Long> containerIds, RomPreinstallAppData preinstallAppData) {
        String containerName = preinstallAppData.getContainer();
        Long containerId = containerIds.get(containerName);
        if (containerId == null) {
            containerId = queryContainerIdFromDB(db, preinstallAppData);
            containerIds.put(containerName, containerId);
        }
        return containerId;
    }

    private long queryContainerIdFromDB(SQLiteDatabase db, RomPreinstallAppData preinstallAppData) {
        if (preinstallAppData.isInFolder()) {
            // Folder entries resolve by the title key from getFoldeTitle, and only the recommend
            // and game folders can be targets.
            return SqlUtils.queryIdByTitle(db, preinstallAppData.getFoldeTitle());
        } else {
            // Every non-folder entry shares this one fixed id, which
            // updateRomPreintallAppsPositionInDB compares against each row's current container.
            return -100L;
        }
    }

    /**
     * Builds a new favorites row in the given folder. It sets a serial number, the container,
     * cellX to the folder's current size and cellY to 0. addAppShortcut then receives the
     * launchable intent template, the entry's package and class, a check for whether the component
     * is a hidden app for the current user, and a fresh id from the launcher provider. Progress
     * messages are recorded under the entry's package name.
     */
    private void insertAppShortcutToDB(SQLiteDatabase db, long newContainerId, RomPreinstallAppData romPreinstallAppData) {
        ContentValues values = new ContentValues();
        SqlUtils.fillSerialNumber(values);
        values.put("container", newContainerId);
        values.put("cellX", SqlUtils.queryFolderSize(db, newContainerId));
        values.put("cellY", 0);
        Intent intent = IntentUtils.getLaunchableIntent();
        SqlUtils.addAppShortcut(db, values, ContextProvider.INSTANCE.getAppContext().getPackageManager(),
                intent,
                romPreinstallAppData.getPackageName(),
                romPreinstallAppData.getClassName(),
                false,
                (componentName) -> IModel.Companion.getInstance().getLauncherHideApp().isHideApp(new ComponentKey(componentName, android.os.Process.myUserHandle())),
                IModel.Companion.getInstance().getLauncherProvider().generateNewId(),
                (progress, message) -> {
                    IProgressManager.Companion.instance.recordProgressInfo(romPreinstallAppData.getPackageName(), progress, message);
                });
    }

    /**
     * Changes needShowNewIndicatorShortcutInfos in place. Entries flagged to show a dot add their
     * matching shortcuts, and unflagged entries remove theirs, even shortcuts that came from the
     * recommend or game folder scan. Entries are applied in list order, so a later entry for the
     * same shortcut overrides an earlier one.
     */
    private void updateNewInstalledShortcutInfosFromProvider
            (HashSet<IShortcutInfo> needShowNewIndicatorShortcutInfos, HashSet<? extends IShortcutInfo> newShortcutInfos) {
        StreamUtils.stream(mRomPreinstallAppDatas).forEach(
                romPreinstallAppData -> {
                    if (romPreinstallAppData != null) {
                        if(romPreinstallAppData.isShowNewInstallIndicator()) {
                            needShowNewIndicatorShortcutInfos.addAll(getShortcutInfosByRomPreinstallApp(romPreinstallAppData, newShortcutInfos));
                        }else {
                            needShowNewIndicatorShortcutInfos.removeAll(getShortcutInfosByRomPreinstallApp(romPreinstallAppData, newShortcutInfos));
                        }
                    }
                });
        // Logs the final set once all entries have been applied.
        for (IShortcutInfo shortcutInfo: needShowNewIndicatorShortcutInfos) {
            Log.d("Launcher.NewInstallIndicatorController", "updateNewInstalledShortcutInfosFromProvider, need show indicator, pkg=" + shortcutInfo.getPackageName());
        }
    }

    /**
     * Uses the game folder where the CN controller uses the hot folder. Both keys must match
     * folder titles exactly.
     */
    private HashSet<IShortcutInfo> getRecommendAndGameFolderContents(Collection<IFolderInfo> workspaceInfos) {
        HashSet<String> folderTitles = new HashSet<>();
        folderTitles.add("com.miui.home:string/default_folder_title_recommend");
        folderTitles.add("com.miui.home:string/default_folder_title_game");
        return getShortcutInfosInFolders(workspaceInfos, folderTitles);
    }

    /**
     * 根据ROM预装应用信息找到对应的ShotcutInfo
     * @param installedShortcutInfos 桌面新安装shortcut
     */
    private HashSet<IShortcutInfo>  getShortcutInfosByRomPreinstallApp(RomPreinstallAppData preinstallAppData, HashSet<? extends IShortcutInfo> installedShortcutInfos) {
        // The first pass keeps application shortcuts of the entry's package. The second pass
        // narrows them to the one with the entry's exact class if it exists. For example, package
        // shortcuts A and B with entry class B give {B}; with the placeholder class name used by
        // RomPreinstallAppData.build, both stay unless one has that class.
        HashSet<IShortcutInfo> newShortcutInfos = new HashSet<>();
        for (IShortcutInfo info : installedShortcutInfos) {
            if (info.isApplication() && TextUtils.equals(info.getPackageName(), preinstallAppData.getPackageName())) {
                newShortcutInfos.add(info);
            }
        }

        for (IShortcutInfo info : newShortcutInfos) {
            if (TextUtils.equals(info.getClassName(), preinstallAppData.getClassName())) {
                // A new set is made before the break, so the set being iterated is never modified
                // while the loop continues.
                newShortcutInfos = new HashSet<>();
                newShortcutInfos.add(info);
                break;
            }
        }
        return newShortcutInfos;
    }

    /**
     * 从ROM预装应用的provider中获取预装应用的推荐信息
     * 查询结果保存到mRomPreinstallAppDatas中
     */
    private void queryPreinstallAppDatas() {
        Preconditions.assertNonUiThread();
        Uri uri = Uri.parse("content://com.android.provision.provider/appdata");
        ContentProviderClient client = null;
        Cursor c = null;
        try  {
            // An unstable client is used so that a crash in the provider does not take down this
            // process. If the provider is absent, the client is null and the list stays unchanged.
            client = mContentResolver.acquireUnstableContentProviderClient(uri);
            if (client != null) {
                c = client.query(uri, null, null, null, null);
                while (c != null && c.moveToNext()) {
                    // build returns null for rows without a package name, and those rows are
                    // skipped.
                    RomPreinstallAppData preinstallAppData = RomPreinstallAppData.build(c);
                    Log.d("Launcher.NewInstallIndicatorController", "queryPreinstallAppDatas, preinstallAppData=" + preinstallAppData);
                    if (preinstallAppData != null) {
                        mRomPreinstallAppDatas.add(preinstallAppData);
                    }
                }
            }
        } catch (Exception e) {
            // A failure part way keeps the entries read before it. The list is added to, never
            // cleared.
            Log.d("Launcher.NewInstallIndicatorController", "queryPreinstallAppDatas", e);
        } finally {
            if (c != null) {
                c.close();
            }
            if (client != null) {
                client.close();
            }
        }
    }

    /**
     * 从指定ContentProvider中查询新安装应用icon右上角指示器的配置
     */
    private void queryIndicatorInfo() {
        Preconditions.assertNonUiThread();
        // Reads the indicator configuration from the provider's dotinfo path.
        Uri uri = Uri.parse("content://com.android.provision.provider/dotinfo");
        ContentProviderClient client = null;
        Cursor c = null;
        try  {
            client = mContentResolver.acquireUnstableContentProviderClient(uri);
            if (client != null) {
                c = client.query(uri, null, null, null, null);
                // Only the first row is used, and an empty cursor changes nothing.
                if (c != null && c.moveToFirst()) {
                    String color = c.getString(c.getColumnIndex("color"));
                    // Color.parseColor throws on a string it cannot parse, and a missing column
                    // gives null here, which also throws. The catch then skips the folder flag,
                    // the config id and the save, so the earlier values stay.
                    setIndicatorColor(Color.parseColor(color));
                    setCanFolderShowIndicator(c.getInt(c.getColumnIndex("folderDot")) == 1);
                    String configId = c.getString(c.getColumnIndex("configId"));
                    saveConfigId(configId);
                    // Saving here lets a later init(false) restore these values without the
                    // provider.
                    saveIndicatorInfoConfig();
                    Log.d("Launcher.NewInstallIndicatorController", "queryIndicatorInfo, mIndicatorColor="  + color
                            + ", mCanFolderShowIndicator=" + canFolderShowIndicator() + ", confingId=" + configId);
                }
            }
        } catch (Exception e) {
            Log.d("Launcher.NewInstallIndicatorController", "queryIndicatorInfo", e);
        } finally {
            if (c != null) {
                c.close();
            }
            if (client != null) {
                client.release();
            }
        }
    }

    private void saveIndicatorInfoConfig() {
        // These keys must match the ones init(false) reads.
        PreferenceUtils.putInt(ContextProvider.INSTANCE.getAppContext(), "new_intall_indicator_color", getIndicatorColor());
        PreferenceUtils.putBoolean(ContextProvider.INSTANCE.getAppContext(), "can_folder_show_indicator", canFolderShowIndicator());
    }

    private static class GlobalNewInstallIndicatorControllerInner {
        /**
         * The holder idiom gives one lazily created instance, initialized safely on first access.
         */
        private static final GlobalNewInstallIndicatorController INSTANCE = new GlobalNewInstallIndicatorController();
    }
}
