package com.android.systemui.fsgesture;

import android.content.Context;
import android.content.res.Resources;

/** Reads the screen's rounded-corner radius from the framework resources. */
public class CornerRadiusUtils {
    /** A corner this round (in dp) would cut into a gesture line drawn at the screen's bottom edge. */
    private static final float BIG_CORNER_RADIUS_DP = 40f;

    public static int getScreenCornerRadius(Context context) {
        Resources res = context.getResources();
        int radius = 0;
        for (String name : new String[]{"rounded_corner_radius", "rounded_corner_radius_bottom"}) {
            int id = res.getIdentifier(name, "dimen", "android");
            if (id != 0) {
                radius = Math.max(radius, res.getDimensionPixelSize(id));
            }
        }
        return radius;
    }

    public static boolean isBigCornerRadiusDevice(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return getScreenCornerRadius(context) >= BIG_CORNER_RADIUS_DP * density;
    }
}
