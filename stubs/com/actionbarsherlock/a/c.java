package com.actionbarsherlock.a;

import com.actionbarsherlock.view.Menu;

/** Stand-in for the ActionBarSherlock menu under its short name (not served). */
public interface c extends Menu {
    /** findItem: the item with id, or null. */
    g m(int id);
}
