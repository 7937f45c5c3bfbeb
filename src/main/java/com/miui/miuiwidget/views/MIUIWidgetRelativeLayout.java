/*
 * A RelativeLayout that records a Bundle received through a remotable method and exposes it to
 * readers. Its own padding, which bounds the area its children are laid out in, is scaled through
 * MIUIWidgetScaleUtil before it takes effect.
 */
package com.miui.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.RelativeLayout;

import com.miui.miuiwidget.LargeScreenSupporter;
import com.miui.miuiwidget.MIUIWidgetScaleUtil;

public class MIUIWidgetRelativeLayout extends RelativeLayout implements LargeScreenSupporter {
    /**
     * Starts as null and is replaced whole on each supportLargeScreenEditPreviewMode call. No copy
     * of the passed Bundle is taken here.
     */
    private Bundle options;

    public MIUIWidgetRelativeLayout(Context context) {
        super(context);
    }

    public MIUIWidgetRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MIUIWidgetRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MIUIWidgetRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * RemotableViewMethod allows this setter to be applied through RemoteViews; the most recent
     * call wins.
     */
    @Override
    @RemotableViewMethod
    public void supportLargeScreenEditPreviewMode(Bundle options) {
        this.options = options;
    }

    /**
     * Gives back the stored Bundle reference, or null when none was supplied.
     */
    @Override
    public Bundle getLargeScreenOptions() {
        return this.options;
    }
    
    /**
     * Scaling uses this layout as context for every edge; the cast to int drops any fraction, so a
     * scaled 12.5 becomes 12 pixels of padding.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding((int) MIUIWidgetScaleUtil.getScaledSize(this, left), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, top), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, right), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, bottom));
    }

}
