package com.actionbarsherlock.internal.view.menu;

import com.actionbarsherlock.a.g;
import com.actionbarsherlock.view.MenuItem;

/** Stand-in for the ActionBarSherlock menu item wrapper (not served): a platform menu item seen as a Sherlock one. */
public class MenuItemWrapper implements g {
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
    public g w(boolean visible) {
        mItem.setVisible(visible);
        return this;
    }
}
