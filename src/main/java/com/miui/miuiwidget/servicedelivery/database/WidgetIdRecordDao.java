/*
 * Reads and writes rows of the widget_id_record table, one row per widget id holding its type,
 * signature and a status flag. Every operation first checks that the shared database handle is
 * open; if it is not, the operation returns a neutral value (-1, 0, an empty list or null) instead
 * of touching it. Query results become WidgetIdRecordEntity objects through one shared cursor
 * mapper. The static createTable must have run on the database before any other call can succeed.
 */
package com.miui.miuiwidget.servicedelivery.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WidgetIdRecordDao {
    private static final String TAG = "WidgetIdRecordDao";
    private static final String tableName = "widget_id_record";
    /**
     * Handle given by the caller; this class never opens or closes it.
     */
    private SQLiteDatabase sqLiteDatabase;

    public WidgetIdRecordDao(SQLiteDatabase database) {
        this.sqLiteDatabase = database;
    }

    long insert(WidgetIdRecordEntity entity) {
        if (!checkDb()) {
            return -1;
        }

        if (entity == null) {
            Log.e(TAG, "insert data == null");
            return -1;
        }
        // Because widget_id is declared INTEGER PRIMARY KEY it aliases the rowid, so a successful
        // insert returns the widget id itself; a second insert with the same id fails and
        // SQLiteDatabase.insert returns -1.
        return sqLiteDatabase.insert(tableName, null, entity.toCovertContentValues());
    }

    int delete(int widgetId) {
        if (!checkDb()) {
            return -1;
        }

        String[] paramArrays = new String[]{String.valueOf(widgetId)};
        // Returns the number of deleted rows, which is 0 or 1 since widget_id is the primary key.
        int delete = sqLiteDatabase.delete(tableName, WidgetIdRecordEntity.COL_WIDGET_ID + " = ?", paramArrays);
        Log.i(TAG, "delete widgetId :" + widgetId + " delete:" + delete);
        return delete;
    }

    int deleteAll() {
        if (!checkDb()) {
            return -1;
        }

        // A null where clause deletes every row; the count of removed rows is returned.
        int delete = sqLiteDatabase.delete(tableName, null, null);
        Log.i(TAG, "delete all delete:" + delete);
        return delete;
    }

    int queryWidgetRecordCount() {
        if (!checkDb()) {
            return 0;
        }

        String[] paramArrays = new String[]{String.valueOf(WidgetIdRecordEntity.APP_WIDGET_TYPE)};
        // COUNT(*) yields exactly one row, so moveToFirst succeeds whenever the query runs; e.g.
        // with three type-1 rows and two type-2 rows this returns 3 and queryMaMlRecordCount
        // returns 2, counting rows of every status.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT COUNT(*) FROM " + tableName + " WHERE " + WidgetIdRecordEntity.COL_TYPE + " = ?", paramArrays);
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        }
        return 0;
    }

    int queryMaMlRecordCount() {
        if (!checkDb()) {
            return 0;
        }

        String[] paramArrays = new String[]{String.valueOf(WidgetIdRecordEntity.MAML_TYPE)};
        // Same counting query as above, filtered on MAML_TYPE instead.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT COUNT(*) FROM " + tableName + " WHERE " + WidgetIdRecordEntity.COL_TYPE + " = ?", paramArrays);
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        }
        return 0;
    }

    /**
     * Returns all rows whose status equals the argument, with no ordering applied; the list is
     * empty, never null, when the database is unavailable or nothing matches.
     */
    List<WidgetIdRecordEntity> findByConditions(int status) {
        List<WidgetIdRecordEntity> list = new ArrayList<>();
        if (!checkDb()) {
            return list;
        }

        String[] args = new String[]{String.valueOf(status)};
        Cursor cursor = sqLiteDatabase.query(tableName, null, "status = ?", args, null, null, null, null);
        while (cursor.moveToNext()) {
            list.add(cursorToWidgetIdRecordEntity(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Looks up one record matching signature, type and status together; LIMIT 1 keeps only the
     * first match when several rows share them, and null means no match.
     */
    WidgetIdRecordEntity findByConditions(String signature, int type, int status) {
        if (!checkDb()) {
            return null;
        }

        String LIMIT = "1";
        String[] args = new String[]{signature, String.valueOf(type), String.valueOf(status)};
        Cursor cursor = sqLiteDatabase.query(tableName, null,
                WidgetIdRecordEntity.COL_WIDGET_SIGN + " = ? AND " + WidgetIdRecordEntity.COL_TYPE + " = ? AND " + WidgetIdRecordEntity.COL_STATUS + " = ?",
                args, null, null, null, LIMIT);
        if (cursor.moveToNext()) {
            WidgetIdRecordEntity entity = cursorToWidgetIdRecordEntity(cursor);
            cursor.close();
            return entity;
        } else {
            cursor.close();
            return null;
        }
    }

    WidgetIdRecordEntity findByConditions(int widgetId, int status) {
        if (!checkDb()) {
            return null;
        }

        String LIMIT = "1";
        String[] args = new String[]{String.valueOf(widgetId), String.valueOf(status)};
        // widget_id is unique, so at most one row can match; a row with that id but a different
        // status yields null.
        Cursor cursor = sqLiteDatabase.query(tableName, null, WidgetIdRecordEntity.COL_WIDGET_ID + " = ? AND " + WidgetIdRecordEntity.COL_STATUS + " = ? ", args, null, null, null, LIMIT);
        if (cursor.moveToNext()) {
            WidgetIdRecordEntity entity = cursorToWidgetIdRecordEntity(cursor);
            cursor.close();
            return entity;
        }
        cursor.close();
        return null;
    }

    WidgetIdRecordEntity findByWidgetId(int widgetId) {
        if (!checkDb()) {
            return null;
        }

        String LIMIT = "1";
        String[] args = new String[]{String.valueOf(widgetId)};
        // Unlike the other lookups, query or mapping exceptions here are caught and logged, and
        // null is returned.
        try {
            Cursor cursor = sqLiteDatabase.query(tableName, null, WidgetIdRecordEntity.COL_WIDGET_ID + " = ? ", args, null, null, null, LIMIT);
            if (cursor.moveToNext()) {
                WidgetIdRecordEntity entity = cursorToWidgetIdRecordEntity(cursor);
                cursor.close();
                return entity;
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "findByWidgetId", e);
        }

        return null;
    }

    int updateRecordStatus(int widgetId, int status) {
        if (!checkDb()) {
            return -1;
        }

        String[] args = new String[]{String.valueOf(widgetId)};
        ContentValues values = new ContentValues();
        values.put(WidgetIdRecordEntity.COL_STATUS, status);
        // Rewrites only the status column of the row with this id; returns the affected row count,
        // 0 when no such row exists.
        int update = sqLiteDatabase.update(tableName, values, WidgetIdRecordEntity.COL_WIDGET_ID + " = ?", args);
        Log.i(TAG, "update:" + update + "widget id:" + widgetId);
        return update;
    }

    /**
     * Reads columns by name, so column order in the table does not matter; any exception while
     * reading, such as from a missing column, is logged and turns into null rather than
     * propagating.
     */
    @SuppressLint("Range")
    private WidgetIdRecordEntity cursorToWidgetIdRecordEntity(Cursor cursor) {
        if (cursor == null) {
            Log.e(TAG, "cursorToWidgetIdRecordEntity cursor == null");
            return null;
        }
        try {
            String sign = cursor.getString(cursor.getColumnIndex(WidgetIdRecordEntity.COL_WIDGET_SIGN));
            int widgetId = cursor.getInt(cursor.getColumnIndex(WidgetIdRecordEntity.COL_WIDGET_ID));
            int type = cursor.getInt(cursor.getColumnIndex(WidgetIdRecordEntity.COL_TYPE));
            int status = cursor.getInt(cursor.getColumnIndex(WidgetIdRecordEntity.COL_STATUS));

            return new WidgetIdRecordEntity(widgetId, type, sign, status);
        } catch (Exception e) {
            Log.e(TAG, "findByConditions", e);
            return null;
        }
    }

    public static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeated calls harmless; widget_sign is the only nullable column.
        String createTableSQL = "CREATE TABLE IF NOT EXISTS `" + tableName + "` (`widget_id` INTEGER NOT NULL PRIMARY KEY, `type` INTEGER NOT NULL, `widget_sign` TEXT, `status` INTEGER NOT NULL)";
        db.execSQL(createTableSQL);
    }

    private boolean checkDb() {
        // Guards every DAO method: a null handle or one closed elsewhere is logged and reported as
        // false.
        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
            Log.e(TAG, "db == null || close");
            return false;
        }
        return true;
    }
}
