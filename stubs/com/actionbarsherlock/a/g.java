package com.actionbarsherlock.a;

import com.actionbarsherlock.view.MenuItem;

/** Stand-in for the ActionBarSherlock menu item under its short name (not served). */
public interface g extends MenuItem {
    /** setVisible. */
    g w(boolean visible);
}
