/*
 * Lays out a medium service delivery card with an app grid anchored to the right and, in DELIVERY
 * style only, a delivery container on the left. On a style change the old children play a
 * disappear animation, or are kept if they are missing, and are then removed. The new children are
 * built at once, or after a post when the view has not been measured. Every size comes from a
 * MediumServiceDeliveryUIAdapter. updateViewSize sets the padding and the container size, then
 * posts updateAppGridSize so the grid is resized on a later message-loop turn.
 */
package com.miui.miuiwidget.servicedelivery.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.miui.miuiwidget.servicedelivery.appitem.AppFilter;
import com.miui.miuiwidget.servicedelivery.appitem.AppGrid;
import com.miui.miuiwidget.servicedelivery.appitem.AppGridFactory;
import com.miui.miuiwidget.servicedelivery.model.AppItemDataSet;
import com.miui.miuiwidget.servicedelivery.model.DataSet;
import com.miui.miuiwidget.servicedelivery.utils.MediumServiceDeliveryUIAdapter;

public class MediumServiceDeliveryLayout extends ServiceDeliveryLayout {
  public static final int DELIVERY_COL_COUNT = 3;
  public static final int DELIVERY_ROW_COUNT = 3;
  public static final int DEFAULT_ROW_COUNT = 2;
  public static final int DEFAULT_COL_COUNT = 5;
  public final String TAG = "MediumServiceDeliveryLayout";

  public MediumServiceDeliveryLayout(
      Context context, boolean forceUpdateLayout) {
    super(context, forceUpdateLayout);
    // Assigned after super returns; getUiAdapter casts this field, so it must stay a
    // MediumServiceDeliveryUIAdapter.
    uiAdapter = new MediumServiceDeliveryUIAdapter();
  }

  @Override
  protected void onLayoutStyleChanged(DataSet oldData, DataSet newData, LayoutStyle oldStyle, LayoutStyle newStyle) {
    // Old views are captured first: by the time the runnable runs after the animation, appGrid and
    // deliveryContainer may already point at the newly built views.
    AppGrid oldAppGrid = appGrid;
    ServiceDeliveryContainer oldContainer = deliveryContainer;
    // Set before any sizing call so updateViewSize and updateAppGridSize compute sizes for the new
    // style.
    layoutStyle = newStyle;
    Runnable runnable = () -> {
      // A DEFAULT layout held only the grid, while a DELIVERY layout also held the container,
      // whose widgets are cleared before it is detached.
      if (oldStyle == LayoutStyle.DEFAULT) {
        MediumServiceDeliveryLayout.this.removeView(oldAppGrid);
      } else {
        oldContainer.removeAllWidgets();
        MediumServiceDeliveryLayout.this.removeView(oldContainer);
        MediumServiceDeliveryLayout.this.removeView(oldAppGrid);
      }

      updateViewSize();
    };
    // Animate only when the old views exist; otherwise sizes are recomputed at once and nothing is
    // removed.
    if (oldStyle == LayoutStyle.DEFAULT && appGrid != null) {
      ServiceDeliveryLayoutAnimation.startDefaultLayoutDisappearAnimation(layoutHost.getCardInfo(), this.appGrid,
          runnable);
    } else if (oldStyle == LayoutStyle.DELIVERY && deliveryContainer != null && appGrid != null) {
      ServiceDeliveryLayoutAnimation.startDeliveryLayoutDisappearAnimation(layoutHost.getCardInfo(),
          deliveryContainer.getCarousel(),
          deliveryContainer.getIndicator(),
          appGrid,
          runnable);
    } else {
      updateViewSize();
    }

    // Not measured yet: defer rebuilding the children until after layout.
    if (getMeasuredWidth() == 0) {
      post(() -> onLayoutStyleChangedInternal(oldData, newData, newStyle));
    } else {
      onLayoutStyleChangedInternal(oldData, newData, newStyle);
    }


  }

  private void onLayoutStyleChangedInternal(DataSet oldData,
      DataSet newData,
      LayoutStyle style) {
    Log.i(TAG, "onLayoutStyleChangedInternal:" + style);
    // The new grid is added while the old one may still be animating out, so both can be attached
    // until the runnable removes the old one.
    initializeAppGrid(style);
    if (style == LayoutStyle.DELIVERY) {
      initializeDeliveryContainer();
    } else {
      // In DEFAULT style the container reference is dropped; the old container stays reachable
      // only through the pending runnable.
      deliveryContainer = null;
    }

    // Data is bound to the new grid before its appear animation starts.
    updateWhenDataSetChanged(oldData, newData);
    if (style == LayoutStyle.DEFAULT) {
      ServiceDeliveryLayoutAnimation.startDefaultLayoutAppearAnimation(layoutHost.getCardInfo(), this.appGrid);
    }
  }

  @Override
  protected void startDeliveryLayoutAppearAnimation() {
    Log.i(TAG, "startDeliveryLayoutAppearAnimation");
    // Returns early in DEFAULT style or before the container has been built.
    if (deliveryContainer == null) {
      Log.w(TAG, "startDeliveryLayoutAppearAnimation: deliveryContainer == null");
      return;
    }
    ServiceDeliveryLayoutAnimation.startDeliveryLayoutAppearAnimation(layoutHost.getCardInfo(),
        deliveryContainer.getCarousel(), deliveryContainer.getIndicator(), this.appGrid);

  }

  @Override
  protected void updateWhenDataSetChanged(DataSet previousDataSet,
      DataSet currentDataSet) {
    super.updateWhenDataSetChanged(previousDataSet, currentDataSet);
    // Needs a built appGrid and a non-null appItemDataSet, or this throws.
    appGrid.onDataSetChanged(currentDataSet.appItemDataSet, false);
  }

  @Override
  protected void updateWhenDataSetNotChange(DataSet dataSet) {
    super.updateWhenDataSetNotChange(dataSet);
  }

  private void initializeAppGrid(LayoutStyle style) {
    AppGrid appGrid = new AppGridFactory().createMedium(getContext(),
        style,
        layoutHost,
        tracker,
        backgroundExecutor);
    // Row and column counts depend on the style passed to the factory.
    Log.i(TAG, "initializeAppGrid:" + layoutHost.getCardInfo()
        + " row:" + appGrid.getRowCount() + "col:" + appGrid.getColCount() + " layoutStyle:" + style);
    addView(appGrid);
    this.appGrid = appGrid;
    // Sized immediately here, unlike updateViewSize, which posts this call.
    updateAppGridSize();
  }

  @Override
  protected void onConfigurationChanged(Configuration configuration) {
    Log.i(TAG, "onConfigurationChanged");
    super.onConfigurationChanged(configuration);
    Log.i(TAG, "MediumServiceDeliveryLayout:onConfigurationChanged: ");
    updateViewSize();
  }

  private void setLayoutPadding() {
    int padding = getUiAdapter().getPadding();
    // Padding goes on the top, bottom and right; the left stays zero because the container or grid
    // carries its own left margin.
    setPadding(0, padding, getUiAdapter().getGridPadding(), padding);
  }

  @Override
  protected DataSet defaultDataSet() {
    DataSet dataSet = new DataSet();
    dataSet.appItemDataSet = new AppItemDataSet();
    // elapsedRealtime counts from boot and does not move with wall-clock changes.
    dataSet.timestamp = SystemClock.elapsedRealtime();
    // Used as the fallback data set, filled with the built-in app items.
    dataSet.appItemDataSet.appList = AppFilter.BUILT_IN_APP_ITEMS;
    return dataSet;
  }

  @Override
  protected void updateViewSize() {
    super.updateViewSize();
    setLayoutPadding();
    Log.i(TAG, "MediumServiceDeliveryLayout:updateViewSize: is delivery : " +
        (layoutStyle == LayoutStyle.DELIVERY)
        + " is deliveryContainer not null : " + (deliveryContainer != null)
        + "appGrid is not null : " + (appGrid != null)
        + layoutHost.getCardInfo()
        );
    // In DEFAULT style the container is null, so only the grid is sized.
    if (layoutStyle == LayoutStyle.DELIVERY && deliveryContainer != null) {
      int deliveryContainerWidth = getUiAdapter().getContainerWidth();
      int deliveryContainerHeight = getUiAdapter().getContainerHeight();
      // The cast relies on the container having FrameLayout params, as the factory sets them; only
      // width, height, margin and gravity are overwritten.
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) deliveryContainer.getLayoutParams();
      lp.width = deliveryContainerWidth;
      lp.height = deliveryContainerHeight;
      lp.leftMargin = getUiAdapter().getGridPadding();
      lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

      deliveryContainer.setLayoutParams(lp);
      deliveryContainer.updateViewSize();
    }

    // Posted, so it reads layoutStyle and appGrid as they stand when the message runs, not when it
    // was queued.
    post(this::updateAppGridSize);

  }

  private void updateAppGridSize() {
    if (appGrid != null) {
      int appGridWidth = getUiAdapter().getGridWidth(layoutStyle);
      int appGridHeight = getUiAdapter().getGridHeight(layoutStyle);
      Log.d(TAG, "MediumServiceDeliveryLayout:updateViewSize: appGridWidth = " + appGridWidth + " appGridHeight = " + appGridHeight);
      // Fresh params are built each time, so margins from an earlier style do not carry over.
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(appGridWidth, appGridHeight);
      lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
      if (layoutStyle == LayoutStyle.DEFAULT) {
        // A left margin applies only in DEFAULT style, where the grid is the sole child; in
        // DELIVERY the container occupies the left side.
        lp.leftMargin = getUiAdapter().getGridPadding();
      }
      appGrid.setLayoutParams(lp);

      int spacingH = getUiAdapter().getGridItemPaddingH();
      int spacingV = getUiAdapter().getGridItemPaddingV();
      Log.d(TAG, "MediumServiceDeliveryLayout:updateViewSize: spacingH = " + spacingH + " spacingV = " + spacingV);
      appGrid.updateItemSpacing(spacingH, spacingV);
    }
  }

  @Override
  public MediumServiceDeliveryUIAdapter getUiAdapter() {
    return (MediumServiceDeliveryUIAdapter) uiAdapter;
  }

}
