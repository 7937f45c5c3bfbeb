/*
 * A RadioButton that keeps a Bundle passed in through a remotable call and hands it back on
 * request. Its padding edges go through MIUIWidgetScaleUtil before being passed on to the platform
 * setter.
 */
package com.miui.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.RadioButton;

import com.miui.miuiwidget.LargeScreenSupporter;
import com.miui.miuiwidget.MIUIWidgetScaleUtil;

public class MIUIWidgetRadioButton extends RadioButton implements LargeScreenSupporter {
    /**
     * Null until the first supportLargeScreenEditPreviewMode call. After that it references
     * whatever Bundle was passed, with no copy made here.
     */
    private Bundle options;

    public MIUIWidgetRadioButton(Context context) {
        super(context);
    }

    public MIUIWidgetRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MIUIWidgetRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MIUIWidgetRadioButton(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    /**
     * Callable through RemoteViews because of RemotableViewMethod. A second call overwrites the
     * first Bundle instead of merging with it.
     */
    @Override
    @RemotableViewMethod
    public void supportLargeScreenEditPreviewMode(Bundle options) {
        this.options = options;
    }

    /**
     * Returns the stored Bundle as is, which is null before any options were set.
     */
    @Override
    public Bundle getLargeScreenOptions() {
        return this.options;
    }

    /**
     * The four values are scaled separately and each truncated by the int cast, so fractional
     * results such as 7.9 are cut down to 7.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding((int) MIUIWidgetScaleUtil.getScaledSize(this, left), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, top), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, right), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, bottom));
    }
}
