package miuix.core.util;

import android.content.Context;
import android.content.res.Resources;

/** Stand-in for the miuix core utilities (not served): system bar sizes, from the platform's own dimensions. */
public class MiuixUIUtils {
    public static int getStatusBarHeight(Context context) {
        return dimen(context, "status_bar_height");
    }

    /** The navigation bar height, 0 when the device shows none. */
    public static int getRealNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int show = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (show == 0 || !res.getBoolean(show)) {
            return 0;
        }
        return dimen(context, "navigation_bar_height");
    }

    private static int dimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id != 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
