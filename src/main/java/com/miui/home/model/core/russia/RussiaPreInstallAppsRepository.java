/*
 * Keeps an in-memory list of pre-install entries that mirrors the app-state table behind
 * AppStatusProvider, and applies each change to the table first and then to the list.
 * initDataSource has to run before the other methods that use dataSource, and it fills the list
 * only on a Russia ROM. Folder moves arrive as ChangeContainerOnDropMessage events through the
 * EventBus registered in the constructor, and become flag updates for the moved activity. GP link
 * clicks fetch a deep link from MarketAutoInstallRepository and stamp a click time;
 * getDataFromDeepLink rebuilds a market URL from such a link.
 */
package com.miui.home.model.core.russia;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.R;
import com.miui.home.launcher.common.messages.ChangeContainerOnDropMessage;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.isolate.Utils.BuildUtils;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.appinstall.IMarketAutoInstallRepository;
import com.miui.home.model.api.appinstall.IRussiaPreInstallAppsRepository;
import com.miui.home.temp_business_api.ILauncher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 1.单例仓库，从数据库初始化内存数据
 * 2.监听app的变化 更新数据库
 */
public class RussiaPreInstallAppsRepository implements IRussiaPreInstallAppsRepository {
    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a
     * half-built instance.
     */
    private static volatile RussiaPreInstallAppsRepository instance = null;
    protected ContentResolver mContentResolver = null;
    /**
     * Read once when the class loads, from the app context's resources; it becomes the tail of
     * every URL that getDataFromDeepLink builds.
     */
    private static final String DISCOVERY_DATA_CONSTANT_PART_END = ContextProvider.INSTANCE.getAppContext().getResources().getString(R.string.discovery_data_constant_part_end);
    /**
     * Null until initDataSource runs; each entry stands for one table row, added in cursor order.
     */
    private List<RussiaPreInstallApp> dataSource;

    protected RussiaPreInstallAppsRepository() {
        mContentResolver = ContextProvider.INSTANCE.getAppContext().getContentResolver();
        // The isRegistered check stops a second construction from registering again, which
        // EventBus rejects with an exception.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }


    public static RussiaPreInstallAppsRepository getInstance() {
        if (instance == null) {
            synchronized (RussiaPreInstallAppsRepository.class) {
                if (instance == null) {
                    instance = new RussiaPreInstallAppsRepository();
                }
            }
        }
        return instance;
    }

    public void addItemToDb(RussiaPreInstallApp item) {
        Log.d("home_russia_repository", "插入数据库" + item.packageName + " ");
        mContentResolver.insert(AppStatusProvider.TABLE_APP_STATE_URI, item.resolve());
    }

    public void initDataSource() {
        if (!BuildUtils.isRussiaRom()) {
            return;
        }
        // A second call keeps the loaded list and does not query again, so after that the list
        // changes only through the event methods below.
        if (dataSource == null) {
            dataSource = new ArrayList<>();
            initDataFromAppStatusProvider();
        } else {
            Log.d("home_russia_repository", "Datasource is not null");
        }
        for (int index = 0; index < dataSource.size(); index++) {
            Log.d("home_russia_repository", dataSource.get(index).toString());
        }
    }

    public void initDataFromAppStatusProvider() {
        Cursor cursor = null;
        try {
            Log.d("home_russia_repository", "get data from database");
            // A null projection and a null selection return every column of every row.
            cursor = mContentResolver.query(AppStatusProvider.TABLE_APP_STATE_URI, null,
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    RussiaPreInstallApp russiaPreInstallApp = new RussiaPreInstallApp(
                            cursor.getString(cursor.getColumnIndex("package_name")),
                            cursor.getString(cursor.getColumnIndex("class_name")),
                            cursor.getInt(cursor.getColumnIndex("flag")),
                            cursor.getLong(cursor.getColumnIndex("click_time")));
                    dataSource.add(russiaPreInstallApp);
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, so the list keeps the rows added before the failure
            // and may be left empty.
            Log.d("home_russia_repository", "initDataSource failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 当gplink app被删除
     */
    @Override
    public void onGPLinkRemoved(String packageName) {
        Log.d("home_russia_repository", "onGPLinkRemoved:" + packageName);
        /*
         * 查找该包名的第一条GP link(非APP)记录，删除数据库记录并同步更新dataSource
         */
        try (Cursor cursor = mContentResolver.query(AppStatusProvider.TABLE_APP_STATE_URI, new String[]{"_id", "flag"},
                "package_name=?", new String[]{packageName}, null)) {
            // -1 means no GP link row was found; an _id is taken only when the loop reaches a row
            // without bit 0x10.
            int index = -1;
            while (cursor !=null && cursor.moveToNext()) {
                /*
                 * APP记录跳过，找到GP link记录即停止
                 */
                int rowIndex = cursor.getInt(0);
                int flag = cursor.getInt(1);
                if ((flag & 0x10) == 0x10) {
                    continue;
                } else {
                    index = rowIndex;
                    break;
                }
            }
            // With no GP link row, nothing is deleted from either the table or the list, even if
            // app rows for the package exist.
            if (index != -1) {
                Log.d("home_russia_repository", "删 gplink " + packageName);
                mContentResolver.delete(AppStatusProvider.TABLE_APP_STATE_URI,
                        "_id=? ", new String[]{String.valueOf(index)});
                // Memory drops only the first GP link entry for the package, matching the one row
                // deleted, so the list stays in step with the database when duplicates exist.
                Iterator<RussiaPreInstallApp> itr = dataSource.iterator();
                while (itr.hasNext()) {
                    RussiaPreInstallApp app = itr.next();
                    if (TextUtils.equals(app.packageName, packageName)) {
                        if (!app.isApp()) {
                            itr.remove();
                            break;
                        }
                    }
                }
            }
        } catch (SQLiteException e) {
            Log.d("home_russia_repository", "onGPLinkRemoved failed", e);
        }

    }

    /**
     * 如果Move PRE_INSTALL_APPS到俄罗斯文件夹。flag添加IS_IN_RUSSIA
     */
    public void onAppMoveToRussiaFolder(String packageName, String className) {
        Log.d("home_russia_repository", "onAppMoveToRussiaFolder:" + packageName);
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(AppStatusProvider.TABLE_APP_STATE_URI,
                    new String[]{"_id", "flag"},
                    "package_name=? AND class_name=? ",
                    new String[]{packageName, className}, null);
            // Only the first matching row is read, so further rows with the same package and class
            // keep their old flags in the table.
            int rowIndex = -1;
            int flags = -1;
            if (cursor != null && cursor.moveToNext()) {
                rowIndex = cursor.getInt(0);
                flags = cursor.getInt(1);
            }
            if (rowIndex != -1) {
                ContentValues values = new ContentValues();
                // Keeps every other bit and sets 0x40; e.g. stored flags 0x10 become 0x50.
                flags |= 0x40;
                values.put("flag", flags);
                mContentResolver.update(AppStatusProvider.TABLE_APP_STATE_URI, values, "_id=?",
                        new String[]{String.valueOf(rowIndex)});
                // Matches package, class and the app bit, so only that activity's entries get 0x40.
                for (int i = 0; i < dataSource.size(); i++) {
                    if (TextUtils.equals(dataSource.get(i).packageName, packageName) && dataSource.get(i).isApp() && TextUtils.equals(dataSource.get(i).className, className))
                        dataSource.get(i).addFlag(0x40);
                }
            } else {
                // With no row yet, a new one is stored with both the app bit and the folder bit
                // (0x50) and click time 0, and the same object is added to the list.
                RussiaPreInstallApp russiaPreInstallApp = new RussiaPreInstallApp(packageName, className, 0x40 | 0x10, 0);
                mContentResolver.insert(AppStatusProvider.TABLE_APP_STATE_URI, russiaPreInstallApp.resolve());
                dataSource.add(russiaPreInstallApp);
            }
        } catch (SQLiteException e) {
            Log.d("home_russia_repository", "onAppMoveToRussiaFolder failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 如果app移出俄罗斯文件夹。flag移除IS_IN_RUSSIA
     */
    public void onAppLeaveRussiaFolder(String packageName, String className) {
        Log.d("home_russia_repository", "onAppLeaveRussiaFolder:" + packageName);
        try (Cursor cursor = mContentResolver.query(AppStatusProvider.TABLE_APP_STATE_URI,
                new String[]{"_id", "flag"},
                "package_name=? AND class_name =?",
                new String[]{packageName, className}, null)) {
            if (cursor != null && cursor.moveToNext()) {
                int rowIndex = cursor.getInt(0);
                int flags = cursor.getInt(1);
                ContentValues values = new ContentValues();
                // Clears only 0x40; e.g. 0x50 becomes 0x10. With no matching row, neither the
                // table nor the list changes.
                flags &= ~0x40;
                values.put("flag", flags);
                Log.d("home_russia_repository", "更新APP为不在folder中" + packageName);
                mContentResolver.update(AppStatusProvider.TABLE_APP_STATE_URI, values, "_id=? ",
                        new String[]{String.valueOf(rowIndex)});
                for (int i = 0; i < dataSource.size(); i++) {
                    // Like the move-in path, this matches package, class and the app bit, so
                    // only that activity's entries lose 0x40.
                    if (TextUtils.equals(dataSource.get(i).packageName, packageName) && dataSource.get(i).isApp() && TextUtils.equals(dataSource.get(i).className, className))
                        dataSource.get(i).removeFlag(0x40);
                }
            }
        } catch (SQLiteException e) {
            Log.d("home_russia_repository", "onAppLeaveRussiaFolder failed", e);
        }
    }

    /**
     * 删除数据库和dataSource中该包名的所有记录
     */
    public void onAppInfoRemoved(String packageName) {
        Log.d("home_russia_repository", "onAppInfoRemoved:" + packageName);
        try {
            // Deletes app rows and GP link rows alike, then drops every list entry with that
            // package; removing through the iterator avoids a ConcurrentModificationException.
            mContentResolver.delete(AppStatusProvider.TABLE_APP_STATE_URI, "package_name=? ", new String[]{packageName});
            Iterator<RussiaPreInstallApp> itr = dataSource.iterator();
            while (itr.hasNext()) {
                RussiaPreInstallApp app = itr.next();
                if (TextUtils.equals(packageName, app.packageName)) {
                    itr.remove();
                }
            }
        } catch (SQLiteException e) {
            Log.d("home_russia_repository", "onAppInfoRemoved failed", e);
        }
    }

    /**
     * 点击GP link：获取自动安装的deep link，并更新该GP link的click_time
     */
    @Override
    public void onGpLinkClick(String packageName, IMarketAutoInstallRepository.CallBack callBack) {
        Log.d("home_russia_repository", "onGpLinkClick:" + packageName);
        // The deep link request starts before the table is touched, so the callback is handed over
        // even if the click-time update below fails.
        MarketAutoInstallRepository.getInstance().getAutoInstallDeepLink(packageName, callBack);
        try (Cursor cursor = mContentResolver.query(AppStatusProvider.TABLE_APP_STATE_URI,
                    new String[]{"_id", "flag"}, "package_name=?",
                    new String[]{packageName}, null)) {
            int rowIndex = -1;
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(0);
                if ((cursor.getInt(1) & 0x10) == 0x10)
                    continue;
                rowIndex = id;
                break;
            }
            if (rowIndex != -1) {
                ContentValues values = new ContentValues();
                // One timestamp is written to both the row and the list, so the two stay equal.
                long clickTime = System.currentTimeMillis();
                values.put("click_time", clickTime);
                mContentResolver.update(AppStatusProvider.TABLE_APP_STATE_URI, values, "_id=? ",
                        new String[]{String.valueOf(rowIndex)});
                // Only the first GP link row in the table gets the new time, but every GP link
                // entry for the package in the list does.
                for (int i = 0; i < dataSource.size(); i++) {
                    if (TextUtils.equals(dataSource.get(i).packageName, packageName) && !dataSource.get(i).isApp())
                        dataSource.get(i).clickTime = clickTime;
                }
            }
        } catch (SQLiteException e) {
            Log.d("home_russia_repository", "onGpLinkClick failed", e);
        }

    }


    /**
     * Runs on an EventBus background thread, which keeps the table queries below off the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleChangeContainerMessage(ChangeContainerOnDropMessage msg) {
        if (!BuildUtils.isRussiaRom()) {
            return;
        }
        ILauncher launcher = ILauncher.Companion.getInstance();
        if (launcher == null) return;
        long startContainerId = msg.getStartContainer();
        long endContainerId = msg.getEndContainer();
        // The dropped item is cast to a shortcut, and its package and class name the row to
        // change.
        IShortcutInfo itemInfotest = (IShortcutInfo) msg.getShortCutInfo();
        IFolderInfo fromInfo = launcher.getFolderInfoById(startContainerId);
        // Leaving a Russia folder is checked first and returns at once, so a move between two
        // Russia folders only clears the folder bit.
        if (fromInfo != null && fromInfo.isRussiaFolder()
                && RussiaPreInstallUtils.isInstalled(itemInfotest.getPackageName())) {
            RussiaPreInstallAppsRepository.getInstance().onAppLeaveRussiaFolder(itemInfotest.getPackageName(), itemInfotest.getClassName());
            return;
        }
        IFolderInfo toInfo = launcher.getFolderInfoById(endContainerId);
        if (toInfo != null && toInfo.isRussiaFolder()) {
            // Only installed packages get a row or a flag change; uninstalled items dropped here
            // are ignored.
            if (RussiaPreInstallUtils.isInstalled(itemInfotest.getPackageName()))
                RussiaPreInstallAppsRepository.getInstance().onAppMoveToRussiaFolder(itemInfotest.getPackageName(), itemInfotest.getClassName());
        }
    }


    /**
     * Returns the live list rather than a copy, so callers see later updates, and changes they
     * make land in the repository's own list.
     */
    public List<RussiaPreInstallApp> getDataSource() {
        return dataSource;
    }

    /*
    从deep link获得GP link 参数，并追加预装应用的包名列表
     */
    @Override
    public String getDataFromDeepLink(String linkData) {
        // Packages of launcher items with item type 17 form the packageNameList value, joined with
        // '-'; e.g. [a, b] gives a-b, and an empty list gives an empty string, which is still
        // appended.
        List<String> packageList = IModel.Companion.getInstance().getLauncherProvider().queryPackageNameByItemType(17);
        StringBuilder buffer = new StringBuilder("market://details/detailfloat?");
        Uri uri = Uri.parse(linkData);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < packageList.size(); i++) {
            if (i == 0) {
                stringBuilder.append(packageList.get(0));
            } else {
                stringBuilder.append("-" + packageList.get(i));
            }
        }
        // LinkedHashMap keeps insertion order, so the parameters come out in the order they were
        // put, and each key after the first carries its own '&'.
        LinkedHashMap<String, String> parameterMap = new LinkedHashMap<>();
        parameterMap.put("packageName", uri.getQueryParameter("id"));
        parameterMap.put("&appClientId", uri.getQueryParameter("appClientId"));
        parameterMap.put("&appSignature", uri.getQueryParameter("appSignature"));
        parameterMap.put("&nonce", uri.getQueryParameter("nonce"));
        parameterMap.put("&packageNameList", stringBuilder.toString());

        parameterMap.forEach((key, value) -> {
            if (value != null) {
                buffer.append(key);
                buffer.append("=");
                buffer.append(value);
            } else {
                Log.i("home_russia_repository", key + " is null");
            }
        });
        // The resource string is appended as it stands, with no separator added.
        buffer.append(DISCOVERY_DATA_CONSTANT_PART_END);
        return buffer.toString();
    }

}
