/*
 * Holds the state shared by every layout node during one merge: database, package manager, widget
 * host, new screen ids, telephone icon ids and the free-position queue.
 */
package com.miui.home.launcher.upgradelayout;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class UpgradeLayoutContext {
    Context mContext;
    SQLiteDatabase mDb;
    AppWidgetHost mAppwidgetHost;
    PackageManager mPackageManager;
    /**
     * Stays 0 until a folder item parses and records its id.
     */
    long newFolderId = 0;
    long[] mScreenIds;
    List<Long> mTelephoneIconIds;
    /**
     * FIFO: widgets that fail to add append their cells, and folder shortcuts consume positions
     * from the head.
     */
    Queue<EmptyPosition> emptyPositionQueue = new LinkedList<EmptyPosition>();

    public UpgradeLayoutContext(SQLiteDatabase db, Context context,
                           AppWidgetHost appWidgetHost, long[] screenIds,
                           List<Long> telephoneIconIds) {
        mDb = db;
        mContext = context;
        mAppwidgetHost = appWidgetHost;
        mScreenIds = screenIds;
        mPackageManager = context.getPackageManager();
        mTelephoneIconIds = telephoneIconIds;
    }
}
