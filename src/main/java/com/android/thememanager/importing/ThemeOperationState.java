package com.android.thememanager.importing;

/**
 * The batch import action as the menu shows it: its title and whether it can be tapped.
 */
public class ThemeOperationState {
    public String title;
    public boolean enabled;
}
