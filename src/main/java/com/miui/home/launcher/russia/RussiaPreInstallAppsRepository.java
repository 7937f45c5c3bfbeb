/*
 * Keeps preinstalled-app and store-link records for Russian builds in two places at once: the
 * app-state table behind AppStatusProvider and an in-memory list that RussiaPreInstallUtils reads
 * for its decisions. Each event handler first finds the matching row through the ContentResolver,
 * changes or deletes it, and then applies the same change to the list so both stay in step. The
 * list is only filled by initDataSource, so it stays null until that has run on a Russian build.
 * Dropping a shortcut between containers arrives through the event bus and becomes one of the
 * folder enter or leave updates.
 */
package com.miui.home.launcher.russia;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.R;
import com.miui.home.launcher.AppStatusProvider;
import com.miui.home.launcher.Application;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.common.messages.ChangeContainerOnDropMessage;
import com.miui.home.model.core.russia.MarketAutoInstallRepository;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 俄罗斯预装App数据存储的管理器，管理俄罗斯预装内容与数据库的交互工作
 */

public class RussiaPreInstallAppsRepository {
    private static final String LOG_TAG = "jdoe_russia_repository";
    /**
     * Deep Link服务器参数
     */
    private static final String DISCOVERY_DATA_CONSTANT_PART_END = Application.getInstance()
            .getString(R.string.discovery_data_constant_part_end);
    //单例
    private static volatile RussiaPreInstallAppsRepository instance;
    //数据源
    private List<RussiaPreInstallApp> dataSource;
    /**
     * Taken from the launcher application in the constructor; all reads and writes in this class
     * use it.
     */
    protected ContentResolver mContentResolver = null;

    /**
     * The isRegistered check lets construction run without registering the same instance twice, so
     * each drop message reaches handleChangeContainerMessage only once.
     */
    protected RussiaPreInstallAppsRepository(){
        mContentResolver = Application.getLauncherApplication().getContentResolver();
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    /**
     * 用于获取RussiaPreInstallAppsRepository单例
     * @return RussiaPreInstallAppsRepository单例
     */
    public static RussiaPreInstallAppsRepository getInstance() {
        // Double-checked locking: the unlocked check keeps later calls cheap, and the second check
        // inside the lock stops two threads from each building an instance. The field is volatile
        // so a thread never sees a half-built instance.
        if (instance == null) {
            synchronized (RussiaPreInstallAppsRepository.class) {
                if (instance == null) {
                    instance = new RussiaPreInstallAppsRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 将一条预装数据插入到数据库中
     * @param item 要插入的数据项
     */
    public void addItemToDb(RussiaPreInstallApp item) {
        Log.d(LOG_TAG, "插入数据库" + item.packageName + " ");
        // Writes only to the database and does not add the item to the in-memory list, so
        // isInstalled and the other checks miss it until the list is loaded again.
        mContentResolver.insert(AppStatusProvider.TABLE_APP_STATE_URI, item.resolve());
    }

    /*** 数据源为空时从数据库初始化数据源 */
    public void initDataSource() {
        // On other builds the list stays null, and every RussiaPreInstallUtils check then returns
        // false.
        if(!RussiaPreInstallUtils.isRussiaRom()) {
            return;
        }
        // Loads at most once; later calls keep the existing list and only log its entries.
        if (dataSource == null) {
            dataSource = new ArrayList<>();
            initDataFromAppStatusProvider();
        } else {
            Log.d(LOG_TAG, "Datasource is not null");
        }
        for (int i = 0; i < dataSource.size(); i++) {
            Log.d(LOG_TAG, dataSource.get(i).toString());
        }
    }

    /**
     * Appends one RussiaPreInstallApp per table row, built from package_name, class_name, flag and
     * click_time. It expects dataSource to be already created, as initDataSource does.
     */
    public void initDataFromAppStatusProvider() {
        Cursor cursor = null;
        try {
            Log.d(LOG_TAG, "get data from database");
            cursor = mContentResolver.query(AppStatusProvider.TABLE_APP_STATE_URI
                    , null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                    String className = cursor.getString(cursor.getColumnIndex("class_name"));
                    int flag = cursor.getInt(cursor.getColumnIndex("flag"));
                    long clickTime = cursor.getLong(cursor.getColumnIndex("click_time"));
                    RussiaPreInstallApp item = new RussiaPreInstallApp(packageName,className,flag,clickTime);
                    dataSource.add(item);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, and rows read before the failure stay in the
            // list.
            Log.d(LOG_TAG, "initDataSource failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes one store-link row for the package, then drops from memory every non-app entry with
     * that package name.
     */
    public void onGPLinkRemoved(String packageName) {
        Log.d(LOG_TAG, "onGPLinkRemoved:" + packageName);
        try {
            Cursor appStatesCursor = mContentResolver.query(AppStatusProvider.TABLE_APP_STATE_URI
                    , new String[]{"_id", "flag"}
                    , "package_name=?"
                    , new String[]{packageName}, null);
            // -1 means no row qualified, and then nothing is deleted from the table or the list.
            int id = -1;
            // 删除数据库对应的数据（取第一条不带0x10标志的记录）
            while (appStatesCursor != null && appStatesCursor.moveToNext()) {
                // Column 1 is flag and column 0 is _id, in the order of the projection. Rows with
                // bit 0x10 set are skipped; for example, flags 0x50 then 0x00 select the second
                // row.
                int flag = appStatesCursor.getInt(1);
                if ((flag & 0x10) != 0x10) {
                    id = appStatesCursor.getInt(0);
                    break;
                }
            }
            if (appStatesCursor != null) {
                appStatesCursor.close();
            }
            if (id != -1) {
                Log.d(LOG_TAG,"删 gplink " + packageName);
                mContentResolver.delete(AppStatusProvider.TABLE_APP_STATE_URI
                        , "_id=? ", new String[]{String.valueOf(id)});
                Iterator<RussiaPreInstallApp> iterator = dataSource.iterator();
                while (iterator.hasNext()) {
                    RussiaPreInstallApp item = iterator.next();
                    if(TextUtils.equals(item.packageName, packageName)) {
                        // Installed-app entries of the same package survive; only link entries are
                        // removed.
                        if(!item.isApp()) {
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (SQLiteException e) {
            Log.d(LOG_TAG, "onGPLinkRemoved failed", e);
        }

    }

    /**
     * Marks the first row matching both package and class with bit 0x40, or inserts a new row if
     * none exists.
     */
    public void onAppMoveToRussiaFolder(String packageName, String className) {
        Log.d(LOG_TAG, "onAppMoveToRussiaFolder:" + packageName);
        Cursor appStatesCursor = null;
        try {
            appStatesCursor = mContentResolver.query(AppStatusProvider.TABLE_APP_STATE_URI
                    , new String[]{"_id", "flag"}
                    , "package_name=? AND class_name=? "
                    , new String[]{packageName,className}, null);
            int id = -1;
            int flag = -1;
            // 修改到文件夹中
            if (appStatesCursor != null && appStatesCursor.moveToNext()) {
                id = appStatesCursor.getInt(0);
                flag = appStatesCursor.getInt(1);
            }
            // In memory, 0x40 is added to every entry with this package name, whatever its class
            // or whether it is an app.
            if (id != -1) {
                ContentValues cv = new ContentValues();
                // OR keeps the other bits: flag 0x10 becomes 0x50.
                cv.put("flag", flag | 0x40);
                mContentResolver.update(AppStatusProvider.TABLE_APP_STATE_URI, cv
                        , "_id=?"
                        , new String[]{String.valueOf(id)});
                for(int i=0;i<dataSource.size();i++) {
                    if(TextUtils.equals(dataSource.get(i).packageName,packageName)) {
                        dataSource.get(i).addFlag(0x40);
                    }
                }
            } else {
                // 80 is 0x50, so the new row carries both 0x40 and 0x10. Rows with 0x10 are
                // skipped by onGPLinkRemoved and onGpLinkClick. Its click time starts at 0.
                RussiaPreInstallApp item = new RussiaPreInstallApp(packageName,className,80,0L);
                mContentResolver.insert(AppStatusProvider.TABLE_APP_STATE_URI,item.resolve());
                dataSource.add(item);
            }
        } catch (SQLiteException e) {
            Log.d(LOG_TAG, "onAppMoveToRussiaFolder failed", e);
        } finally {
            if (appStatesCursor != null) {
                appStatesCursor.close();
            }
        }
    }

    /**
     * Reverse of onAppMoveToRussiaFolder: clears bit 0x40 on the first row matching package and
     * class. If no row matches, nothing changes and no row is inserted.
     */
    public void onAppLeaveRussiaFolder(String packageName, String className) {
        Log.d(LOG_TAG, "onAppLeaveRussiaFolder:" + packageName);
        try {
            Cursor appStatesCursor = mContentResolver.query(AppStatusProvider.TABLE_APP_STATE_URI
                    , new String[]{"_id", "flag"}
                    , "package_name=? AND class_name =?"
                    , new String[]{packageName, className}, null);
            // 离开了原文件夹
            if (appStatesCursor != null && appStatesCursor.moveToNext()) {
                int id = appStatesCursor.getInt(0);
                int flag = appStatesCursor.getInt(1);
                ContentValues cv = new ContentValues();
                // AND with the complement clears only 0x40: flag 0x50 becomes 0x10.
                cv.put("flag", flag & ~0x40);
                Log.d(LOG_TAG,"更新APP为不在folder中" + packageName);
                mContentResolver.update(AppStatusProvider.TABLE_APP_STATE_URI
                        , cv, "_id=? ", new String[]{String.valueOf(id)});
                // Unlike the move-in case, the in-memory update here is limited to app entries
                // with the same class name.
                for(int i=0;i<dataSource.size();i++) {
                    if(TextUtils.equals(dataSource.get(i).packageName,packageName)
                            && dataSource.get(i).isApp() && TextUtils.equals(dataSource.get(i).className,className)) {
                        dataSource.get(i).removeFlag(0x40);
                    }
                }
            }
            if (appStatesCursor != null) {
                appStatesCursor.close();
            }
        } catch (SQLiteException e) {
            Log.d(LOG_TAG, "onAppLeaveRussiaFolder failed", e);
        }
    }

    /**
     * Removes every row for the package, both app and link rows, from the table and from memory.
     */
    public void onAppInfoRemoved(String packageName) {
        Log.d(LOG_TAG, "onAppInfoRemoved:" + packageName);
        try {
            mContentResolver.delete(AppStatusProvider.TABLE_APP_STATE_URI
                    , "package_name=? "
                    , new String[]{packageName});
            Iterator<RussiaPreInstallApp> it = dataSource.iterator();
            while (it.hasNext()) {
                RussiaPreInstallApp item = it.next();
                if(TextUtils.equals(packageName, item.packageName)) {
                    it.remove();
                }
            }
        } catch (SQLiteException e) {
            Log.d(LOG_TAG, "onAppInfoRemoved failed", e);
        }
    }

    /**
     * Asks MarketAutoInstallRepository for the deep link with the caller's callback before the
     * click time is recorded. That request is made even if the database work below fails.
     */
    public void onGpLinkClick(String packageName, MarketAutoInstallRepository.CallBack callBack) {
        Log.d(LOG_TAG,"onGpLinkClick:"+packageName);
        MarketAutoInstallRepository.getInstance().getAutoInstallDeepLink(packageName,callBack);
        try {
            Cursor appStatesCursor = mContentResolver.query(AppStatusProvider.TABLE_APP_STATE_URI
                    , new String[]{"_id", "flag"}
                    , "package_name=?"
                    , new String[]{packageName}, null);
            // Picks the row the same way onGPLinkRemoved does: the first row without bit 0x10.
            int id = -1;
            // 更新数据库对应的数据（取第一条不带0x10标志的记录）
            while (appStatesCursor != null && appStatesCursor.moveToNext()) {
                int flag = appStatesCursor.getInt(1);
                if ((flag & 0x10) != 0x10) {
                    id = appStatesCursor.getInt(0);
                    break;
                }
            }
            if (appStatesCursor != null) {
                appStatesCursor.close();
            }
            if (id != -1) {
                ContentValues cv = new ContentValues();
                // One timestamp is used for the table and the list, so both hold the same
                // click_time. isLinkClickTimeInCurrentDay compares against it.
                long clickTime=System.currentTimeMillis();
                cv.put("click_time", clickTime);
                mContentResolver.update(AppStatusProvider.TABLE_APP_STATE_URI
                        , cv, "_id=? "
                        , new String[]{String.valueOf(id)});
                // Every non-app entry of the package gets the time, not only the one row updated
                // above.
                for(int i=0;i<dataSource.size();i++) {
                    if(TextUtils.equals(dataSource.get(i).packageName,packageName) && !dataSource.get(i).isApp()) {
                        dataSource.get(i).clickTime=clickTime;
                    }
                }
            }
        } catch (SQLiteException e) {
            Log.d(LOG_TAG, "onGpLinkClick failed", e);
        }
    }

    /**
     * With greenrobot BACKGROUND mode, the handler runs on a background thread when the message is
     * posted from the main thread; otherwise it runs on the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleChangeContainerMessage(ChangeContainerOnDropMessage changeContainerMessage) {
        if (!RussiaPreInstallUtils.isRussiaRom()) {
            return;
        }
        // Folder lookups need a live Launcher; without one the drop is ignored.
        Launcher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }

        //从俄语文件夹拖出已安装App时，更新其状态为不在文件夹中
        long fromId = changeContainerMessage.getStartContainer();
        //拖入俄语文件夹的已安装App，更新其状态为在文件夹中
        long toId = changeContainerMessage.getEndContainer();
        ShortcutInfo info = changeContainerMessage.getShortCutInfo();
        // The source container is checked first. A drag out of the Russia folder records only the
        // leave and returns, so the target is not examined.
        FolderInfo folderInfo = (FolderInfo) launcher.getFolderInfoById(fromId);
        if (folderInfo != null && folderInfo.isRussiaFolder() && RussiaPreInstallUtils.isInstalled(info.getPackageName())) {
            getInstance().onAppLeaveRussiaFolder(info.getPackageName(),info.getClassName());
            return;
        }
        // Only installed apps are tracked; link shortcuts moved into the folder change nothing
        // here.
        folderInfo = (FolderInfo) launcher.getFolderInfoById(toId);
        if (folderInfo != null && folderInfo.isRussiaFolder() && RussiaPreInstallUtils.isInstalled(info.getPackageName())) {
            getInstance().onAppMoveToRussiaFolder(info.getPackageName(),info.getClassName());
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later handler changes. It is null before
     * initDataSource has loaded it.
     */
    public List<RussiaPreInstallApp> getDataSource() {
        return dataSource;
    }

    /**
     * 转换Deep Link格式
     * @param deepLink Deep Link
     * @return 转换后的Deep Link
     */
    public String getDataFromDeepLink(String deepLink) {
        // Package names of launcher items with itemType 17. These are joined with '-' into the
        // packageNameList value; for example, [a, b, c] becomes "a-b-c", and an empty list gives
        // an empty string.
        List<String> notApkOrAllIconList = Application.getInstance().getLauncherProvider().queryPackageNameByItemType(17);
        StringBuilder dataFromOmniLink = new StringBuilder("market://details/detailfloat?");

        Uri uri = Uri.parse(deepLink);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < notApkOrAllIconList.size(); i++) {
            if (i == 0) {
                builder.append(notApkOrAllIconList.get(0));
            } else {
                builder.append("-" + notApkOrAllIconList.get(i));
            }
        }

        String notApkOrAllIcons = builder.toString();

        LinkedHashMap<String, String> dataMap = new LinkedHashMap<>();
        dataMap.put("packageName", uri.getQueryParameter("id"));
        dataMap.put("&appClientId", uri.getQueryParameter("appClientId"));
        dataMap.put("&appSignature", uri.getQueryParameter("appSignature"));
        dataMap.put("&nonce", uri.getQueryParameter("nonce"));
        dataMap.put("&packageNameList", notApkOrAllIcons);

        // Keys whose query parameter is absent are left out and only logged.
        dataMap.forEach((key, value) -> {
            if (value != null) {
                dataFromOmniLink.append(key).append("=").append(value);
            } else {
                Log.i(LOG_TAG, key + " is null");
            }
        });
        return dataFromOmniLink.append(DISCOVERY_DATA_CONSTANT_PART_END).toString();
    }
}
