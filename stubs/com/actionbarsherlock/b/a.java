package com.actionbarsherlock.b;

import android.app.Activity;

import com.actionbarsherlock.app.ActionBar;

/** Stand-in for the ActionBarSherlock action bar under its short name (not served). */
public class a extends ActionBar {
    protected a(Activity activity) {
        super(activity);
    }
}
