package com.actionbarsherlock.b;

import com.actionbarsherlock.app.ActionBar;

/** Stand-in for the ActionBarSherlock tab under its short name (not served). */
public class b extends ActionBar.Tab {
    public b(ActionBar bar) {
        super(bar);
    }
}
