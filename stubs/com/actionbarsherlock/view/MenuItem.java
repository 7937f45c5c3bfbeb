package com.actionbarsherlock.view;

/** Stand-in for the ActionBarSherlock menu item (not served). */
public interface MenuItem {
    int getItemId();

    MenuItem setTitle(CharSequence title);

    MenuItem setIcon(int iconRes);

    MenuItem setEnabled(boolean enabled);

    void setShowAsAction(int actionEnum);

    MenuItem setVisible(boolean visible);
}
