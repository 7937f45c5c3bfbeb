/*
 * Plain data holder for a widget provider's flags and refresh settings. The constructor fills
 * every public field in one call, and nothing here checks or normalizes the values, so callers can
 * read and overwrite them directly.
 */
package com.miui.home.launcher.widget;

public class AppWidgetProviderMeta {
    public boolean isMIUIWidget;
    public String refreshMode;
    public int minRefreshInterval;
    public boolean miuiAutoScale;
    public boolean supportBackgroundBlur;

    public AppWidgetProviderMeta(boolean isMIUIWidget, String refreshMode, int minRefreshInterval, boolean miuiAutoScale, boolean supportBackgroundBlur) {
        this.isMIUIWidget = isMIUIWidget;
        this.refreshMode = refreshMode;
        this.minRefreshInterval = minRefreshInterval;
        this.miuiAutoScale = miuiAutoScale;
        this.supportBackgroundBlur = supportBackgroundBlur;
    }
}
