/*
 * Shows a small service card as either a grid of apps or a delivery carousel with an indicator,
 * chosen by layoutStyle. On a style change the old view is captured and an exit animation starts,
 * while the new view is built and filled at once. The old view is removed and sizes are recomputed
 * only when the animation's callback runs, so both views sit in the layout for a while. Sizes,
 * margins and spacing come from the UI adapter and are reapplied on a configuration change, and
 * host blur is kept off while the carousel shows.
 */
package com.miui.miuiwidget.servicedelivery.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.miui.miuiwidget.servicedelivery.appitem.AppGrid;
import com.miui.miuiwidget.servicedelivery.appitem.AppGridFactory;
import com.miui.miuiwidget.servicedelivery.model.AppItemDataSet;
import com.miui.miuiwidget.servicedelivery.model.DataSet;
import com.miui.miuiwidget.servicedelivery.utils.SmallServiceDeliveryUIAdapter;
import com.miui.miuiwidget.servicedelivery.utils.SmallServiceDeliveryOldUIAdapter;

import java.util.Collections;

public class SmallServiceDeliveryLayout extends ServiceDeliveryLayout {
    public static final int DEFAULT_ROW_COL_COUNT = 2;
    private static final String TAG = "SmallServiceDeliveryLayout";
    private AppGrid appGrid;
    /**
     * Cancelled with removeCallbacks before the carousel exit animation. The null check covers
     * times when no delivery container exists, as in the grid style.
     */
    private Runnable indicatorDisappearAnimation = new Runnable() {
        public void run() {
            if (SmallServiceDeliveryLayout.this.deliveryContainer != null) {
                ServiceDeliveryLayoutAnimation.startIndicatorDisappearAnimationNormal(SmallServiceDeliveryLayout.this.deliveryContainer.getIndicator());
            }
        }
    };

    public SmallServiceDeliveryLayout(Context context, boolean visible) {
        super(context, visible);
        this.uiAdapter = new SmallServiceDeliveryOldUIAdapter();
    }

    @Override
    protected void onLayoutStyleChanged(DataSet oldDataSet, DataSet newDataSet, final LayoutStyle oldLayout, final LayoutStyle layoutStyle) {
        // The old views are captured before the fields are replaced, so the deferred removal
        // targets them and not the new ones.
        final ServiceDeliveryContainer oldDeliveryContainer = this.deliveryContainer;
        final AppGrid oldAppGrid = this.appGrid;
        this.layoutStyle = layoutStyle;
        // Runs after layoutStyle is set, since the blur choice depends on the new style.
        setOrClearBlur();
        Runnable layoutSwitchExecutor = new Runnable() {
            public void run() {
                // A DEFAULT old style held the grid; any other held the delivery container, whose
                // widgets are cleared before it is removed.
                if (oldLayout == LayoutStyle.DEFAULT) {
                    SmallServiceDeliveryLayout.this.removeView(oldAppGrid);
                } else {
                    oldDeliveryContainer.removeAllWidgets();
                    SmallServiceDeliveryLayout.this.removeView(oldDeliveryContainer);
                }
                SmallServiceDeliveryLayout.this.updateViewSize();
            }
        };
        // There are three cases. A DEFAULT grid animates out and is removed in the callback. When
        // the old style was not DELIVERY or no container exists, there is nothing to animate, so
        // only the sizes are refreshed. Otherwise the carousel and indicator animate out.
        if (oldLayout == LayoutStyle.DEFAULT && this.appGrid != null) {
            ServiceDeliveryLayoutAnimation.startAppGrid3x3DisappearAnimation(this.layoutHost.getCardInfo(), this.appGrid, layoutSwitchExecutor);
        } else if (oldLayout != LayoutStyle.DELIVERY || this.deliveryContainer == null) {
            updateViewSize();
        } else {
            removeCallbacks(this.indicatorDisappearAnimation);
            ServiceDeliveryLayoutAnimation.startDeliveryLayoutDisappearAnimation(this.layoutHost.getCardInfo(), this.deliveryContainer.getCarousel(), this.deliveryContainer.getIndicator(), null, layoutSwitchExecutor);
        }
        // Runs straight away, not in the callback, so the new view is built while the old one is
        // still animating.
        onLayoutStyleChangedInternal(oldDataSet, newDataSet, layoutStyle);
    }

    private void onLayoutStyleChangedInternal(DataSet oldDataSet, DataSet newDataSet, LayoutStyle layoutStyle) {
        if (layoutStyle == LayoutStyle.DELIVERY) {
            // Only one of appGrid and deliveryContainer is kept, and the other is nulled, because
            // updateViewSize tests both for null.
            this.appGrid = null;
            initializeDeliveryContainer(this.indicatorDisappearAnimation);
        } else {
            this.deliveryContainer = null;
            initializeAppGrid();
        }
        // Needs the new grid in place, since updateWhenDataSetChanged uses appGrid for every style
        // except DELIVERY.
        updateWhenDataSetChanged(oldDataSet, newDataSet);
        if (layoutStyle == LayoutStyle.DEFAULT) {
            // Only the DEFAULT style gets the grid appear animation; other non-delivery styles
            // show the grid without it.
            ServiceDeliveryLayoutAnimation.startAppGrid3x3AppearAnimation(this.layoutHost.getCardInfo(), this.appGrid);
        }
    }

    private void initializeAppGrid() {
        AppGrid grid = new AppGridFactory().createSmall(getContext(), this.layoutHost, this.tracker, this.backgroundExecutor);
        // The cast relies on the factory having given the grid FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) grid.getLayoutParams();
        int edge = getUiAdapter().getPadding();
        params.setMargins(edge, edge, edge, edge);
        grid.setLayoutParams(params);
        Log.i("SmallServiceDeliveryLayout", "initializeAppGrid:" + this.layoutHost.getCardInfo());
        addView(grid);
        this.appGrid = grid;
    }

    @Override
    protected void updateWhenDataSetChanged(DataSet oldDataSet, DataSet newDataSet) {
        super.updateWhenDataSetChanged(oldDataSet, newDataSet);
        if (this.layoutStyle != LayoutStyle.DELIVERY) {
            // Requires appGrid and newDataSet.appItemDataSet to be non-null here.
            // onLayoutStyleChangedInternal builds the grid before calling this.
            this.appGrid.onDataSetChanged(newDataSet.appItemDataSet, true);
        }
    }

    @Override
    protected DataSet defaultDataSet() {
        DataSet dataSet = new DataSet();
        dataSet.appItemDataSet = new AppItemDataSet();
        dataSet.timestamp = SystemClock.elapsedRealtime();
        // An empty list, stamped with the current elapsedRealtime, so a fresh grid starts with no
        // apps.
        dataSet.appItemDataSet.appList = Collections.emptyList();
        return dataSet;
    }

    @Override
    protected void updateViewSize() {
        super.updateViewSize();
        Log.d(TAG, "SmallServiceDeliveryLayout:updateViewSize: is delivery : " + (this.layoutStyle == LayoutStyle.DELIVERY) + " is deliveryContainer not null : " + (this.deliveryContainer != null));
        // Both blocks can run. The container is sized only in DELIVERY style, from the adapter's
        // width and height.
        if (this.layoutStyle == LayoutStyle.DELIVERY && this.deliveryContainer != null) {
            int width = getUiAdapter().getContainerWidth();
            int height = getUiAdapter().getContainerHeight();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.gravity = 19;
            this.deliveryContainer.setLayoutParams(layoutParams);
            this.deliveryContainer.updateViewSize();
        }
        Log.d(TAG, "updateViewSize: appGrid is not null : " + (this.appGrid != null));
        if (this.appGrid != null) {
            // The grid fills the parent minus the adapter padding on every side, and then gets its
            // item spacing.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            int padding = getUiAdapter().getPadding();
            lp.setMargins(padding, padding, padding, padding);
            this.appGrid.setLayoutParams(lp);
            int spacingH = getUiAdapter().getGridItemPaddingH();
            int spacingV = getUiAdapter().getGridItemPaddingV();
            Log.d(TAG, "MediumServiceDeliveryLayout:updateViewSize: spacingH = " + spacingH + " spacingV = " + spacingV);
            this.appGrid.updateItemSpacing(spacingH, spacingV);
        }
    }

    @Override
    public SmallServiceDeliveryUIAdapter getUiAdapter() {
        // The cast holds only while uiAdapter is a SmallServiceDeliveryUIAdapter, which the
        // constructor's adapter must be.
        return (SmallServiceDeliveryUIAdapter) this.uiAdapter;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Reads the adapter sizes again so the views match the new configuration.
        updateViewSize();
    }

    @Override
    public void onBlurSupportChanged(boolean setViewBlur) {
        this.setViewBlur = setViewBlur;
        // The flag is stored first because both initBackgroundColor and setOrClearBlur run after
        // it.
        initBackgroundColor();
        setOrClearBlur();
    }

    private void setOrClearBlur() {
        // Blur is set only when the flag allows it and the carousel is not showing; in every other
        // case it is cleared.
        this.layoutHost.setOrClearBlur(this.setViewBlur && this.layoutStyle != LayoutStyle.DELIVERY);
    }
}
