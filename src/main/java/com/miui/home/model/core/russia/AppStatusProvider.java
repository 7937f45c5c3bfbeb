/*
 * Content provider backing one SQLite table of per-app state rows (package, class, click time,
 * flag), exposed at TABLE_APP_STATE_URI. Each CRUD call maps the URI to the table through
 * checkUriAndGetTableName, which throws for any other URI. The call then runs directly against the
 * database opened in onCreate, with selection, projection and values passed through unchanged.
 */
package com.miui.home.model.core.russia;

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

    /**
     * The authority serves both for URI matching and for building TABLE_APP_STATE_URI.
     */
    private static final String PROVIDER_NAME = "com.miui.home.launcher.status";
    private static final UriMatcher sUriMatcher;

    private static final String TABLE_APP_STATE = "table_app_state";

    public static final Uri TABLE_APP_STATE_URI = Uri.parse("content://" + PROVIDER_NAME + "/" + TABLE_APP_STATE);

    static
    {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Code 0 is the only registered match; every other URI yields NO_MATCH.
        sUriMatcher.addURI(PROVIDER_NAME, TABLE_APP_STATE, 0);
    }

    public boolean onCreate() {
        this.mDbHelper = new DatabaseHelper(getContext());
        // Write-ahead logging is turned off, and the writable database is opened here, so the file
        // and table are created on the provider's first start.
        this.mDbHelper.setWriteAheadLoggingEnabled(false);
        this.mDB = this.mDbHelper.getWritableDatabase();
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        String tableName = checkUriAndGetTableName(uri);
        return this.mDB.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    public Uri insert(Uri uri, ContentValues values)
    {
        String tableName = checkUriAndGetTableName(uri);
        long rowId = this.mDB.insert(tableName, null, values);
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert returns the URI with -1
        // appended.
        return ContentUris.withAppendedId(uri, rowId);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        String tableName = checkUriAndGetTableName(uri);
        return this.mDB.delete(tableName, selection, selectionArgs);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        String tableName = checkUriAndGetTableName(uri);
        return this.mDB.update(tableName, values, selection, selectionArgs);
    }

    private String checkUriAndGetTableName(Uri uri)
    {
        String tableName = null;
        int match = sUriMatcher.match(uri);
        switch (match) {
            case 0:
                tableName = TABLE_APP_STATE;
                break;
        }

        // NO_MATCH falls through the switch with tableName still null, which raises the exception
        // for any unknown URI.
        if (tableName == null) {
            throw new RuntimeException("error uri:" + uri);
        }
        return tableName;
    }

    public String getType(Uri uri)
    {
        // No MIME type is reported for any URI.
        return null;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        public DatabaseHelper(Context context)
        {
            // Schema version 1 in the file app_status.db.
            super(context, "app_status.db", null, 1);
        }

        public void onCreate(SQLiteDatabase db)
        {
            StringBuilder sbCreateTables = new StringBuilder();

            sbCreateTables.append("CREATE TABLE IF NOT EXISTS table_app_state (");
            sbCreateTables.append(" _id INTEGER PRIMARY KEY AUTOINCREMENT,");
            sbCreateTables.append("package_name TEXT,");
            sbCreateTables.append("class_name TEXT,");
            // click_time defaults to 0 when an insert omits it; flag has no default and may be
            // null.
            sbCreateTables.append("click_time INTEGER NOT NULL DEFAULT 0,");
            sbCreateTables.append("flag INTEGER");
            sbCreateTables.append(" )");

            db.execSQL(sbCreateTables.toString());
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
    private SQLiteDatabase mDB;
    private DatabaseHelper mDbHelper;
}
