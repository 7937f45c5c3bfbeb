package com.actionbarsherlock.b;

import com.actionbarsherlock.app.ActionBar;

/** Stand-in for the ActionBarSherlock custom view layout under its short name (not served). */
public class f extends ActionBar.LayoutParams {
    public f(int gravity) {
        super(gravity);
    }
}
