/*
 * Base for small service-delivery layouts that hold an app grid and size it from the small UI
 * adapter. initializeAppGrid builds the grid through the factory, sets margins equal to the
 * adapter's grid padding and adds the grid as a child. updateGridViewSize later replaces the
 * grid's layout params and item spacing from the same adapter, and does nothing until the grid
 * exists. When the data set changes and the layout style is not DELIVERY, the new app items go to
 * the grid. A configuration change runs updateViewSize after the superclass handling.
 */
package com.miui.miuiwidget.servicedelivery.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.miuiwidget.servicedelivery.appitem.AppGrid;
import com.miui.miuiwidget.servicedelivery.appitem.AppGridFactory;
import com.miui.miuiwidget.servicedelivery.model.AppItemDataSet;
import com.miui.miuiwidget.servicedelivery.model.DataSet;
import com.miui.miuiwidget.servicedelivery.utils.SmallServiceDeliveryUIAdapter;

import java.util.Collections;

public abstract class AbsSmallServiceDeliveryLayout extends ServiceDeliveryLayout {

    protected AppGrid appGrid;
    private static final String TAG = "SmallServiceDeliveryLayout";

    public static final int DEFAULT_ROW_COL_COUNT = 2;

    public AbsSmallServiceDeliveryLayout(Context context, boolean inEditMode) {
        super(context, inEditMode);
    }

    @Override
    protected void updateWhenDataSetChanged(DataSet oldDataSet, DataSet newDataSet) {
        super.updateWhenDataSetChanged(oldDataSet, newDataSet);
        // The superclass runs first. In DELIVERY style the grid gets no data, and a grid that has
        // not been created yet is skipped.
        if (layoutStyle != LayoutStyle.DELIVERY) {
            if (appGrid != null) {
                appGrid.onDataSetChanged(newDataSet.appItemDataSet, true);
            }
        }
    }

    @Override
    protected DataSet defaultDataSet() {
        DataSet dataSet = new DataSet();
        dataSet.appItemDataSet = new AppItemDataSet();
        dataSet.timestamp = SystemClock.elapsedRealtime();
        // The app list is an empty list, not null.
        dataSet.appItemDataSet.appList = Collections.emptyList();
        return dataSet;
    }

    @Override
    public SmallServiceDeliveryUIAdapter getUiAdapter() {
        // The cast assumes uiAdapter holds a SmallServiceDeliveryUIAdapter. Any other adapter type
        // throws ClassCastException here.
        return (SmallServiceDeliveryUIAdapter) uiAdapter;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        updateViewSize();
    }

    protected void initializeAppGrid() {
        AppGrid grid = new AppGridFactory().createSmall(getContext(),
                layoutHost, tracker, backgroundExecutor);
        // Edits the params the factory already set on the grid. Only the margins change; the size
        // and gravity the factory chose are kept.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) grid.getLayoutParams();
        final int padding = getUiAdapter().getGridPadding();
        // The same padding goes on all four sides. For example, a total width of 400 gives margins
        // of 40.
        lp.setMargins(padding, padding, padding, padding);

        grid.setLayoutParams(lp);
        Log.i(TAG, "initializeAppGrid:" + layoutHost.getCardInfo());
        addView(grid);
        // The field is set only after the grid is added, so updates skip the grid until this
        // method has run.
        appGrid = grid;
    }

    protected void updateGridViewSize() {
        Log.d(TAG, "updateViewSize: appGrid is not null : " + (appGrid != null));
        if (appGrid != null) {
            // Fresh params replace whatever the factory set. The grid fills the parent minus its
            // margins and is centred vertically.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            );
            lp.gravity = Gravity.CENTER_VERTICAL;
            int gridPadding = getUiAdapter().getGridPadding();
            lp.setMargins(gridPadding, gridPadding, gridPadding, gridPadding);
            appGrid.setLayoutParams(lp);

            // Both spacings come from totalWidth, so they are equal.
            int spacingH = getUiAdapter().getGridItemPaddingH();
            int spacingV = getUiAdapter().getGridItemPaddingV();
            Log.d(TAG, "MediumServiceDeliveryLayout:updateViewSize: spacingH = " + spacingH + " spacingV = " + spacingV);
            appGrid.updateItemSpacing(spacingH, spacingV);
        }
    }
}
