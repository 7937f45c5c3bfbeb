/*
 * Scales sizes per view by a factor stored in the view's miui_widget_auto_scale_factor_tag tag, or
 * 1 when the tag is unset; a size of 12 with tag 1.5 becomes 18.
 */
package com.miui.miuiwidget;

import android.view.View;

public class MIUIWidgetScaleUtil {
    private static final String TAG = "MIUIWidgetScaleUtil";

    private static float sScaleFactor = 1;

    public static void setScaleFactor(float scaleFactor){
        sScaleFactor = scaleFactor;
    }

    public static float getScaleFactor(View view){
        Object obj = view.getTag(R.id.miui_widget_auto_scale_factor_tag);
        float factor = 1;
        // The tag must hold a Float, since any other type makes this cast throw.
        if(obj != null)factor = (float) obj;
        return factor;
    }

    public static float getScaledSize(View view, float size){
        return size * getScaleFactor(view);
    }
}
