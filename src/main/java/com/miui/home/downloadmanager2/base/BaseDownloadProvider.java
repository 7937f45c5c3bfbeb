/*
 * Stores download tasks in one SQLite table and exposes it through the content provider calls.
 * Each call maps its address to a where clause through uriMatcher: the table address passes the
 * caller's selection unchanged, while a task address adds an _id test whose argument goes first.
 * Writes that change rows notify observers of the address, and query registers its cursor for
 * those notices, so open lists refresh. Insert works only on the table address and also starts the
 * download service, which then picks up pending rows.
 */
package com.miui.home.downloadmanager2.base;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * The table of download tasks. Subclasses register their addresses in {@link #uriMatcher}: code 1
 * for the whole table, code 2 for one task by id. Adding a task starts the download service
 * named by {@link #getDownloadServiceClassName()}.
 */
public class BaseDownloadProvider extends ContentProvider {
    /**
     * Static, so it is shared by every instance; an address no subclass registered matches
     * NO_MATCH and where throws for it.
     */
    protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String TAG = "BaseDownloadProvider";
    private static final String TABLE = "downloads";
    /** Status of a task waiting to run. */
    public static final int STATUS_PENDING = 190;

    private SQLiteOpenHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Version 1; raising it runs onUpgrade.
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The defaults make a new row pending with control 0, so the service picks it up, and
            // total_bytes -1 marks an unknown size.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "uri TEXT,"
                    + "title TEXT,"
                    + "mimetype TEXT,"
                    + "status INTEGER DEFAULT " + STATUS_PENDING + ","
                    + "control INTEGER DEFAULT 0,"
                    + "visibility INTEGER DEFAULT 0,"
                    + "current_bytes INTEGER DEFAULT 0,"
                    + "total_bytes INTEGER DEFAULT -1,"
                    + "current_elapsed_time INTEGER DEFAULT 0,"
                    + "entity TEXT,"
                    + "_data TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops every stored task and rebuilds the empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        // The helper opens or creates the database file only on the first getReadableDatabase or
        // getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /** The service that runs queued tasks: DownloadService beside the subclass. */
    protected String getDownloadServiceClassName() {
        // For a subclass in package a.b this gives a.b.DownloadService.
        return getClass().getPackage().getName() + ".DownloadService";
    }

    private String where(Uri uri, String selection) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return selection;
            case 2:
                // For .../download/7 with selection "status = ?" this gives "_id=? AND (status =
                // ?)"; the parentheses keep an OR in the caller's selection inside the id test.
                return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The selection arguments, with the task id first when the address names one task. */
    private String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (uriMatcher.match(uri) != 2) {
            return selectionArgs;
        }
        // For .../download/7 with arguments ["190"] this gives ["7", "190"], matching the "_id=?"
        // placed first by where.
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[extra + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, extra);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        // Lets the cursor's observers hear the notifyChange calls made by insert, update and
        // delete.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Any address other than a single task, including an unknown one, gets the directory type.
        return uriMatcher.match(uri) == 2 ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
        // SQLite's insert gives -1 when the row could not be added, and the caller then gets null.
        if (id < 0) {
            return null;
        }
        Uri rowUri = ContentUris.withAppendedId(uri, id);
        // Notifies the table address rather than the new row's address.
        getContext().getContentResolver().notifyChange(uri, null);
        try {
            // If the system refuses the start, the row stays pending and runs the next time the
            // service starts.
            getContext().startService(new Intent().setClassName(getContext(), getDownloadServiceClassName()));
        } catch (RuntimeException e) {
            Log.w(TAG, "could not start the download service", e);
        }
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
        // Observers are told only when at least one row changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
