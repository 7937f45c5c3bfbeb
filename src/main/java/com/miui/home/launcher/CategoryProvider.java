/*
 * Exposes one SQLite database of three tables through the ContentProvider calls, picking the table
 * from the last segment of the uri. Every query, insert, update and delete goes straight to that
 * table with the caller's selection. The call method fills the repository from a bundled JSON
 * list, one update per category.
 */
package com.miui.home.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.miui.home.R;
import com.miui.home.launcher.allapps.category.AppCategoryJson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * The drawer's app categories in app_category_new.db, served under
 * content://com.miui.home.launcher.category/{category,repository,favorites}: the categories with
 * their names and order, the packages each built-in category takes, and the categories each app
 * is filed under. The built-in categories' packages come from res/raw/app_category.json.
 */
public class CategoryProvider extends ContentProvider {
    static final String DATABASE_NAME = "app_category_new.db";
    /**
     * The only last path segments that table accepts.
     */
    private static final List<String> TABLES = List.of("category", "repository", "favorites");

    private SQLiteOpenHelper mOpenHelper;

    /** Creates the three tables; a category id, and an app's filing under one, are stored once. */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY, categoryId INTEGER UNIQUE ON CONFLICT IGNORE,"
                    + " categoryName TEXT, categoryOrder INTEGER)");
            db.execSQL("CREATE TABLE repository (_id INTEGER PRIMARY KEY, packageName TEXT, categoryId INTEGER)");
            db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, componentKey TEXT, categoryId INTEGER,"
                    + " UNIQUE (componentKey, categoryId) ON CONFLICT IGNORE)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens the database lazily, on the first getReadableDatabase or
        // getWritableDatabase call, so creating the provider stays cheap.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        // Only the last segment counts: .../favorites picks favorites, while .../favorites/5 gives
        // "5" and throws IllegalArgumentException, so row uris are not accepted.
        String table = uri.getLastPathSegment();
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No grouping or having; the projection, selection and sort order pass through unchanged.
        return mOpenHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // For example vnd.android.cursor.dir/category.
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mOpenHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert answers -1 when the row was not added, and that gives null;
        // otherwise the new row id is appended, such as .../category/7.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    /** Inserts the rows in one transaction; answers how many were added. */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String table = table(uri);
        int count = 0;
        // One transaction covers the whole array: if an insert throws, setTransactionSuccessful is
        // never reached and endTransaction rolls every row back.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // A row that fails with -1 is only left out of the count and the loop goes on; an
                // empty array answers 0.
                if (db.insert(table, null, value) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    /**
     * "update_default_app_category" files the packages of each built-in category listed in
     * res/raw/app_category.json in the repository, in place of the ones filed there before.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Any other method name does nothing, and every path answers null.
        if ("update_default_app_category".equals(method)) {
            // The try-with-resources closes the reader, and with it the raw resource stream, after
            // the loop or an IOException.
            try (Reader reader = new InputStreamReader(getContext().getResources().openRawResource(R.raw.app_category))) {
                for (AppCategoryJson category : new Gson().fromJson(reader, AppCategoryJson[].class)) {
                    LauncherCategory.Repository.updateRepository(getContext().getContentResolver(),
                            category.packageNames, category.category);
                }
            } catch (IOException e) {
                // A read failure is only printed; categories handled before it stay updated.
                e.printStackTrace();
            }
        }
        return null;
    }
}
