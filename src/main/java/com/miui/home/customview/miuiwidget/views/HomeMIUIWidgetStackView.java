/*
 * A StackView that stores a large-screen options Bundle for getLargeScreenOptions and sends each
 * setPadding call through HomeMIUIWidgetScaleUtil rather than the base view.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.StackView;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetStackView extends StackView implements LargeScreenSupporter {
    /**
     * Null until supportLargeScreenEditPreviewMode runs; holds the caller's reference, and each
     * new call replaces it.
     */
    private Bundle options;

    /**
     * Chains with android.R.attr.stackViewStyle, so XML inflation picks up the theme's stack view
     * defaults.
     */
    public HomeMIUIWidgetStackView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.stackViewStyle);
    }

    public HomeMIUIWidgetStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeMIUIWidgetStackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * Padding is applied only through the helper, and this override never reaches super.setPadding
     * directly.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
