/*
 * Serves one SQLite table of per-app state rows through a content provider. Each operation first
 * maps its URI to the table name and throws for any other URI. It then passes the caller's
 * selection, values and sort order directly to the database opened once in onCreate.
 */
package com.miui.home.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class AppStatusProvider extends ContentProvider {
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public static final Uri TABLE_APP_STATE_URI = Uri.parse("content://com.miui.home.launcher.status/table_app_state");

    static {
        // Code 0 is the only code registered and the only one that checkUriAndGetTableName
        // accepts.
        sUriMatcher.addURI("com.miui.home.launcher.status", "table_app_state", 0);
    }

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDB;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, "app_status.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // click_time defaults to 0, flag may be null, and the database assigns _id.
            db.execSQL("CREATE TABLE IF NOT EXISTS table_app_state ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "package_name TEXT," +
                    "class_name TEXT," +
                    "click_time INTEGER NOT NULL DEFAULT 0," +
                    "flag INTEGER )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }
    }

    @Override
    public boolean onCreate() {
        mDbHelper = new DatabaseHelper(getContext());
        // Set before the first open, so the database is used without write-ahead logging.
        mDbHelper.setWriteAheadLoggingEnabled(false);
        // Opened once, eagerly, and kept for the provider's lifetime; every query and write uses
        // this one handle.
        mDB = mDbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = checkUriAndGetTableName(uri);
        return mDB.query(tableName, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        String tableName = checkUriAndGetTableName(uri);
        long rowId = mDB.insert(tableName, null, contentValues);
        // SQLiteDatabase.insert returns -1 on failure, and in that case -1 is the id appended to
        // the URI.
        Uri appendUri = ContentUris.withAppendedId(uri, rowId);
        return appendUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = checkUriAndGetTableName(uri);
        return mDB.delete(tableName, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        String tableName = checkUriAndGetTableName(uri);
        return mDB.update(tableName, contentValues, selection, selectionArgs);
    }

    private String checkUriAndGetTableName(Uri uri) {
        String tableName = null;
        // Any URI other than the registered table path leaves the name null and is rejected below.
        switch (sUriMatcher.match(uri)) {
            case 0:
                tableName = "table_app_state";
                break;
        }
        if (tableName == null) {
            throw new RuntimeException("error uri:" + uri);
        }
        return tableName;
    }
}
