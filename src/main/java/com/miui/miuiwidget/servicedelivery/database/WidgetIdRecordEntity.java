/*
 * Holds one row of the widget id record table and converts it to ContentValues for insertion, with
 * constants naming its columns, types and statuses.
 */
package com.miui.miuiwidget.servicedelivery.database;

import android.content.ContentValues;

public class WidgetIdRecordEntity {
    public static final String COL_WIDGET_ID = "widget_id";
    public static final String COL_TYPE = "type";
    public static final String COL_WIDGET_SIGN = "widget_sign";
    public static final String COL_STATUS = "status";
    /**
     * Values stored in the type column; the DAO counts rows per value.
     */
    public static final int APP_WIDGET_TYPE = 1;
    public static final int MAML_TYPE = 2;
    /**
     * Values stored in the status column: 0 marks an id free for reuse, 1 an id in use.
     */
    public static int STATUS_DEFAULT = 0;
    public static int STATUS_USING = 1;

    int widgetId;
    int type;
    String widgetSign;
    int status;

    public WidgetIdRecordEntity(int widgetId, int type, String widgetSign, int status) {
        this.widgetId = widgetId;
        this.type = type;
        this.widgetSign = widgetSign;
        this.status = status;
    }

    @Override
    public String toString() {
        return "WidgetIdRecordEntity{" +
                "widgetId=" + widgetId +
                ", type=" + type +
                ", widgetSign='" + widgetSign + '\'' +
                ", status=" + status +
                '}';
    }

    /**
     * Keys match the table column names, so the result can be passed straight to
     * SQLiteDatabase.insert.
     */
    public ContentValues toCovertContentValues() {
        ContentValues values = new ContentValues();
        values.put(WidgetIdRecordEntity.COL_WIDGET_ID, widgetId);
        values.put(WidgetIdRecordEntity.COL_TYPE, type);
        values.put(WidgetIdRecordEntity.COL_WIDGET_SIGN, widgetSign);
        values.put(WidgetIdRecordEntity.COL_STATUS, status);
        return values;
    }
}
