/*
 * A GridView that stores a Bundle given through a @RemotableViewMethod setter and forwards padding
 * changes to HomeMIUIWidgetScaleUtil instead of setting them on the base view.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.GridView;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetGridView extends GridView implements LargeScreenSupporter {
    /**
     * Null at first; each setter call overwrites the reference, and getLargeScreenOptions returns
     * it as stored.
     */
    private Bundle options;

    /**
     * Chains with android.R.attr.gridViewStyle so the theme's grid view style supplies defaults
     * during XML inflation.
     */
    public HomeMIUIWidgetGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public HomeMIUIWidgetGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeMIUIWidgetGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * All four values go to the helper; super.setPadding is never called from this override.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
