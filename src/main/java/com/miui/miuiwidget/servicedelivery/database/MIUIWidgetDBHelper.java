/*
 * Opens the SQLite database file "miui_widget.db" at schema version 1 and creates the widget id
 * record table the first time the file is made.
 */
package com.miui.miuiwidget.servicedelivery.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MIUIWidgetDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "miui_widget.db";
    private static final int DATABASE_VERSION = 1;

    public MIUIWidgetDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Called only when the database file does not yet exist; the DAO owns the table schema.
        WidgetIdRecordDao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
