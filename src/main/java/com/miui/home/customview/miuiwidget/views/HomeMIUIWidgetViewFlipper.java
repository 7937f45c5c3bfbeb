/*
 * Extends ViewFlipper with the same large-screen options Bundle and padding override as the other
 * MIUI widget views. The Bundle is only stored and returned, and padding is delegated to
 * HomeMIUIWidgetScaleUtil.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.ViewFlipper;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetViewFlipper extends ViewFlipper implements LargeScreenSupporter {

    private Bundle options;

    /**
     * Only the inflation constructor is offered, so the view is built from XML or with an explicit
     * AttributeSet.
     */
    public HomeMIUIWidgetViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @RemotableViewMethod
    @Override
    public void supportLargeScreenEditPreviewMode(Bundle options) {
        this.options = options;
    }

    @Override
    public Bundle getLargeScreenOptions() {
        return options;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding bypasses super.setPadding and goes through setPaddingUsingReflection.
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
