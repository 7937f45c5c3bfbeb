/*
 * Scales sizes by a factor stored in a view tag, where a missing tag means 1. It also applies
 * scaled, direction-aware padding through reflection.
 */
package com.miui.home.customview.miuiwidget;

import android.content.res.Resources;
import android.view.View;

import com.miui.home.customview.R;

import java.lang.reflect.Method;

public class HomeMIUIWidgetScaleUtil {
    public static float getScaleFactor(View view) {
        // A tag that is set must be a Float; any other type throws ClassCastException.
        Object tag = view.getTag(R.id.miui_widget_auto_scale_factor_tag);
        if (tag != null) {
            return ((Float) tag).floatValue();
        }
        return 1.0f;
    }

    public static float getScaledSize(View view, float size) {
        // For example, a factor of 1.5 and a size of 10 give 15.
        return getScaleFactor(view) * size;
    }

    public static void setPaddingUsingReflection(View view, int start, int top, int end, int bottom) {
        try {
            // Any failure in the lookup or the call is caught and printed, and the padding stays
            // unchanged.
            Method declaredMethod = View.class.getDeclaredMethod("setPaddingRelative", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE);
            declaredMethod.setAccessible(true);
            // The int cast truncates, so 10.7 becomes 10.
            int scaledStart = (int) getScaledSize(view, start);
            int scaledEnd = (int) getScaledSize(view, end);
            // Swap start and end for right-to-left layouts: the view's own direction once it is
            // resolved, else the locale's, which an unattached view inherits
            if (view.isLayoutDirectionResolved() ? view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                    : isRtl(view.getContext().getResources())) {
                int temp = scaledEnd;
                scaledEnd = scaledStart;
                scaledStart = temp;
            }
            // Top and bottom are scaled the same way but are never swapped.
            declaredMethod.invoke(view, Integer.valueOf(scaledStart), Integer.valueOf((int) getScaledSize(view, top)), Integer.valueOf(scaledEnd), Integer.valueOf((int) getScaledSize(view, bottom)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isRtl(Resources resources) {
        // 1 is the value of View.LAYOUT_DIRECTION_RTL.
        return resources.getConfiguration().getLayoutDirection() == 1;
    }
}
