package miuix.autodensity;

import android.content.res.Resources;

import miuix.view.DisplayConfig;

/**
 * Stand-in for the miuix autodensity library (not served): the display's own density and the
 * density apps are given. This stand-in never rescales, so the target equals the origin and
 * auto density is off.
 */
public class DensityConfigManager {
    private static final DensityConfigManager sInstance = new DensityConfigManager();

    public static DensityConfigManager getInstance() {
        return sInstance;
    }

    public boolean isAutoDensityEnabled() {
        return false;
    }

    public DisplayConfig getOriginConfig() {
        Resources system = Resources.getSystem();
        return new DisplayConfig(system.getDisplayMetrics(), system.getConfiguration());
    }

    public DisplayConfig getTargetConfig() {
        return getOriginConfig();
    }
}
