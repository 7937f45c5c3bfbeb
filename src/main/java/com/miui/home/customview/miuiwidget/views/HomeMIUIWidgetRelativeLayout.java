/*
 * A RelativeLayout that keeps a Bundle set through a @RemotableViewMethod setter and routes
 * padding through HomeMIUIWidgetScaleUtil rather than applying it itself.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.RelativeLayout;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetRelativeLayout extends RelativeLayout implements LargeScreenSupporter {
    /**
     * Null before the setter runs; later calls overwrite it, even with null, and
     * getLargeScreenOptions returns the current value.
     */
    private Bundle options;

    /**
     * This is the form LayoutInflater uses; 0 as the default style attribute means the theme adds
     * no layout defaults.
     */
    public HomeMIUIWidgetRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeMIUIWidgetRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeMIUIWidgetRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    @RemotableViewMethod
    public void supportLargeScreenEditPreviewMode(Bundle options) {
        this.options = options;
    }

    @Override
    public Bundle getLargeScreenOptions() {
        return options;
    }

    /**
     * Delegates padding to the helper only; this override does not call super.setPadding.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
