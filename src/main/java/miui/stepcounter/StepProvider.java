/*
 * Serves a table of step counts, stored in a local SQLite database, through a content provider,
 * and keeps that table filled. Only the instance running as user 0 touches the database; instances
 * for other users forward each insert, update, delete, query and call to the user-0 provider by
 * prefixing the URI authority with "0@". A query first passes a permission check. It may then ask
 * a Binder service to push its latest data before reading the table. DBHelper is one shared
 * database helper for the provider, the static restore routine and the one-time merge of a legacy
 * database, and the last two serialize on mRestoreLock.
 */
package miui.stepcounter;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Slog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class StepProvider extends ContentProvider {
    private static final String TAG = "StepProvider";
    /**
     * Set only through updateDebug; it gates the log lines written when a call is forwarded from
     * another user.
     */
    private static boolean sDEBUG = false;
    private static final String DB_NAME = "Steps.db";
    private static final int DB_VERSION = 7;
    private static final String DB_TABLE = "StepsTable";
    private static final String DB_SEQUENCE_TABLE = "sqlite_sequence";
    private static final String USER_AUTHORITY_PREFIX = "0@";
    /**
     * One row per interval: begin and end times, a mode and a step count. AUTOINCREMENT is what
     * makes SQLite keep the sqlite_sequence table that restore clears.
     */
    private static final String DB_CREATE = "CREATE TABLE "
            + DB_TABLE + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "_begin_time INTEGER NOT NULL, "
            + "_end_time INTEGER NOT NULL, "
            + "_mode INTEGER NOT NULL, "
            + "_steps INTEGER NOT NULL);";
    /**
     * Minimum gap in milliseconds (60 s) between two non-immediate flush requests sent from query.
     */
    private static final int QUERY_DELAY = 60 * 1000;
    private Set<String> mWhiteAppList;
    private DBHelper mDbHelper = null;
    private ContentResolver mResolver = null;
    private Context mContext = null;
    /**
     * Starts at 0, so the first non-immediate query after startup always requests a flush. It is
     * written from binder threads, hence volatile.
     */
    private volatile long mLastQueryTimeInMills = 0;
    private Injector mInjector;
    /**
     * Static so that the static restoreStepsLocked and the merge thread started by onCreate lock
     * on the same object.
     */
    private static final Object mRestoreLock = new Object();

    public StepProvider() {
        mWhiteAppList = new HashSet<>();
    }

    /**
     * Sends raw Binder transactions to the step counter service: code 1 asks whether a sensor
     * exists, code 2 asks it to push its latest data.
     */
    static class Injector {

        private static final int HAVE_STEP_SENSOR = 1;
        private final static int GET_LATEST_DATA = 2;
        public static final String SERVICE_NAME = "miui_step_counter_service";

        private IBinder mService;

        public Injector() {
            // The service is looked up once, when the Injector is built; if it is not registered,
            // mService stays null.
            mService = ServiceManager.getService("miui_step_counter_service");
        }

        /**
         * Writes the interface token and reads one int from the reply; nonzero means a sensor
         * exists. Returns false when the service is missing or the transaction throws.
         */
        private boolean haveStepSensor() {
            boolean isHave = false;
            if (mService != null) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                data.writeInterfaceToken(SERVICE_NAME);
                try {
                     mService.transact(HAVE_STEP_SENSOR, data, reply, 0);
                     int value = reply.readInt();
                     isHave = value != 0;
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }
            return isHave;
        }

        /**
         * Sends the immediate flag after the token. Flags 0 makes this a two-way call, so the
         * caller waits until the service replies; the reply itself is ignored.
         */
        private void getLatestData(boolean immediate) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken(SERVICE_NAME);
            data.writeBoolean(immediate);
            try {
                mService.transact(GET_LATEST_DATA, data, reply, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                data.recycle();
                reply.recycle();
            }
        }

    }

    /**
     * Identity mapping of the five schema columns; once it is set on the query builder, a
     * requested column outside it is rejected.
     */
    public static final HashMap<String, String> sStepsProjectionMap;

    private static final int DB_ITEM = 1;
    private static final int DB_ITEM_ID = 2;
    private static final int DB_ITEM_POS = 3;
    private static final int DB_ITEM_LATEST = 4;
    private static final UriMatcher sUriMatcher;
    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Four routes: "item" is the whole table, "item/#" is one row by _id, "pos/#" is one row
        // by position, and "item_latest" is the whole table after a forced flush.
        sUriMatcher.addURI("com.miui.providers.steps", "item", DB_ITEM);
        sUriMatcher.addURI("com.miui.providers.steps", "item/#", DB_ITEM_ID);
        sUriMatcher.addURI("com.miui.providers.steps", "pos/#", DB_ITEM_POS);
        sUriMatcher.addURI("com.miui.providers.steps", "item_latest", DB_ITEM_LATEST);

        sStepsProjectionMap = new HashMap<>();
        sStepsProjectionMap.put("_id", "_id");
        sStepsProjectionMap.put("_begin_time", "_begin_time");
        sStepsProjectionMap.put("_end_time", "_end_time");
        sStepsProjectionMap.put("_mode", "_mode");
        sStepsProjectionMap.put("_steps", "_steps");
    }

    /**
     * Replaces the whole table with items in one transaction. Clearing sqlite_sequence restarts
     * AUTOINCREMENT, so the new ids begin again at 1. A null or empty entry is skipped. Returns
     * true on commit; any exception is logged and returns false, and endTransaction then rolls
     * back the deletes as well.
     */
    public static boolean restoreStepsLocked(ArrayList<ContentValues> items, Context context) {
        synchronized (mRestoreLock) {
            SQLiteDatabase database = DBHelper.getInstance(context).getWritableDatabase();
            try {
                database.beginTransaction();
                database.execSQL("DELETE FROM " + DB_TABLE);
                database.execSQL("DELETE FROM " + DB_SEQUENCE_TABLE);
                for (ContentValues contentValues : items) {
                    // Columns and placeholders come from each entry's keys. For {_begin_time=10,
                    // _end_time=20} this builds "INSERT INTO StepsTable (_begin_time,_end_time)
                    // VALUES (?,?)" with args [10, 20]. Names and args are filled in the same
                    // loop, so they stay aligned whatever order keySet gives.
                    StringBuilder sql = new StringBuilder("INSERT INTO " + DB_TABLE + " (");
                    int size;
                    if (contentValues == null || contentValues.isEmpty()) {
                        size = 0;
                    } else {
                        size = contentValues.size();
                    }
                    if (size > 0) {
                        Object[] bindArgs = new Object[size];
                        int i = 0;
                        for (String colName : contentValues.keySet()) {
                            sql.append((i > 0) ? "," : "");
                            sql.append(colName);
                            bindArgs[i++] = contentValues.get(colName);
                        }
                        sql.append(')');
                        sql.append(" VALUES (");
                        for (i = 0; i < size; i++) {
                            sql.append((i > 0) ? ",?" : "?");
                        }
                        sql.append(')');
                        database.execSQL(sql.toString(), bindArgs);
                    }
                }
                // Without this mark, the endTransaction in finally would roll back everything,
                // including the inserts.
                database.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                Slog.e(TAG, "restore failed ", e);
                return false;
            } finally {
                database.endTransaction();
            }
        }
    }

    @Override
    public boolean onCreate() {
        // Only user 0 sets mDbHelper, mResolver and mInjector and fills the package list. On other
        // users these stay null or empty, so every entry point there must forward before reaching
        // them.
        if (UserHandle.myUserId() == 0) {
            mContext = getContext();
            mDbHelper = DBHelper.getInstance(mContext);
            // The legacy-file merge runs off the calling thread, so onCreate returns without
            // waiting on file and database I/O.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mergeDataBaseFromPowerKeeper();
                }
            }).start();
            mResolver = mContext.getContentResolver();
            mInjector = new Injector();
            mWhiteAppList.add("com.android.thememanager");
            mWhiteAppList.add("com.miui.home");
            mWhiteAppList.add("com.mi.android.globallauncher");
            mWhiteAppList.add("com.miui.personalassistant");
            mWhiteAppList.add("com.mi.globalminusscreen");
            Slog.i(TAG, "StepProvider Create");
        } else {
            if (sDEBUG) {
                Slog.d(TAG, "onCreate, userId = " + UserHandle.myUserId());
            }
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // "item" and "item_latest" return sets of rows; "item/#" and "pos/#" return a single row.
        // An unknown URI throws.
        switch (sUriMatcher.match(uri)) {
            case DB_ITEM:
            case DB_ITEM_LATEST:
                return "vnd.android.cursor.dir/vnd.com.miui.steps";
            case DB_ITEM_ID:
            case DB_ITEM_POS:
                return "vnd.android.cursor.item/vnd.com.miui.steps";
            default:
                throw new IllegalArgumentException("Error Uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (UserHandle.myUserId() != 0) {
            if (sDEBUG) {
                Slog.d(TAG, "insert, userId = " + UserHandle.myUserId());
            }
            return getContext().getContentResolver().insert(addOwnerUserIdForUri(uri), values);
        }
        // Only the table URI accepts inserts; the new id is appended to form the returned URI.
        if (sUriMatcher.match(uri) != DB_ITEM) {
            throw new IllegalArgumentException("Error Uri: " + uri);
        }
        Uri result = null;
        try {
            SQLiteDatabase dataBase = mDbHelper.getWritableDatabase();
            long id = dataBase.insert(DB_TABLE, "_id", values);
            // SQLiteDatabase.insert returns -1 on failure. Throwing here sends it to the catch
            // below, so the caller gets null rather than a URI ending in -1.
            if (id < 0) {
                throw new SQLiteException("Unable to insert " + values + " for " + uri);
            }
            result = ContentUris.withAppendedId(uri, id);
            // Notifies on the new row's URI, e.g. .../item/42, not on the table URI.
            mResolver.notifyChange(result, null);
        } catch (SQLiteException e) {
            Slog.e(TAG, "SQLiteException e : " + e.getMessage());
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (UserHandle.myUserId() != 0) {
            if (sDEBUG) {
                Slog.d(TAG, "update, userId = " + UserHandle.myUserId());
            }
            return getContext().getContentResolver().update(addOwnerUserIdForUri(uri), values, selection, selectionArgs);
        }
        // Stays 0 when a SQLiteException is caught, so a failed update looks like one that matched
        // no rows.
        int count = 0;
        try {
            SQLiteDatabase dataBase = mDbHelper.getWritableDatabase();
            switch (sUriMatcher.match(uri)) {
                case DB_ITEM:
                    count = dataBase.update(DB_TABLE, values, selection, selectionArgs);
                    Slog.i(TAG, "update Steps.ITEM");
                    break;
                case DB_ITEM_ID:
                    // For "item/#", segment 0 is "item" and segment 1 is the numeric id.
                    String stepId = uri.getPathSegments().get(1);
                    count = dataBase.update(DB_TABLE,
                            values,
                            "_id" + "=" + stepId
                                    + (!TextUtils.isEmpty(selection) ?
                                    " and (" + selection + ')' : ""),
                            selectionArgs);
                    Slog.i(TAG, "update " + "Steps.ITEM_ID:" + stepId);
                    break;
                default:
                    throw new IllegalArgumentException("Error Uri: " + uri);
            }
            // Observers of the given URI are notified even when no row changed.
            mResolver.notifyChange(uri, null);
        } catch (SQLiteException e) {
            Slog.e(TAG, "SQLiteException e : " + e.getMessage());
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (UserHandle.myUserId() != 0) {
            if (sDEBUG) {
                Slog.d(TAG, "delete, userId = " + UserHandle.myUserId());
            }
            return getContext().getContentResolver().delete(addOwnerUserIdForUri(uri), selection, selectionArgs);
        }
        int count = 0;
        try {
            SQLiteDatabase dataBase = mDbHelper.getWritableDatabase();
            switch (sUriMatcher.match(uri)) {
                case DB_ITEM:
                    // A null selection deletes every row in the table.
                    count = dataBase.delete(DB_TABLE, selection, selectionArgs);
                    break;
                case DB_ITEM_ID:
                    String stepId = uri.getPathSegments().get(1);
                    count = dataBase.delete(DB_TABLE,
                            "_id" + "=" + stepId
                                    + (!TextUtils.isEmpty(selection) ?
                                    " and (" + selection + ')' : ""),
                            selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Error Uri: " + uri);
            }
            mResolver.notifyChange(uri, null);
        } catch (SQLiteException e) {
            Slog.e(TAG, "SQLiteException e : " + e.getMessage());
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Widen the mode 2/3 range filter so that mode 4 entries are returned as well
        if (selection != null && selection.equals(
                "_begin_time" +
                        " >= ?" + " AND " + "_end_time" +
                        " <= ?" + " AND (" + "_mode" + " = 2" +
                        " OR " + "_mode" + " = 3)")) {
            // The rewrite happens only on an exact string match; any other spacing or order of the
            // same filter passes through unchanged.
            selection = "_begin_time" +
                    " >= ?" + " AND " + "_end_time" +
                    " <= ?" + " AND (" + "_mode" + " = 2" +
                    " OR " + "_mode" + " = 3" +
                    " OR " + "_mode" + " = 4)";
        }
        // The check runs before the forward to user 0, so each user's instance checks its own
        // caller and throws SecurityException on denial.
        int uid = Binder.getCallingUid();
        String callingPackage = getContext().getPackageManager().getNameForUid(uid);
        boolean hasPermission = checkCallingPermission(getContext(), callingPackage);
        if (!hasPermission) {
            throw new SecurityException("Permission Denial: opening provider miui.stepcounter.StepProvider requires " +
                    Manifest.permission.ACTIVITY_RECOGNITION);
        }
        if (UserHandle.myUserId() != 0) {
            if (sDEBUG) {
                Slog.d(TAG, "query, userId = " + UserHandle.myUserId());
            }
            return getContext().getContentResolver().query(addOwnerUserIdForUri(uri), projection, selection, selectionArgs, sortOrder);
        }
        // "item_latest" requests an immediate flush on every query. The other paths request a
        // non-immediate flush at most once per QUERY_DELAY. With no sensor, nothing is sent.
        if (mInjector.haveStepSensor()) {
            if (sUriMatcher.match(uri) == DB_ITEM_LATEST) {
                mInjector.getLatestData(true);
            } else if (canInsertSqlite()) {
                mInjector.getLatestData(false);
            }
        }
        SQLiteDatabase dataBase = mDbHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

        String groupBy = null;
        switch (sUriMatcher.match(uri)) {
            case DB_ITEM:
            case DB_ITEM_LATEST:
                sqlBuilder.setTables(DB_TABLE);
                sqlBuilder.setProjectionMap(sStepsProjectionMap);
                break;
            case DB_ITEM_ID:
                String stepId = uri.getPathSegments().get(1);
                sqlBuilder.setTables(DB_TABLE);
                sqlBuilder.setProjectionMap(sStepsProjectionMap);
                // The row id from "item/#" becomes a WHERE term, joined with AND to any caller
                // selection.
                sqlBuilder.appendWhere("_id" + "=" + stepId);
                break;
            case DB_ITEM_POS:
                String stepPos = uri.getPathSegments().get(1);
                sqlBuilder.setTables(DB_TABLE);
                sqlBuilder.setProjectionMap(sStepsProjectionMap);
                // The query call passes this string as its last, limit argument. For "pos/3" it
                // becomes SQLite "LIMIT 3, 1": skip three rows and return one, the fourth row in
                // sort order.
                groupBy = stepPos + ", 1";
                break;
            default:
                throw new IllegalArgumentException("Error Uri: " + uri);
        }
        // With no sort order given, rows come in insertion order by _id, which is what the "pos/#"
        // offset counts.
        String orderBy = TextUtils.isEmpty(sortOrder) ? "_id" + " asc" : sortOrder;
        Cursor ret = sqlBuilder.query(dataBase, projection, selection, selectionArgs,
                null, null, orderBy, groupBy);
        // Lets the returned cursor see the notifyChange calls made by insert, update and delete.
        ret.setNotificationUri(mResolver, uri);
        Slog.i(TAG, "StepProvider Query");
        return ret;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (UserHandle.myUserId() != 0) {
            if (sDEBUG) {
                Slog.d(TAG, "call, userId = " + UserHandle.myUserId());
            }
            // Forwarded against the provider's content URI, because call carries no URI of its
            // own.
            return getContext().getContentResolver().call(addOwnerUserIdForUri(StepSqlite.CONTENT_URI), method, arg, extras);
        }
        // Only one method name is handled; it returns the row count under "KEY_ITEM_COUNT", and
        // any other name throws.
        if (method.equals("METHOD_GET_ITEM_COUNT")) {
            return getItemCount();
        }
        throw new IllegalArgumentException("Error method call: " + method);
    }

    /**
     * Returns true and stamps the current time only after more than QUERY_DELAY has passed. With
     * the last stamp at 0 s, a call at 30 s returns false and one at 61 s returns true and moves
     * the stamp to 61 s.
     */
    private boolean canInsertSqlite() {
        boolean canInsert = (System.currentTimeMillis() - mLastQueryTimeInMills) > QUERY_DELAY;
        if (canInsert) {
            mLastQueryTimeInMills = System.currentTimeMillis();
        }
        return canInsert;
    }

    private Bundle getItemCount() {
        Slog.i(TAG, "StepProvider.getItemCount");
        SQLiteDatabase dataBase = mDbHelper.getReadableDatabase();
        // count(*) always yields exactly one row, so itemCount stays 0 only if moveToFirst fails.
        Cursor cursor = dataBase.rawQuery("select count(*) from " + DB_TABLE, null);
        int itemCount = 0;
        if (cursor.moveToFirst()) {
            itemCount = cursor.getInt(0);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_ITEM_COUNT", itemCount);
        cursor.close();
        return bundle;
    }

    /**
     * Reads the legacy Steps.db read-only and collects all its rows while tracking the earliest
     * begin and latest end time. It then adds the current rows that lie wholly outside that span
     * and rewrites the table through restoreStepsLocked. The legacy files are deleted only after a
     * successful restore, so a failed merge is tried again on the next onCreate.
     */
    private void mergeDataBaseFromPowerKeeper() {
        String oldFilePath = "/data/data/com.miui.powerkeeper/databases/Steps.db";
        String oldFileJournalPath = "/data/data/com.miui.powerkeeper/databases/Steps.db-journal";
        Slog.i(TAG, "mergeDataBaseFromPowerKeeper");
        File oldFile = new File(oldFilePath);
        if (!oldFile.exists()) {
            return;
        }
        ArrayList<ContentValues> itemList = new ArrayList<>();

        SQLiteDatabase oldDatabase;
        Cursor cursor;
        // If the legacy table is empty, minTime stays Long.MAX_VALUE and maxTime stays 0, so every
        // current row passes the filter below and is kept.
        long minTime = Long.MAX_VALUE;
        long maxTime = 0;
        try {
            oldDatabase = SQLiteDatabase.openDatabase(oldFilePath, null, SQLiteDatabase.OPEN_READONLY);
            String sql = "SELECT * FROM " + DB_TABLE + " ORDER BY " + "_id" + " ASC";
            cursor = oldDatabase.rawQuery(sql, null);
        } catch (Exception e) {
            Slog.d(TAG, "open database failed\n" + e);
            return;
        }
        // Columns: 1 = _begin_time, 2 = _end_time, 3 = _mode, 4 = _steps
        while (cursor.moveToNext()) {
            ContentValues row = new ContentValues();
            long beginTime = cursor.getLong(1);
            long endTime = cursor.getLong(2);
            minTime = Math.min(minTime, beginTime);
            maxTime = Math.max(maxTime, endTime);
            row.put("_begin_time", Long.valueOf(beginTime));
            row.put("_end_time", Long.valueOf(endTime));
            row.put("_mode", Integer.valueOf(cursor.getInt(3)));
            row.put("_steps", Integer.valueOf(cursor.getInt(4)));
            itemList.add(row);
        }
        cursor.close();
        oldDatabase.close();
        boolean restored;
        synchronized (mRestoreLock) {
            SQLiteDatabase curDatabase = DBHelper.getInstance(mContext).getWritableDatabase();
            curDatabase.beginTransaction();
            try {
                String sql = "SELECT * FROM " + DB_TABLE + " ORDER BY " + "_id" + " ASC";
                cursor = curDatabase.rawQuery(sql, null);
                if (cursor != null) {
                    Slog.i(TAG, "mergeDataBaseFromPowerKeeper: need merge");
                    while (cursor.moveToNext()) {
                        ContentValues row = new ContentValues();
                        long beginTime = cursor.getLong(1);
                        long endTime = cursor.getLong(2);
                        // Keep only current entries outside the time range covered by the old database
                        if (endTime <= minTime || beginTime >= maxTime) {
                            row.put("_begin_time", Long.valueOf(beginTime));
                            row.put("_end_time", Long.valueOf(endTime));
                            row.put("_mode", Integer.valueOf(cursor.getInt(3)));
                            row.put("_steps", Integer.valueOf(cursor.getInt(4)));
                            itemList.add(row);
                        }
                    }
                    cursor.close();
                }
                // Runs on this thread, which already holds mRestoreLock (Java monitors are
                // reentrant) and has a transaction open on the same database. The restore's own
                // transaction therefore nests inside this one. Legacy rows come first, so new ids
                // follow that list order, not time order.
                restored = restoreStepsLocked(itemList, mContext);
                if (restored) {
                    // The outer transaction commits only when the nested restore reported success.
                    curDatabase.setTransactionSuccessful();
                }
            } finally {
                curDatabase.endTransaction();
            }
        }
        if (restored) {
            new File(oldFilePath).delete();
            new File(oldFileJournalPath).delete();
        }
    }

    private Uri addOwnerUserIdForUri(Uri base) {
        // A null URI, or one that already names a user before the authority, is returned
        // unchanged.
        if (base == null || !TextUtils.isEmpty(base.getUserInfo())) {
            return base;
        }
        Uri.Builder builder = base.buildUpon();
        builder.encodedAuthority(USER_AUTHORITY_PREFIX + base.getEncodedAuthority());
        return builder.build();
    }

    private boolean checkCallingPermission(Context context, String packageName) {
        // The system uid, in any user, and the fixed package list skip the check; any other caller
        // needs ACTIVITY_RECOGNITION granted to its package name.
        if (isSystemProcessCalling() || mWhiteAppList.contains(packageName)) {
            return true;
        }
        int checkResult = context.getPackageManager().checkPermission(
                Manifest.permission.ACTIVITY_RECOGNITION, packageName);
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    private boolean isSystemProcessCalling() {
        // getAppId strips the user part of the uid, so the system uid counts as system in every
        // user.
        return UserHandle.getAppId(Binder.getCallingUid()) == Process.SYSTEM_UID;
    }

    public static void updateDebug(boolean debug) {
        sDEBUG = debug;
    }

    /**
     * One helper per process; the context passed on the first getInstance call is the one used,
     * and the synchronized method keeps two threads from building two helpers.
     */
    public static class DBHelper extends SQLiteOpenHelper {
        private static DBHelper sSingleton = null;
        public static synchronized DBHelper getInstance(Context context) {
            if (sSingleton == null) {
                sSingleton = new DBHelper(context, DB_NAME, null, DB_VERSION);
            }
            return sSingleton;
        }
        public DBHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any upgrade drops the table and recreates it empty, so stored steps from an older
            // schema version are discarded.
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
            onCreate(db);
        }
    }
}
