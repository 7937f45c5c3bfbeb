/*
 * Builds the options Bundle for a widget about to be added. It gets candidate dp sizes for the
 * widget's span and subtracts a padding; the rect is all zero here, so the sizes pass through
 * unchanged. It then derives min and max bounds from them, stores those with the size list and the
 * widget's extras, and lets the device adapter adjust the bundle before returning it.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.SizeF;

import com.miui.home.data.IPendingAddWidgetInfo;
import com.miui.home.launcher.AppWidgetResizeFrame;
import com.miui.home.launcher.widget.device.MIUIWidgetDeviceAdapter;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class WidgetHostViewLoader {

    public static Bundle getDefaultOptionsForWidget(Context context, IPendingAddWidgetInfo addWidgetInfo) {
        ArrayList<SizeF> widgetSizes = AppWidgetResizeFrame.getWidgetSizes(context, addWidgetInfo.getSpanX(), addWidgetInfo.getSpanY(), addWidgetInfo.isMiuiWidget());
        Rect rect = new Rect(0, 0, 0, 0);
        float density = context.getResources().getDisplayMetrics().density;
        // Horizontal and vertical padding in dp, found by dividing pixel sums by the display
        // density.
        float dpWidth = (rect.left + rect.right) / density;
        float dpHeight = (rect.top + rect.bottom) / density;
        // Subtracting the padding never makes a size negative, because Math.max clamps it at 0.
        ArrayList<SizeF> adjustedSizes = widgetSizes.stream().map(sizeF -> new SizeF(Math.max(0, sizeF.getWidth() - dpWidth), Math.max(0, sizeF.getHeight() - dpHeight)))
                .collect(Collectors.toCollection(ArrayList::new));
        // The rect holds minimum width in left, minimum height in top, maximum width in right and
        // maximum height in bottom, as the puts below show.
        Rect sizes = AppWidgetResizeFrame.getMinMaxSizes(adjustedSizes, null);
        Bundle bundle = new Bundle();
        bundle.putInt("appWidgetMinWidth", sizes.left);
        bundle.putInt("appWidgetMinHeight", sizes.top);
        bundle.putInt("appWidgetMaxWidth", sizes.right);
        bundle.putInt("appWidgetMaxHeight", sizes.bottom);
        // Can be null; for example, a PendingAddWidgetInfo built from a provider description has
        // no extras.
        bundle.putBundle("widgetExtraData", addWidgetInfo.getWidgetExtras());
        bundle.putParcelableArrayList("appWidgetSizes", adjustedSizes);
        MIUIWidgetDeviceAdapter.miuiLargeScreenDevice(bundle);
        return bundle;
    }
}
