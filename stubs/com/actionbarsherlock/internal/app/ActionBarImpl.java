package com.actionbarsherlock.internal.app;

import android.app.Activity;

import com.actionbarsherlock.app.ActionBar;

/** Stand-in for the ActionBarSherlock action bar implementation (not served): the bar that activities hand out. */
public class ActionBarImpl extends ActionBar {
    public ActionBarImpl(Activity activity) {
        super(activity);
    }

    public void setShowHideAnimationEnabled(boolean enabled) {
        if (platform() != null) {
            platform().setShowHideAnimationEnabled(enabled);
        }
    }
}
