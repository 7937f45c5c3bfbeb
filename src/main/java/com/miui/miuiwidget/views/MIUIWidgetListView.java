/*
 * A ListView for widget layouts that stores the Bundle passed to supportLargeScreenEditPreviewMode
 * and passes each padding side through MIUIWidgetScaleUtil before applying it.
 */
package com.miui.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.ListView;

import com.miui.miuiwidget.LargeScreenSupporter;
import com.miui.miuiwidget.MIUIWidgetScaleUtil;

public class MIUIWidgetListView extends ListView implements LargeScreenSupporter {

	/**
	 * Null until supportLargeScreenEditPreviewMode stores a bundle.
	 */
	private Bundle options;

	public MIUIWidgetListView(Context context) {
		super(context);
	}

	public MIUIWidgetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MIUIWidgetListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MIUIWidgetListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
	 * Every side is scaled and then truncated to int, so 13.5 becomes 13. Values read back from
	 * getPaddingLeft and the others are already scaled and are scaled again if passed here.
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
