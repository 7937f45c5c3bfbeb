/*
 * Writes and reads launcher items in the favorites table of a caller-supplied SQLiteDatabase.
 * Insert, update and delete are wrapped so that a null database or a SQLite error returns a
 * sentinel instead of throwing. For a shortcut, the code resolves a LauncherActivityInfo, falls
 * back to an auto-install placeholder row when none is found, fills the intent and span columns,
 * and inserts with a caller-chosen _id. Widget and folder rows go through the same
 * safelyInsertDatabase. Callers pass a ContentValues that these methods add to, so keys the caller
 * already set are kept unless overwritten here.
 */
package com.miui.home.common.utils;

import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.install.MIUIAutoInstallsHelper;
import com.miui.home.library.compat.LauncherAppsCompat;
import com.miui.home.library.compat.UserManagerCompat;

import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Function;

import miui.os.Build;

public class SqlUtils {
    /**
     * Scratch values reused by updateItemContainer. It is cleared at the start of each call, so no
     * column from an earlier update is carried into the next one.
     */
    private static ContentValues mContentvalues = new ContentValues();

    /**
     * Joins the values by their toString() text with no quoting, e.g. ("_id", [3, 7]) gives "_id
     * IN (3, 7)". An empty iterable yields "_id IN ()".
     */
    public static String createDbSelectionQuery(String columnName, Iterable<?> values) {
        return String.format(Locale.ENGLISH, "%s IN (%s)", columnName, TextUtils.join(", ", values));
    }

    /**
     * Returns the number of deleted rows, or 0 when db is null or the delete throws. A
     * SQLiteException is only logged here, whereas insert and update pass it to
     * handleSQLiteException. An IllegalStateException ends the current process.
     */
    public static final int safelyDeleteFromDB(SQLiteDatabase db, String tableName, String selection, String[] selectionArgs) {
        int rowCount = 0;
        if (db == null) {
            Log.d("SqlUtils", "safelyDeleteFromDB, db=null, return");
            return rowCount;
        }
        try {
            rowCount = db.delete(tableName, selection, selectionArgs);
        } catch (SQLiteException e) {
            Log.d("SqlUtils", "safelyDeleteFromDB from db fail", e);
        } catch (IllegalStateException e2) {
            Log.d("SqlUtils", "safelyDeleteFromDB from db fail", e2);
            Process.killProcess(Process.myPid());
        }
        return rowCount;
    }

    /**
     * Counts the favorites rows whose container column equals id. Returns that count, or -1 when
     * the cursor has no row or any Exception is raised. The cursor is closed on every path, and a
     * Throwable that is not an Exception is rethrown after closing.
     */
    public static int queryFolderSize(SQLiteDatabase db, long id) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select COUNT('_id') from favorites where container=" + id, null);
            if (cursor.moveToNext()) {
                int i = cursor.getInt(0);
                if (cursor != null) {
                    cursor.close();
                    return i;
                }
                return i;
            }
            if (cursor != null) {
                cursor.close();
                return -1;
            }
            return -1;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
                return -1;
            }
            return -1;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Moves one favorites row, matched by _id, into itemContainer at column cellx. It goes through
     * safelyUpdateDatabase, so a null db does nothing and failures are handled as described there.
     */
    public static void updateItemContainer(SQLiteDatabase db, long itemId, long itemContainer, int cellx) {
        mContentvalues.clear();
        mContentvalues.put("container", Long.valueOf(itemContainer));
        mContentvalues.put("cellX", Integer.valueOf(cellx));
        safelyUpdateDatabase(db, "favorites", mContentvalues, "_id=?", new String[]{String.valueOf(itemId)});
    }

    /**
     * Returns the updated row count, or 0 when db is null or the update throws. A SQLiteException
     * goes to handleSQLiteException, which ends the process only for a read-only database. An
     * IllegalStateException ends the process in every case.
     */
    public static final int safelyUpdateDatabase(SQLiteDatabase db, String table, ContentValues values, String selection, String[] args) {
        int rowCount = 0;
        if (db == null) {
            return 0;
        }
        try {
            rowCount = db.update(table, values, selection, args);
        } catch (SQLiteException e) {
            handleSQLiteException(e);
        } catch (IllegalStateException e2) {
            Log.d("SqlUtils", "safelyUpdateDatabase db fail", e2);
            Process.killProcess(Process.myPid());
        }
        return rowCount;
    }

    /**
     * Returns the _id of the first favorites row whose title equals title, or -1 when no row
     * matches. Unlike queryFolderSize, exceptions are not turned into -1: the cursor is closed and
     * the Throwable is rethrown.
     */
    public static long queryIdByTitle(SQLiteDatabase db, String title) {
        Cursor result = null;
        try {
            result = db.query("favorites", new String[]{"_id"}, "title=?", new String[]{title}, null, null, null);
            long j;
            if (result.getCount() == 0 || !result.moveToNext()) {
                j = -1;
                if (result != null) {
                    result.close();
                }
                return j;
            }
            j = result.getLong(0);
            if (result != null) {
                result.close();
                return j;
            }
            return j;
        } catch (Throwable th) {
            if (result != null) {
                result.close();
            }
            throw th;
        }
    }

    /**
     * Logs every SQLiteException and kills the current process only for a
     * SQLiteReadOnlyDatabaseException. Other subclasses return normally, and the caller keeps its
     * default result.
     */
    public static void handleSQLiteException(SQLiteException e) {
        Log.d("SqlUtils", "handleSQLiteException", e);
        if (e instanceof SQLiteReadOnlyDatabaseException) {
            Log.d("SqlUtils", "handleSQLiteException, db failure, going to self kill");
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Stores under profileId the serial number of the user that owns this process, as reported by
     * UserManagerCompat.
     */
    public static void fillSerialNumber(ContentValues values) {
        values.put("profileId", Long.valueOf(UserManagerCompat.getInstance(ContextProvider.INSTANCE.getAppContext()).getSerialNumberForUser(Process.myUserHandle())));
    }

    /**
     * Returns the new row id, or -1 in these cases: db is null or closed, SQLiteDatabase.insert
     * reports failure with -1, or the insert throws. nullHack is passed through as the
     * nullColumnHack argument of insert.
     */
    public static final long safelyInsertDatabase(SQLiteDatabase db, String table, String nullHack, ContentValues values) {
        long rowId = -1;
        if (db != null && db.isOpen()) {
            try {
                rowId = db.insert(table, nullHack, values);
            } catch (SQLiteException e) {
                handleSQLiteException(e);
            } catch (IllegalStateException e2) {
                Log.d("SqlUtils", "insert to db fail", e2);
                Process.killProcess(Process.myPid());
            }
        }
        return rowId;
    }

    /**
     * When shouldMarkNew is true, the activity lookup is skipped and the row is built straight
     * from packageName and className. Otherwise the launcher activity is resolved first, and it
     * may be null.
     */
    public static long addAppShortcut(SQLiteDatabase db, ContentValues values, PackageManager pm, Intent infoIntent, String packageName, String className, boolean shouldMarkNew, Function<ComponentName, Boolean> appHiddenCheck, long favoriteId, BiConsumer<Integer, String> statsUpdater) {
        LauncherActivityInfo info = null;
        if (!shouldMarkNew) {
            info = getAppShortcutActivityInfo(packageName, className, pm);
        }
        return addAppShortcut(db, values, info, infoIntent, packageName, className, shouldMarkNew, appHiddenCheck, favoriteId, statsUpdater);
    }

    /**
     * Returns favoriteId when a row is inserted. Returns -1 when the app is hidden, when the
     * insert fails, or when no activity is found and auto-install is not possible. A found
     * LauncherActivityInfo supplies the component, which can differ from className when
     * getAppShortcutActivityInfo fell back to another activity.
     */
    private static long addAppShortcut(SQLiteDatabase db, ContentValues values, LauncherActivityInfo info, Intent infoIntent, String packageName, String className, boolean shouldMarkNew, Function<ComponentName, Boolean> appHiddenCheck, long favoriteId, BiConsumer<Integer, String> statsUpdater) {
        ComponentName componentName;
        Log.d("SqlUtils", "addAppShortcut packageName=" + packageName + " className=" + className + "info=" + info);
        if (shouldMarkNew) {
            componentName = new ComponentName(packageName, className);
        } else if (info == null) {
            Log.w("SqlUtils", "Unable to add favorite: " + packageName + "/" + className);
            // With no activity found, a row is written only if the auto-install helper accepts the
            // package. It is then stored as a placeholder item instead of an app shortcut.
            if (!MIUIAutoInstallsHelper.getInstance().canAutoInstall(packageName)) {
                return -1;
            }
            Log.d("SqlUtils", "add auto install info " + packageName);
            return addAutoInstallShortcutInfo(db, values, packageName, favoriteId, statsUpdater);
        } else {
            componentName = info.getComponentName();
            Log.d("SqlUtils", "add favorite: " + componentName);
        }
        // A true result from appHiddenCheck means the component is skipped and nothing is written.
        if (appHiddenCheck.apply(componentName).booleanValue()) {
            Log.d("SqlUtils", " app was hidden = " + componentName);
            return -1;
        }
        // The caller's infoIntent is changed in place. Its component and flags are set here before
        // it is serialized into the intent column with toUri(0).
        infoIntent.setComponent(componentName);
        infoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        values.put("intent", infoIntent.toUri(0));
        values.put("itemType", Integer.valueOf(0));
        values.put("iconPackage", packageName);
        values.put("spanX", Integer.valueOf(1));
        values.put("spanY", Integer.valueOf(1));
        // The row id is the caller's favoriteId rather than one chosen by SQLite. That is why this
        // id, not the insert result, is returned on success.
        values.put("_id", Long.valueOf(favoriteId));
        // -1 is returned when the insert fails.
        if (safelyInsertDatabase(db, "favorites", null, values) < 0) {
            return -1;
        }
        return favoriteId;
    }

    /**
     * Writes a placeholder row for a package that can be auto-installed. Title and icon come from
     * MIUIAutoInstallsHelper, and the intent points at the package with the class name
     * "invalidClassName". Returns favoriteId on success and -1 when the insert fails.
     */
    private static long addAutoInstallShortcutInfo(SQLiteDatabase db, ContentValues values, String packageName, long favoriteId, BiConsumer<Integer, String> statsUpdater) {
        ContextProvider.INSTANCE.getAppContext();
        values.put("intent", new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName(packageName, "invalidClassName")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0));
        values.put("title", MIUIAutoInstallsHelper.getInstance().getPackageTitle(packageName, null));
        values.put("itemType", Integer.valueOf(11));
        values.put("iconPackage", packageName);
        values.put("iconType", Integer.valueOf(4));
        values.put("itemFlags", Integer.valueOf(16));
        values.put("iconResource", MIUIAutoInstallsHelper.getInstance().getPackageIcon(packageName, null));
        values.put("spanX", Integer.valueOf(1));
        values.put("spanY", Integer.valueOf(1));
        values.put("_id", Long.valueOf(favoriteId));
        if (safelyInsertDatabase(db, "favorites", null, values) < 0) {
            return -1;
        }
        // Runs after the insert, so the statistic is counted only when a row was stored.
        statsUpdater.accept(Integer.valueOf(11), "com.miui.core");
        return favoriteId;
    }

    /**
     * Resolves the launcher activity for packageName under the current user. If the package has
     * none, the name is mapped with currentToCanonicalPackageNames, and the lookup is retried once
     * when that name differs. Returns the activity whose class equals className, else the first
     * one listed, else null. It also returns null for an empty or null packageName.
     */
    public static LauncherActivityInfo getAppShortcutActivityInfo(String packageName, String className, PackageManager pm) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        Context context = ContextProvider.INSTANCE.getAppContext();
        List<LauncherActivityInfo> launcherActivityInfoList = LauncherAppsCompat.getInstance(context).getActivityList(packageName, Process.myUserHandle());
        if (launcherActivityInfoList.isEmpty()) {
            String[] origPackageNames = pm.currentToCanonicalPackageNames(new String[]{packageName});
            if (!packageName.equals(origPackageNames[0])) {
                Log.d("SqlUtils", "can't find launcherActivityInfoList with pkg=" + packageName + ", try use pkg=" + origPackageNames[0]);
                launcherActivityInfoList = LauncherAppsCompat.getInstance(context).getActivityList(origPackageNames[0], Process.myUserHandle());
            }
        } else {
            Log.d("SqlUtils", "find launcherActivityInfoList with pkg=" + packageName);
        }
        LauncherActivityInfo launcherActivityInfo = null;
        if (!launcherActivityInfoList.isEmpty()) {
            // The loop does not break, so if several entries share className, the last one is
            // kept.
            for (LauncherActivityInfo activityInfo : launcherActivityInfoList) {
                if (activityInfo.getComponentName().getClassName().equals(className)) {
                    launcherActivityInfo = activityInfo;
                    Log.d("SqlUtils", "find LauncherActivityInfo with className=" + className);
                }
            }
            if (launcherActivityInfo == null) {
                launcherActivityInfo = launcherActivityInfoList.get(0);
                Log.d("SqlUtils", "find LauncherActivityInfo in launcherActivityInfoList[0]");
            }
        } else {
            Log.d("SqlUtils", "not find launcherActivityInfoList at last");
        }
        return launcherActivityInfo;
    }

    /**
     * Returns -1 when either name is null, and also when appHiddenCheck returns false for the
     * component. Only a true result leads to the insert.
     */
    public static long addAppWidget(SQLiteDatabase db, ContentValues values, String packageName, String className, PackageManager packageManager, int spanX, int spanY, Context applicationContext, AppWidgetHost appWidgetHost, Bundle optionsMap, Function<ComponentName, Boolean> appHiddenCheck) {
        if (packageName == null || className == null) {
            return -1;
        }
        ComponentName cn = new ComponentName(packageName, className);
        if (appHiddenCheck.apply(cn).booleanValue()) {
            return addAppWidget(db, values, cn, spanX, spanY, applicationContext, appWidgetHost);
        }
        return -1;
    }

    /**
     * Writes a widget row with appWidgetId set to -1 and the provider set to the flattened
     * component string, e.g. "com.a/com.a.W". Returns the insert result, which is -1 on failure. A
     * RuntimeException while filling the values is logged and also gives -1.
     */
    public static long addAppWidget(SQLiteDatabase db, ContentValues values, ComponentName cn, int spanX, int spanY, Context applicationContext, AppWidgetHost appWidgetHost) {
        try {
            values.put("itemType", Integer.valueOf(4));
            values.put("spanX", Integer.valueOf(spanX));
            values.put("spanY", Integer.valueOf(spanY));
            values.put("appWidgetId", Integer.valueOf(-1));
            values.put("appWidgetProvider", cn.flattenToString());
            long insertResult = safelyInsertDatabase(db, "favorites", null, values);
            Log.w("SqlUtils", "addAppWidget " + cn + " " + insertResult);
            return insertResult;
        } catch (RuntimeException e) {
            Log.e("SqlUtils", "Problem allocating appWidgetId", e);
            return -1;
        }
    }

    /**
     * Inserts a folder row with title and label set to the same string, and returns the new row id
     * or -1. defaultTitle must not be null, since equals is called on it.
     */
    public static long addFolder(SQLiteDatabase db, ContentValues values, String title, int itemType, int spanX, int spanY, String defaultTitle, String titleIn) {
        // titleIn replaces title only when title equals defaultTitle and Build.getRegion() is
        // "MX". In every other case, title is stored.
        if (defaultTitle.equals(title) && "MX".equals(Build.getRegion())) {
            values.put("title", titleIn);
            values.put("label", titleIn);
        } else {
            values.put("title", title);
            values.put("label", title);
        }
        values.put("itemType", Integer.valueOf(itemType));
        values.put("spanX", Integer.valueOf(spanX));
        values.put("spanY", Integer.valueOf(spanY));
        return safelyInsertDatabase(db, "favorites", null, values);
    }
}
