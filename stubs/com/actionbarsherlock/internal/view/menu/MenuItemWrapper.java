package com.actionbarsherlock.internal.view.menu;

import com.actionbarsherlock.view.MenuItem;

/** Stand-in for the ActionBarSherlock menu item wrapper (not served): a platform menu item seen as a Sherlock one. */
public class MenuItemWrapper implements MenuItem {
    private final android.view.MenuItem mItem;

    public MenuItemWrapper(android.view.MenuItem item) {
        mItem = item;
    }

    @Override
    public int getItemId() {
        return mItem.getItemId();
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        mItem.setTitle(title);
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        mItem.setIcon(iconRes);
        return this;
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        mItem.setEnabled(enabled);
        return this;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
        mItem.setShowAsAction(actionEnum);
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        mItem.setVisible(visible);
        return this;
    }
}
