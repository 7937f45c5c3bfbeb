package com.miui.home.settings.preference;

/**
 * A setting that explains with a tip why it is disabled when tapped.
 */
public interface DisableTips {
    void showDisableTips();
}
