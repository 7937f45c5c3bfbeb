package miuix.view;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

/** Stand-in for the miuix view library (not served): the density values of a display. */
public class DisplayConfig {
    public final float density;
    public final int densityDpi;
    public final float scaledDensity;
    public final float fontScale;

    public DisplayConfig(DisplayMetrics metrics, Configuration config) {
        density = metrics.density;
        densityDpi = metrics.densityDpi;
        fontScale = config.fontScale;
        scaledDensity = metrics.density * config.fontScale;
    }
}
