/*
 * Writes one widget entry of an upgrade layout into the favorites table. After the base parse,
 * addAppwidget puts the span, the flags and an intent URI into mValues, then hands them to
 * LauncherProvider.DatabaseHelper.addAppWidget. The intent URI comes from a LauncherAppWidgetInfo
 * that carries the picker id. A negative result pushes every cell the widget would cover into the
 * shared empty-position queue, where later items in the same merge can claim them.
 */
package com.miui.home.launcher.upgradelayout;

import android.appwidget.AppWidgetHost;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.LauncherProvider;

import java.util.Queue;

public class UpgradeAppwidgetItemInfo extends UpgradeLayoutItemInfo {
    /**
     * Picker id copied onto the LauncherAppWidgetInfo whose extra intent params are stored with
     * the row.
     */
    public String mPickerId;

    public UpgradeAppwidgetItemInfo(int cellX, int cellY, int spanX, int spanY, long screenId, long containerId, String title, String packageName, String className, int itemFlags, String pickerId) {
        super(cellX, cellY, spanX, spanY, screenId, containerId, title, packageName, className, itemFlags);
        mPickerId = pickerId;
    }

    @Override
    public void parse(UpgradeLayoutContext context) {
        super.parse(context);
        addAppwidget(context.mDb, context.mPackageManager, context.mAppwidgetHost,
                context.mScreenIds, context.emptyPositionQueue);
    }

    private void addAppwidget(SQLiteDatabase db, PackageManager packageManager,
                AppWidgetHost appWidgetHost, long[] screenIds, Queue<EmptyPosition> queue) {
        mValues.put("spanX", mSpanX);
        mValues.put("spanY", mSpanY);
        mValues.put("itemFlags", mItemFlags);

        LauncherAppWidgetInfo launcherAppWidgetInfo = new LauncherAppWidgetInfo(-1);
        launcherAppWidgetInfo.pickerID = mPickerId;
        launcherAppWidgetInfo.addSource = 1011;
        Intent intent = launcherAppWidgetInfo.getExtraIntentParams();
        mValues.put("intent", intent.toUri(Intent.URI_INTENT_SCHEME));

        // When the widget cannot be added, its cells become free positions for other items
        if (LauncherProvider.DatabaseHelper.addAppWidget(db, mValues, mPackageName, mClassName, packageManager,
                mSpanX, mSpanY, Application.getInstance(), appWidgetHost, null) < 0) {
            // x runs in the outer loop, so a 2x2 widget at (1,0) queues (1,0), (1,1), (2,0),
            // (2,1); mScreen is used as an index into screenIds, so it must be below
            // screenIds.length.
            for (int x = mCellX; x < mCellX + mSpanX; x++) {
                for (int y = mCellY; y < mCellY + mSpanY; y++) {
                    queue.add(new EmptyPosition(x, y, screenIds[(int)mScreen]));
                }
            }
        }
    }
}
