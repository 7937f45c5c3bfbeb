/*
 * Exposes one SQLite table of per-package baseline profile records through a content provider
 * whose only recognised path is cold_start under its authority. Insert, update and delete write
 * straight to the table through the shared DBHelper and turn SQLite errors into a logged null or
 * zero result. Query alone checks the path, and it returns a cursor tied to that URI for change
 * notification. The DBHelper singleton is first obtained in onCreate, so the other methods depend
 * on onCreate having run.
 */
package miui.baselineprofile;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Slog;

public class BaselineDexoptProvider extends ContentProvider {

    private static final String TAG = "BaselineProfileProvider";
    private static final String AUTHORITY = "com.miui.providers.baseline";
    private static final int MATCH_COLD_START = 1;
    private static final String COLD_START = "cold_start";
    private static final Uri COLD_START_URI = Uri.parse("content://" + AUTHORITY + "/" + COLD_START);
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, COLD_START, MATCH_COLD_START);
    }

    private static final String DB_NAME = "Baseline.db";
    private static final int DB_VERSION = 1;
    private static final String DB_TABLE = "BaselineTable";

    private static final String PACAKGE_NAME = "package_name";
    private static final String VERSION_CODE = "version_code";
    private static final String VERSION_NAME = "version_name";
    private static final String DM_TYPE = "dm_type";
    private static final String COMPILE_STATE = "compile_state";
    private static final String COLD_START_TIME = "cold_start_time";
    private static final String STATE = "state";

    /**
     * package_name is the primary key, so each package has at most one row; unset columns default
     * to 0 for version_code and -1 for dm_type, cold_start_time and state, while version_name and
     * compile_state stay null.
     */
    private static final String DB_CREATE = "CREATE TABLE " + DB_TABLE + " (" + PACAKGE_NAME
            + " TEXT PRIMARY KEY, " + VERSION_CODE + " INTEGER DEFAULT 0, " + VERSION_NAME
            + " TEXT, " + DM_TYPE + " INTEGER DEFAULT -1, " + COMPILE_STATE + " INTEGER, "
            + COLD_START_TIME + " INTEGER DEFAULT -1,"
            + STATE + " INTEGER DEFAULT -1);";

    private DBHelper mDbHelper = null;
    private ContentResolver mResolver = null;
    private Context mContext = null;


    @Override
    public boolean onCreate() {
        mContext = getContext();
        mDbHelper = DBHelper.getInstance(mContext);
        mResolver = mContext.getContentResolver();

        // Wakes any observer registered on the cold_start URI once the provider has been created.
        mResolver.notifyChange(COLD_START_URI, null);

        return true;
    }


    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case MATCH_COLD_START:
                return COLD_START;

            default:
                throw new IllegalArgumentException("Error Uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        try {
            // replace drops any row with the same package_name before inserting, so inserting a
            // package twice keeps only the latest values; its -1 failure result is thrown here so
            // it reaches the same logging path.
            if (mDbHelper.getWritableDatabase().replace(DB_TABLE, null, initialValues) < 0) {
                throw new SQLiteException("Unable to insert " + initialValues +
                                          " for " + uri);
            }
        } catch (SQLiteException e) {
            Slog.e(TAG, "SQLiteException e : " + e.getMessage());
            return null;
        }
        // Returns the caller's URI unchanged rather than a row URI; the URI is never matched here,
        // so any path writes to the same table.
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {

        int ret = 0;

        try {
            ret = mDbHelper.getWritableDatabase().update(DB_TABLE, values,
                    selection, selectionArgs);

        } catch (SQLiteException e) {
            Slog.e(TAG, "SQLiteException e : " + e.getMessage());
        }

        // Zero means either that no row matched the selection or that a logged SQLiteException
        // occurred.
        return ret;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int ret = 0;

        try {
            ret = mDbHelper.getWritableDatabase().delete(DB_TABLE, selection, selectionArgs);

        } catch (SQLiteException e) {
            Slog.e(TAG, "SQLiteException e : " + e.getMessage());
        }

        return ret;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
            case MATCH_COLD_START:
                sqlBuilder.setTables(DB_TABLE);
                Cursor cursor = sqlBuilder.query(db, projection, selection, selectionArgs, null,
                                                 null, sortOrder, null);
                // Ties the cursor to the request URI so that it is flagged as changed whenever
                // notifyChange is called on that URI, as onCreate does.
                cursor.setNotificationUri(mResolver, uri);
                return cursor;

            default:
                throw new IllegalArgumentException("Error Uri: " + uri);
        }
    }

    public static class DBHelper extends SQLiteOpenHelper {

        private static DBHelper sSingleton = null;

        /**
         * Synchronized so that concurrent first calls create only one helper; the context from the
         * first call is kept for every later call.
         */
        public static synchronized DBHelper getInstance(Context context) {
            if (sSingleton == null) {
                sSingleton = new DBHelper(context, DB_NAME, null, DB_VERSION);
            }
            return sSingleton;
        }

        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any change of schema version drops the table and all stored rows before recreating
            // it.
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
            onCreate(db);
        }
    }

}
