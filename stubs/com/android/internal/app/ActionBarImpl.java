package com.android.internal.app;

import android.app.Activity;

/** Stand-in for the platform's window action bar under its older name. */
public class ActionBarImpl extends WindowDecorActionBar {

    public ActionBarImpl(Activity activity) {
        super(activity);
    }
}
