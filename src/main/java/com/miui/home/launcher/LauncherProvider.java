package com.miui.home.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.StorageContextGetter;
import com.miui.home.model.api.ICategoryProvider;
import com.miui.home.model.api.ILauncherCategory;
import com.miui.home.model.api.ILauncherProvider;
import com.miui.home.model.api.IModel;
import com.miui.home.model.core.defaultlayout.DefaultContext;
import com.miui.home.model.core.defaultlayout.FavoritesNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The launcher's database of home screens and the items on them, served under
 * content://com.miui.home.launcher.settings/{favorites,screens}[/id].
 */
public class LauncherProvider extends ContentProvider implements ILauncherProvider, ICategoryProvider {
    private static final String TAG = "Launcher.Provider";
    static final String TABLE_FAVORITES = "favorites";
    static final String TABLE_SCREENS = "screens";
    private static final String FOLDER_TITLE_PREFIX = "com.miui.home:string/";

    private final Object mLock = new Object();
    private DatabaseHelper mOpenHelper;
    private boolean mNeedAlignScreen;

    /** Opens and creates the database: the favorites and screens tables. */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 3;
        /** The launcher's widget host id (the workspace's host uses the same). */
        private static final int APPWIDGET_HOST_ID = 1024;
        private final Context mContext;
        private boolean mCreatedFirstTime;
        private long mMaxId = -1;

        /** The database in that file (its path names it). */
        public DatabaseHelper(Context context, File file) {
            super(context, file.getPath(), null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            mCreatedFirstTime = true;
            db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, label TEXT,"
                    + " intent TEXT, container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER,"
                    + " spanX INTEGER, spanY INTEGER, itemType INTEGER, appWidgetId INTEGER NOT NULL DEFAULT -1,"
                    + " isShortcut INTEGER, iconType INTEGER, iconPackage TEXT, iconResource TEXT, icon BLOB,"
                    + " uri TEXT, displayMode INTEGER, launchCount INTEGER NOT NULL DEFAULT 0,"
                    + " sortMode INTEGER, itemFlags INTEGER NOT NULL DEFAULT 0, profileId INTEGER DEFAULT 0,"
                    + " product_id TEXT, flag INTEGER, originWidgetId INTEGER NOT NULL DEFAULT -1, appWidgetProvider TEXT)");
            db.execSQL("CREATE TABLE screens (_id INTEGER PRIMARY KEY, title TEXT, screenOrder INTEGER,"
                    + " screenType INTEGER NOT NULL DEFAULT 0, mark_screen_state INTEGER)");
            // The tables are empty: ids start afresh, without reopening the database being created.
            mMaxId = 0;
            loadDefaultWorkspace(db);
            // The layout's rows and screens took ids of their own; new ids come after them.
            mMaxId = Math.max(maxId(db, TABLE_FAVORITES), maxId(db, TABLE_SCREENS));
        }

        /**
         * Fills the favorites table from the device's default layout XML through the layout
         * parser, the way an included layout is loaded; runs inside onCreate's transaction.
         */
        private void loadDefaultWorkspace(SQLiteDatabase db) {
            List<LauncherActivityInfo> apps = mContext.getSystemService(LauncherApps.class)
                    .getActivityList(null, Process.myUserHandle());
            DefaultContext layout = new DefaultContext(db, DeviceConfigs.getDefaultWorkspaceXmlId(mContext),
                    mContext, new AppWidgetHost(mContext, APPWIDGET_HOST_ID), apps);
            try {
                new FavoritesNode().parse(layout);
                // The layout's desktop items name their screens; each becomes a row of the
                // screens table, in id order, and an empty layout still gets one screen.
                java.util.TreeSet<Long> screenIds = new java.util.TreeSet<>();
                for (ContentValues values : layout.getMContentValuesList()) {
                    db.insert(TABLE_FAVORITES, null, values);
                    Long container = values.getAsLong("container");
                    Long screen = values.getAsLong("screen");
                    if (container != null && container == -100L && screen != null) {
                        screenIds.add(screen);
                    }
                }
                int order = 0;
                for (Long screenId : screenIds) {
                    ContentValues screen = new ContentValues();
                    screen.put("_id", screenId);
                    screen.put("screenOrder", order++);
                    db.insert(TABLE_SCREENS, null, screen);
                }
                if (screenIds.isEmpty()) {
                    ContentValues screen = new ContentValues();
                    screen.put("screenOrder", 0);
                    db.insert(TABLE_SCREENS, null, screen);
                }
            } finally {
                layout.destroy();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS favorites");
            db.execSQL("DROP TABLE IF EXISTS screens");
            onCreate(db);
        }

        boolean createdFirstTime() {
            return mCreatedFirstTime;
        }

        /** Next free id across both tables. */
        synchronized long generateNewId() {
            if (mMaxId < 0) {
                SQLiteDatabase db = getWritableDatabase();
                mMaxId = Math.max(maxId(db, TABLE_FAVORITES), maxId(db, TABLE_SCREENS));
            }
            return ++mMaxId;
        }

        private static long maxId(SQLiteDatabase db, String table) {
            try (Cursor c = db.rawQuery("SELECT MAX(_id) FROM " + table, null)) {
                return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
            }
        }

        /** Inserts a folder row; returns its id, or -1. */
        public static long addFolder(SQLiteDatabase db, ContentValues values, String title, int itemType,
                                     int spanX, int spanY) {
            values.put("itemType", itemType);
            values.put("title", title);
            values.put("spanX", spanX);
            values.put("spanY", spanY);
            return safelyInsertDatabase(db, TABLE_FAVORITES, null, values);
        }

        /** Id of the folder with this title, or -1. */
        public static long queryIdByTitle(SQLiteDatabase db, String title) {
            return queryIdBy(db, "title", title);
        }

        static long queryIdBy(SQLiteDatabase db, String column, String value) {
            try (Cursor c = db.query(TABLE_FAVORITES, new String[]{"_id"}, column + "=?",
                    new String[]{value}, null, null, null)) {
                return c.moveToFirst() ? c.getLong(0) : -1;
            }
        }

        /** The launchable activity of the app component in the current user, or null. */
        public static LauncherActivityInfo getAppShortcutActivityInfo(String packageName, String className,
                                                                    PackageManager packageManager) {
            LauncherApps launcherApps = Application.getInstance().getSystemService(LauncherApps.class);
            for (LauncherActivityInfo info : launcherApps.getActivityList(packageName, Process.myUserHandle())) {
                if (className == null || className.equals(info.getComponentName().getClassName())) {
                    return info;
                }
            }
            return null;
        }

        /**
         * Allocates a widget id for the provider, binds it and stores the widget row; returns the
         * row id, or -1 when the provider is missing or may not be bound.
         */
        public static long addAppWidget(SQLiteDatabase db, ContentValues values, String packageName,
                                        String className, PackageManager packageManager, int spanX, int spanY,
                                        Context context, AppWidgetHost appWidgetHost, Bundle options) {
            ComponentName cn = new ComponentName(packageName, className);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int appWidgetId = appWidgetHost.allocateAppWidgetId();
            if (!manager.bindAppWidgetIdIfAllowed(appWidgetId, Process.myUserHandle(), cn, options)) {
                appWidgetHost.deleteAppWidgetId(appWidgetId);
                return -1;
            }
            values.put("itemType", 4);
            values.put("spanX", spanX);
            values.put("spanY", spanY);
            values.put("appWidgetId", appWidgetId);
            long id = safelyInsertDatabase(db, TABLE_FAVORITES, null, values);
            if (id < 0) {
                appWidgetHost.deleteAppWidgetId(appWidgetId);
            }
            return id;
        }
    }

    /** Inserts the row, giving it an id from the launcher's provider when it has none. */
    public static long safelyInsertDatabase(SQLiteDatabase db, String table, String nullColumnHack,
                                            ContentValues values) {
        if (!values.containsKey("_id")) {
            ILauncherProvider provider = IModel.Companion.getInstance().getLauncherProvider();
            if (provider != null) {
                values.put("_id", provider.generateNewId());
            }
        }
        return db.insert(table, nullColumnHack, values);
    }

    @Override
    public synchronized boolean onCreate() {
        IModel.Companion.getInstance().setLauncherProvider(this);
        // Called again once the database file was replaced: the next call opens the file anew.
        // The old helper is left open, as cursors it handed out may still be reading from it.
        mOpenHelper = null;
        return true;
    }

    @Override
    public boolean isReady() {
        return DeviceConfigs.getDatabaseName() != null;
    }

    @Override
    public boolean createdFirstTime() {
        return getCurrentOpenHelper().createdFirstTime();
    }

    @Override
    public boolean isNeedAlignScreen() {
        return mNeedAlignScreen;
    }

    @Override
    public void setAlignScreen(boolean needAlignScreen) {
        mNeedAlignScreen = needAlignScreen;
    }

    @Override
    public Object getLock() {
        return mLock;
    }

    /**
     * The helper of the database that the launcher mode and the grid name, in device-protected
     * storage (LauncherMode.getLauncherDatabasePath with DeviceConfigs.getDatabaseName(), as
     * backup and restore name it); a new one once they name another file.
     */
    @Override
    public synchronized DatabaseHelper getCurrentOpenHelper() {
        if (DeviceConfigs.getDatabaseName() == null) {
            // An outside caller came before the home activity: the launcher mode and the grid
            // that names the file are loaded as the activity loads them.
            DeviceConfigs.INSTANCE.get(getContext()).init(getContext(), false);
            DeviceConfig.INSTANCE.get(getContext()).Init(getContext(), 1, false);
        }
        File file = LauncherModeController.getCurrentMode().getLauncherDatabasePath(
                StorageContextGetter.getContext(getContext()), DeviceConfigs.getDatabaseName());
        if (mOpenHelper == null || !file.getPath().equals(mOpenHelper.getDatabaseName())) {
            mOpenHelper = new DatabaseHelper(getContext(), file);
        }
        return mOpenHelper;
    }

    @Override
    public long generateNewId() {
        return getCurrentOpenHelper().generateNewId();
    }

    /**
     * The id of a category about to be made: one above the largest stored id, and above the
     * built-in category ids (up to 11).
     */
    @Override
    public int generateNewCategoryId() {
        try (Cursor c = getContext().getContentResolver().query(ILauncherCategory.ICategory.CONTENT_URI,
                new String[]{"MAX(categoryId)"}, null, null, null)) {
            int max = c != null && c.moveToFirst() ? c.getInt(0) : 0;
            return Math.max(max, 11) + 1;
        }
    }

    /** The screen after the first in screen order, or -1. */
    @Override
    public long getSecondScreenId() {
        try (Cursor c = getCurrentOpenHelper().getReadableDatabase().query(TABLE_SCREENS, new String[]{"_id"},
                null, null, null, null, "screenOrder", "2")) {
            return c.moveToPosition(1) ? c.getLong(0) : -1;
        }
    }

    @Override
    public long queryIdByTitle(String title) {
        return DatabaseHelper.queryIdByTitle(getCurrentOpenHelper().getReadableDatabase(), title);
    }

    @Override
    public long queryIdByLabel(String label) {
        return DatabaseHelper.queryIdBy(getCurrentOpenHelper().getReadableDatabase(), "label", label);
    }

    @Override
    public int queryFolderSize(long folderId) {
        try (Cursor c = getCurrentOpenHelper().getReadableDatabase().query(TABLE_FAVORITES, new String[]{"_id"},
                "container=?", new String[]{String.valueOf(folderId)}, null, null, null)) {
            return c.getCount();
        }
    }

    /** Default folders carry their title as a resource name of the launcher. */
    @Override
    public boolean isSystemDefaultFolder(Context context, String title) {
        return title != null && title.startsWith(FOLDER_TITLE_PREFIX);
    }

    @Override
    public List<String> queryPackageNameByItemType(int itemType) {
        List<String> packages = new ArrayList<>();
        try (Cursor c = getCurrentOpenHelper().getReadableDatabase().query(TABLE_FAVORITES, new String[]{"intent"},
                "itemType=?", new String[]{String.valueOf(itemType)}, null, null, null)) {
            while (c.moveToNext()) {
                String uri = c.getString(0);
                if (uri == null) {
                    continue;
                }
                try {
                    android.content.Intent intent = android.content.Intent.parseUri(uri, 0);
                    String pkg = intent.getComponent() != null
                            ? intent.getComponent().getPackageName() : intent.getPackage();
                    if (!TextUtils.isEmpty(pkg)) {
                        packages.add(pkg);
                    }
                } catch (java.net.URISyntaxException e) {
                    Log.w(TAG, "bad intent " + uri);
                }
            }
        }
        return packages;
    }

    @Override
    public Map<ComponentName, Integer> getAppWidgetIdsByComponentNames(Set<ComponentName> componentNames) {
        Map<ComponentName, Integer> ids = new HashMap<>();
        AppWidgetManager manager = AppWidgetManager.getInstance(getContext());
        try (Cursor c = getCurrentOpenHelper().getReadableDatabase().query(TABLE_FAVORITES, new String[]{"appWidgetId"},
                "appWidgetId!=-1", null, null, null, null)) {
            while (c.moveToNext()) {
                int id = c.getInt(0);
                android.appwidget.AppWidgetProviderInfo info = manager.getAppWidgetInfo(id);
                if (info != null && componentNames.contains(info.provider)) {
                    ids.put(info.provider, id);
                }
            }
        }
        return ids;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** The selection, narrowed to the row when the uri names an id. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = getCurrentOpenHelper().getReadableDatabase().query(table(uri), projection, where(uri, selection),
                selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        String kind = uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/";
        return kind + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = safelyInsertDatabase(getCurrentOpenHelper().getWritableDatabase(), table(uri), null, values);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = getCurrentOpenHelper().getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = getCurrentOpenHelper().getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
