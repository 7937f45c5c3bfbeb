package com.actionbarsherlock.internal.view.menu;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/** Stand-in for the ActionBarSherlock menu wrapper (not served): a platform menu seen as a Sherlock one. */
public class MenuWrapper implements Menu {
    private final android.view.Menu mMenu;

    public MenuWrapper(android.view.Menu menu) {
        mMenu = menu;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return new MenuItemWrapper(mMenu.add(groupId, itemId, order, titleRes));
    }

    @Override
    public MenuItem findItem(int id) {
        android.view.MenuItem item = mMenu.findItem(id);
        return item == null ? null : new MenuItemWrapper(item);
    }
}
