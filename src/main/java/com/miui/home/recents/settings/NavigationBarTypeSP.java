/*
 * Stores two tutorial-guide flags in the preference file full_screen_settings through
 * BaseSharePreference. Both flags read as true until written, so each guide shows until something
 * clears it.
 */
package com.miui.home.recents.settings;

import com.miui.home.common.BaseSharePreference;

public class NavigationBarTypeSP extends BaseSharePreference {
    /**
     * The holder class is initialised on the first getInstance call, and class initialisation
     * ensures the instance is created only once.
     */
    private static class Holder {
        private static NavigationBarTypeSP sInstance = new NavigationBarTypeSP();
    }

    public static NavigationBarTypeSP getInstance() {
        return Holder.sInstance;
    }

    public NavigationBarTypeSP() {
        super("full_screen_settings");
    }

    public boolean isNeedShowGestureLineGuide() {
        return getBoolean("need_show_gesture_line_guide", true);
    }

    public void setNeedShowGestureLineGuide(boolean needShow) {
        putBoolean("need_show_gesture_line_guide", needShow);
    }

    public boolean isNeedShowNavGuide() {
        return getBoolean("need_show_navigation_guide", true);
    }

    public void setNeedShowNavGuide(boolean needShow) {
        putBoolean("need_show_navigation_guide", needShow);
    }
}
