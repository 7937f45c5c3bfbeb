/*
 * Contract for converting widget sizes between configured spans, display spans, pixels and a
 * packed long spec, plus default padding and a check for allowed spans; MiuiWidgetSizeSpecFactory
 * picks the implementation.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.Pair;

public interface MiuiWidgetSizeSpec {
    Rect getMiuiWidgetDefaultPadding(Context context);

    Pair<Integer, Integer> mapFromResSizeToDisplaySize(int configSpanX, int configSpanY, boolean isMIUIWidget);

    int mapFromPxToSpanX(int sizeInPx, boolean isMIUIWidget);

    int mapFromPxToSpanY(int sizeInPx, boolean isMIUIWidget);

    long getMiuiWidgetSizeSpec(int spanX, int spanY, boolean isMIUIWidget);

    boolean isTheSpanXYAvailable(int spanX, int spanY);
}
