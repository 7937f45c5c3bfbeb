package com.miui.home.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.common.R;

/**
 * Corner radii that widgets and icons on the home screen are clipped to.
 */
public class RoundedCornerEnforcement {
    /** The corner radius of widgets, the smaller of the system's and the launcher's. */
    public static float computeEnforcedRadius(Context context) {
        float launcherRadius = context.getResources().getDimension(R.dimen.delivery_widget_radius);
        float systemRadius = context.getResources().getDimension(android.R.dimen.system_app_widget_background_radius);
        return Math.min(launcherRadius, systemRadius);
    }

    /** The corner radius of app icons. */
    public static float computeEnforcedIconRadius(Context context) {
        return context.getResources().getDimension(R.dimen.icon_default_radius_os3);
    }

    /**
     * Puts into outRect the bounds of background in the coordinates of appWidget, by adding up
     * the offsets of the views between them.
     */
    public static void computeRoundedRectangle(View appWidget, View background, Rect outRect) {
        outRect.left = 0;
        outRect.right = background.getWidth();
        outRect.top = 0;
        outRect.bottom = background.getHeight();
        View view = background;
        while (view != appWidget) {
            outRect.offset(view.getLeft(), view.getTop());
            if (!(view.getParent() instanceof ViewGroup)) {
                break;
            }
            view = (View) view.getParent();
        }
    }
}
