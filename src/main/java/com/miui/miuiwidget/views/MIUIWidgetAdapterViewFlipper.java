/*
 * An AdapterViewFlipper for widget layouts that stores the Bundle given to
 * supportLargeScreenEditPreviewMode and scales each padding value through MIUIWidgetScaleUtil
 * before applying it.
 */
package com.miui.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.AdapterViewFlipper;

import com.miui.miuiwidget.LargeScreenSupporter;
import com.miui.miuiwidget.MIUIWidgetScaleUtil;

public class MIUIWidgetAdapterViewFlipper extends AdapterViewFlipper implements LargeScreenSupporter {

	/**
	 * Null until supportLargeScreenEditPreviewMode runs; getLargeScreenOptions hands it back as
	 * stored.
	 */
	private Bundle options;

	public MIUIWidgetAdapterViewFlipper(Context context) {
		super(context);
	}

	public MIUIWidgetAdapterViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MIUIWidgetAdapterViewFlipper(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MIUIWidgetAdapterViewFlipper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	@RemotableViewMethod
	public void supportLargeScreenEditPreviewMode(Bundle bundle) {
		options = bundle;
	}
	
	@Override
	public Bundle getLargeScreenOptions() {
		return this.options;
	}
	
	/**
	 * Each side is scaled and then cast to int, dropping any fraction, so 10.8 becomes 10. Values
	 * read back with getPaddingLeft and the others are already scaled and would be scaled again if
	 * passed in here.
	 */
	@Override
	public void setPadding(int left, int top, int right,
		int bottom) {
		left = (int) MIUIWidgetScaleUtil.getScaledSize(this, left);
		top = (int) MIUIWidgetScaleUtil.getScaledSize(this, top);
		right = (int) MIUIWidgetScaleUtil.getScaledSize(this, right);
		bottom = (int) MIUIWidgetScaleUtil.getScaledSize(this, bottom);
		super.setPadding(left, top, right, bottom);
	};
}
