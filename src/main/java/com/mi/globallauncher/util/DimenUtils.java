package com.mi.globallauncher.util;

import android.content.Context;

/** Converts dp to pixels with a context's display density. */
public class DimenUtils {

    /** Pixels for the dp value, rounded to the nearest whole pixel. */
    public static int dp2px(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
