/*
 * Tracks night mode across configuration changes and calls the listener only when it flips.
 */
package com.miui.home.launcher.util;

import android.content.res.Configuration;

public class ViewDarkModeHelper {

    private boolean mIsDarkMode;
    private final DarkModeChangeListener mListener;

    /**
     * mIsDarkMode starts false, so a first light configuration notifies nothing while a first dark
     * one does. The listener must be non-null by the time a change occurs.
     */
    public ViewDarkModeHelper(DarkModeChangeListener listener) {
        mIsDarkMode = false;
        mListener = listener;
    }

    public void onConfigurationChanged(Configuration configuration) {
        boolean isDarkMode = isDarkMode(configuration);
        if (mIsDarkMode != isDarkMode) {
            mIsDarkMode = isDarkMode;
            mListener.onDarkModeChanged(isDarkMode);
        }
    }

    private static boolean isDarkMode(Configuration configuration) {
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_YES) == Configuration.UI_MODE_NIGHT_YES;
    }

    public interface DarkModeChangeListener {
        void onDarkModeChanged(boolean isDarkMode);
    }
}
