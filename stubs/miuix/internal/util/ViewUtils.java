package miuix.internal.util;

import android.view.View;

/** Stand-in for the miuix internal utilities (not served): view helpers. */
public class ViewUtils {
    public static boolean isLayoutRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
