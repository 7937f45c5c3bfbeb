/*
 * A Switch that retains a Bundle set through a remotable method for later reads. Any padding given
 * to it is scaled through MIUIWidgetScaleUtil first.
 */
package com.miui.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.Switch;

import com.miui.miuiwidget.LargeScreenSupporter;
import com.miui.miuiwidget.MIUIWidgetScaleUtil;

public class MIUIWidgetSwitch extends Switch implements LargeScreenSupporter {
    /**
     * Remains null until supportLargeScreenEditPreviewMode is called. It then refers to the passed
     * Bundle itself, not to a copy.
     */
    private Bundle options;

    public MIUIWidgetSwitch(Context context) {
        super(context);
    }

    public MIUIWidgetSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MIUIWidgetSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MIUIWidgetSwitch(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reachable from RemoteViews through the RemotableViewMethod mark. Each call replaces the
     * stored options, and null is accepted.
     */
    @Override
    @RemotableViewMethod
    public void supportLargeScreenEditPreviewMode(Bundle options) {
        this.options = options;
    }

    /**
     * Returns exactly what the setter last stored, which is null by default.
     */
    @Override
    public Bundle getLargeScreenOptions() {
        return this.options;
    }
    
    /**
     * The scaled sizes are cast to int before reaching the platform, which truncates them, so a
     * scaled 8.6 becomes 8 pixels.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding((int) MIUIWidgetScaleUtil.getScaledSize(this, left), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, top), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, right), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, bottom));
    }
}
