package com.actionbarsherlock.view;

/** Stand-in for the ActionBarSherlock menu (not served): the items of an options menu or action mode. */
public interface Menu {
    MenuItem add(int groupId, int itemId, int order, int titleRes);

    /** The item with id, or null. */
    MenuItem findItem(int id);
}
