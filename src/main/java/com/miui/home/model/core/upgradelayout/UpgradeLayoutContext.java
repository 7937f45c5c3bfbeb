/*
 * Mutable state shared by every node in one merge pass: the database, package manager, screen ids,
 * telephone icon ids, a FIFO queue of freed cells and the id of the latest folder.
 */
package com.miui.home.model.core.upgradelayout;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class UpgradeLayoutContext {
    /**
     * Starts at 0 and is overwritten by each folder node; folder favorites use whatever value is
     * current when they parse.
     */
    long newFolderId;
    SQLiteDatabase mDb;
    Context mContext;
    PackageManager mPackageManager;
    AppWidgetHost mAppwidgetHost;
    long[] mScreenIds;
    Queue<EmptyPosition> emptyPositionQueue;
    List<Long> mTelephoneIconIds;

    public UpgradeLayoutContext(SQLiteDatabase db, Context context, AppWidgetHost appWidgetHost, long[] screenIds,
                                List<Long> telephoneIds) {
        newFolderId = 0;
        emptyPositionQueue = new LinkedList<>();
        mDb = db;
        mContext = context;
        mAppwidgetHost = appWidgetHost;
        mScreenIds = screenIds;
        mPackageManager = mContext.getPackageManager();
        mTelephoneIconIds = telephoneIds;
    }
}
