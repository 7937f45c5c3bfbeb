/*
 * A ViewFlipper that keeps a Bundle set through a remotable method and returns it on request. Its
 * padding is scaled through MIUIWidgetScaleUtil before being applied.
 */
package com.miui.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.ViewFlipper;

import com.miui.miuiwidget.LargeScreenSupporter;
import com.miui.miuiwidget.MIUIWidgetScaleUtil;

public class MIUIWidgetViewFlipper extends ViewFlipper implements LargeScreenSupporter {
    /**
     * Null until supportLargeScreenEditPreviewMode is called, then the caller's Bundle reference.
     */
    private Bundle options;

    /**
     * Only two constructors appear, matching the two that ViewFlipper itself provides.
     */
    public MIUIWidgetViewFlipper(Context context) {
        super(context);
    }

    public MIUIWidgetViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * RemoteViews can call this because of RemotableViewMethod; a later call replaces the stored
     * Bundle.
     */
    @Override
    @RemotableViewMethod
    public void supportLargeScreenEditPreviewMode(Bundle options) {
        this.options = options;
    }

    @Override
    public Bundle getLargeScreenOptions() {
        return this.options;
    }

    /**
     * Each edge is scaled and then truncated by the int cast, so a scaled 9.3 becomes 9.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding((int) MIUIWidgetScaleUtil.getScaledSize(this, left), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, top), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, right), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, bottom));
    }

}
