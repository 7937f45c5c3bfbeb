package com.miui.home.main;

import android.content.ComponentName;

/**
 * A home screen app offered to the user: its activity and the label shown for it.
 */
public class HomeEntry {
    public final ComponentName componentName;
    public final String label;

    public HomeEntry(ComponentName componentName, String label) {
        this.componentName = componentName;
        this.label = label;
    }

    /** True when the other entry names the same activity. */
    public boolean matches(HomeEntry other) {
        return other != null && componentName.equals(other.componentName);
    }

    @Override
    public String toString() {
        return label;
    }
}
