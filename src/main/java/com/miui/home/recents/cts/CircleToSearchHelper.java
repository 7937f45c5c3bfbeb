package com.miui.home.recents.cts;

import android.content.Context;

/** Entry points for circle to search from the gesture code; the checks are the starter's. */
public class CircleToSearchHelper {
    public static boolean hasCircleToSearchFeature(Context context) {
        return CircleToSearchStarter.hasCircleToSearchFeature(context);
    }

    /** Whether circle to search can start now (feature present, not forbidden in this region). */
    public static boolean isSupportInvokeCircleToSearch(Context context, long systemUiStateFlags) {
        return context != null && CircleToSearchStarter.isSupport(context);
    }

    public static boolean invokeCircleToSearch(Context context, long systemUiStateFlags, int entryPoint) {
        if (!isSupportInvokeCircleToSearch(context, systemUiStateFlags)) {
            return false;
        }
        return CircleToSearchStarter.invokeOmni(context, entryPoint);
    }
}
