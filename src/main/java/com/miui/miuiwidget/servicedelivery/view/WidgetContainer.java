/*
 * FrameLayout that hosts one widget view implementing IServiceDeliveryWidgetView, together with
 * its WidgetItem and Data. setWidgetView replaces the child and may scale it to fit the carousel
 * size, clipping it to a rounded outline. resetData swaps the item and data on the current child,
 * and setDeliveryWidgetData pushes data into the child through the interface's static helper.
 * Visibility events are forwarded to the child when one is set.
 */
package com.miui.miuiwidget.servicedelivery.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.miui.miuiwidget.R;
import com.miui.miuiwidget.servicedelivery.appwidget.IServiceDeliveryWidgetView;
import com.miui.miuiwidget.servicedelivery.model.WidgetItem;
import com.miui.miuiwidget.servicedelivery.utils.ServiceDeliveryUIAdapter;

public class WidgetContainer extends FrameLayout implements IServiceDeliveryWidgetView {
    private static final String TAG = "ServiceDelivery:WidgetContainer";
    /**
     * Supplies the total and carousel sizes used when scaling the child.
     */
    private final ServiceDeliveryUIAdapter uiAdapter;
    private IServiceDeliveryWidgetView widgetView;
    private WidgetItem widgetItem = null;
    private IServiceDeliveryWidgetView.Data widgetData = null;
    /**
     * Read by updateWidgetViewLayout, so setWidgetView assigns it before calling that method.
     */
    private boolean shouldScale = false;

    public WidgetContainer(Context context, ServiceDeliveryUIAdapter uiAdapter) {
        super(context);
        this.uiAdapter = uiAdapter;
        // Clipping to the outline is what trims the scaled child to the rounded rect set in
        // updateWidgetViewLayout.
        setClipToOutline(true);
    }

    @Override
    public void onVisible() {
        if (widgetView != null) {
            // widgetItem may be null even when widgetView is set. setWidgetView and resetData may
            // assign a null item.
            if (widgetItem != null) {
                Log.i(TAG, "onVisible widgetId:" + widgetItem.widgetId + " implUniqueCode:" + widgetItem.implUniqueCode);
            }
            widgetView.onVisible();
        }
    }

    @Override
    public void onInvisible() {
        if (widgetView != null) {
            if (widgetItem != null) {
                Log.i(TAG, "onInvisible :" + widgetItem.widgetId + " implUniqueCode:" + widgetItem.implUniqueCode);
            }
            widgetView.onInvisible();
        }
    }

    /**
     * Defaults to scaling the child.
     */
    public void setWidgetView(View view, WidgetItem widgetItem, Data widgetData) {
        setWidgetView(view, widgetItem, widgetData, true);
    }

    public void setDeliveryWidgetData(Data widgetData) {
        if (widgetData != null) {
            // The log reads widgetItem, which may not have been set yet.
            Log.i(TAG, "setDeliveryWidgetData instanceId:" + widgetData.instanceId + "widgetItem id" + (widgetItem != null ? String.valueOf(widgetItem.widgetId) : "null") + "widget id:" + widgetData.parentWidgetId);
        } else {
            Log.e(TAG, "setDeliveryWidgetData widget data == null:");
        }
        // False while no widget view is set, since null is not an instance of anything, so the
        // data is then only logged.
        if (widgetView instanceof View) {
            IServiceDeliveryWidgetView.setDeliveryWidgetData((View) widgetView, widgetData);
        } else {
            Log.i(TAG, "widgetView not IServiceDeliveryWidgetView ");
        }
    }

    /**
     * Requires a widget view already set and a non-null widgetItem, as the log line dereferences
     * both; the fields are updated before the data is pushed to the view.
     */
    public void resetData(WidgetItem widgetItem, Data widgetData) {
        this.widgetItem = widgetItem;
        this.widgetData = widgetData;

        Log.i(TAG, "resetData, providerName: " + widgetView.getProviderName() + ", widgetId: " + widgetItem.widgetId);
        resetVisibleInSession();
        setDeliveryWidgetData(widgetData);
    }

    public void setWidgetView(View view, WidgetItem widgetItem, Data widgetData, boolean shouldScale) {
        // Non-matching views are rejected with no change to the current child, item or data.
        if (!(view instanceof IServiceDeliveryWidgetView)) {
            Log.w(TAG, "view is not a IDeliveryServiceWidgetView");
            return;
        }

        if (this.widgetItem != null) {
            Log.i(TAG, "setWidgetView removeView: " + widgetView.getProviderName() + "-" + this.widgetItem.widgetId);
        }
        // The container holds one child, so the previous widget view is dropped before the new one
        // is added.
        removeAllViews();

        // Stored before updateWidgetViewLayout, which reads the field instead of taking it as an
        // argument.
        this.shouldScale = shouldScale;
        this.widgetItem = widgetItem;
        this.widgetData = widgetData;

        updateWidgetViewLayout(view);
        widgetView = (IServiceDeliveryWidgetView) view;

        IServiceDeliveryWidgetView.setDeliveryWidgetData(view, widgetData);

        if (widgetItem != null && widgetData != null) {
            Log.i(TAG, "setWidgetView widgetId " + widgetItem.widgetId + " instanceId " + widgetData.instanceId);
        }
        addView(view);
    }

    /**
     * With scaling, the child is laid out as a square of the smaller total side and shrunk toward
     * its top-left corner to the carousel size. For example, totals of 400 by 300 give size 300,
     * and a carousel size of 200 gives scale 0.667, so the child appears 200 px square. The scale
     * is capped at 1, so the child is never enlarged. Totals of 0 or less fall back to the
     * delivery_widget_size dimension. Without scaling the child just fills the parent, and the
     * outline provider is left as it was.
     */
    public void updateWidgetViewLayout(View view) {
        Log.d(TAG, "WidgetContainer:updateWidgetViewLayout: shouldScale = " + shouldScale);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (shouldScale) {
            Resources resources = getResources();
            int totalWidth = uiAdapter.totalWidth > 0 ? uiAdapter.totalWidth : resources.getDimensionPixelSize(R.dimen.delivery_widget_size);
            int totalHeight = uiAdapter.totalHeight > 0 ? uiAdapter.totalHeight : resources.getDimensionPixelSize(R.dimen.delivery_widget_size);
            int size = Math.min(totalWidth, totalHeight);
            int carouselSize = Math.min(uiAdapter.getServiceDeliveryWidth(totalWidth), uiAdapter.getServiceDeliveryHeight(totalHeight));
            float scale = Math.min((float) carouselSize * 1.0f / ((float) size * 1.0f), 1f);
            Log.d(TAG, "WidgetContainer:updateWidgetViewLayout:size = " + size + "  carouselSize = " + carouselSize + "scale = " + scale);
            lp.width = size;
            lp.height = size;
            view.setPivotX(0);
            view.setPivotY(0);
            view.setScaleX(scale);
            view.setScaleY(scale);
            int outLineSize = (int) ((float) size * scale);
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(new Rect(0, 0, outLineSize, outLineSize), resources.getDimension(R.dimen.delivery_widget_radius));
                    // Zero alpha keeps the outline from casting a shadow while it still defines
                    // the clip.
                    outline.setAlpha(0.0f);
                }
            });
        }
        view.setLayoutParams(lp);
    }

    public IServiceDeliveryWidgetView getWidgetView() {
        return widgetView;
    }

    public WidgetItem getWidgetItem() {
        return widgetItem;
    }

    public Data getWidgetData() {
        return widgetData;
    }

}
