package miuix.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the miuix appcompat library (not served): picks an activity's layout mode from
 * its current width: compact below 600dp, medium below 840dp, else large.
 */
public class LayoutUiModeHelper {
    public static final int MODE_COMPACT = 0;
    public static final int MODE_MEDIUM = 1;
    public static final int MODE_LARGE = 2;

    private static final Map<Context, Integer> sModes = new WeakHashMap<>();

    public static int autoSetLayoutUiMode(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        int width = config.screenWidthDp;
        int mode = width < 600 ? MODE_COMPACT : width < 840 ? MODE_MEDIUM : MODE_LARGE;
        synchronized (sModes) {
            sModes.put(activity, mode);
        }
        return mode;
    }

    /** The mode last set for the activity, or compact. */
    public static int getLayoutUiMode(Context context) {
        synchronized (sModes) {
            Integer mode = sModes.get(context);
            return mode != null ? mode : MODE_COMPACT;
        }
    }
}
