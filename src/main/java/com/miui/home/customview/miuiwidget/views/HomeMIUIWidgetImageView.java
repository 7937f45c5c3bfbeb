/*
 * An ImageView that stores a large-screen options Bundle for getLargeScreenOptions and routes
 * padding through HomeMIUIWidgetScaleUtil instead of applying it itself.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.ImageView;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetImageView extends ImageView implements LargeScreenSupporter {
    /**
     * Starts null; supportLargeScreenEditPreviewMode replaces it on each call, and a null argument
     * clears it.
     */
    private Bundle options;

    /**
     * LayoutInflater calls this form; 0 as the default style attribute means no theme style
     * attribute applies.
     */
    public HomeMIUIWidgetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeMIUIWidgetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeMIUIWidgetImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * Delegates padding wholly to the helper and does not call super.setPadding.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
