/*
 * Upgrade-layout node that adds one app widget row through SqlUtils.addAppWidget. parse runs the
 * shared parent step first, then addAppwidget writes span, flags and a serialized intent into
 * mValues and passes them on together with a provider-availability check. When the insert returns
 * a negative id, each cell the widget would have covered is appended to the shared empty-position
 * queue, so nodes parsed later can place items there.
 */
package com.miui.home.model.core.upgradelayout;

import android.appwidget.AppWidgetHost;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.utils.SqlUtils;
import com.miui.home.common.utils.WidgetUtils;
import com.miui.home.data.ILauncherAppWidgetInfo;
import com.miui.home.model.core.infofactory.ItemInfoFactory;

import java.util.Queue;

public class UpgradeAppwidgetItemInfo extends UpgradeLayoutItemInfo {
    /**
     * Picker id set on the widget info whose extra intent is stored in the row's "intent" column.
     */
    public String mPickerId;

    public UpgradeAppwidgetItemInfo(int cellX, int cellY, int spanX, int spanY, long screenId, long containerId,
                                    String title, String className, String packageName, int itemFlags, String pickerId) {
        super(cellX, cellY, spanX, spanY, screenId, containerId, title, className, packageName, itemFlags);
        this.mPickerId = pickerId;
    }

    @Override
    public void parse(UpgradeLayoutContext context) {
        super.parse(context);
        addAppwidget(context.mDb, context.mPackageManager, context.mAppwidgetHost, context.mScreenIds, context.emptyPositionQueue);
    }

    private void addAppwidget(SQLiteDatabase db, PackageManager packageManager, AppWidgetHost appwidgetHost,
                              long[] mScreenIds, Queue<EmptyPosition> emptyPositionQueue) {
        mValues.put("spanX", mSpanX);
        mValues.put("spanY", mSpanY);
        mValues.put("itemFlags", mItemFlags);
        // The widget info built here, with id -1, only serves to produce the intent URI saved in
        // mValues; it is not itself inserted.
        ILauncherAppWidgetInfo iLauncherAppWidgetInfo = ItemInfoFactory.Companion.getInstance().createLauncherAppWidgetInfo(-1);
        iLauncherAppWidgetInfo.setPickerId(mPickerId);
        iLauncherAppWidgetInfo.setAddSource(1011);
        Intent intent = iLauncherAppWidgetInfo.getExtraIntentParams();
        mValues.put("intent", intent.toUri(Intent.URI_INTENT_SCHEME));
        long id = SqlUtils.addAppWidget(db, mValues, mPackageName, mClassName, packageManager, mSpanX, mSpanY,
                ContextProvider.INSTANCE.getAppContext(), appwidgetHost, null,
                className -> WidgetUtils.isProviderAvailable(ContextProvider.INSTANCE.getAppContext(), className));

        // 添加失败时，将小部件占用的格子记为空位
        if (id < 0) {
            // Cells are queued column by column: a 2x2 widget at (1,2) adds (1,2), (1,3), (2,2),
            // (2,3) in that order. mScreen is used as an index into the context's screen-id array,
            // so it has to be within its bounds.
            for (int i = mCellX; i < mCellX + mSpanX; i++) {
                for (int j = mCellY; j < mCellY + mSpanY; j++) {
                    emptyPositionQueue.add(new EmptyPosition(i, j, mScreenIds[(int) mScreen]));
                }
            }
        }
    }

}
