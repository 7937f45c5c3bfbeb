/*
 * Process-wide icon size provider whose single instance is created lazily on the first getInstance
 * call, as the pad subclass on pad devices; its scale is reloaded from preferences on
 * enableAndResetCache.
 */
package com.miui.home.launcher.common;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.Application;

public class LauncherIconSizeProvider extends ScaleIconSizeProvider{

    private static class Holder {
        private static LauncherIconSizeProvider sInstance;

        static {
            if (Utilities.isPadDevice()) {
                sInstance = new LauncherIconSizePadProvider();
            } else {
                sInstance = new LauncherIconSizeProvider();
            }
        }
    }

    protected LauncherIconSizeProvider() {
        super(Application.getInstance());
    }

    public static LauncherIconSizeProvider getInstance(){
        return Holder.sInstance;
    }

    /** The icon width of the active grid. */
    public int getLauncherIconWidth() {
        return DeviceConfigs.getIconWidth();
    }

    /** The icon height of the active grid. */
    public int getLauncherIconHeight() {
        return DeviceConfigs.getIconHeight();
    }

    public float getSearchBarMarginScale() {
        // Computes 1 + (1 - scale) clamped to [0, 1]: scale 1.2 gives 0.8, scale 0.9 gives 1.1
        // clamped to 1, and scale 2 or more gives 0.
        return Utilities.boundToRange((float) (1f + ( 1f - getScale() * 1f)), 0.0f, 1.0f);
    }

    @Override
    public void enableAndResetCache() {
        super.enableAndResetCache();
        PreferenceUtils preferenceUtils = PreferenceUtils.getInstance();
        // On the pad subclass this stored value does not change getScale, which computes its own.
        setScale(preferenceUtils.getIconSizeScale());
    }
}
