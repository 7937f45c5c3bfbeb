package com.actionbarsherlock.b;

import android.support.v4.app.FragmentTransaction;

/** Stand-in for the ActionBarSherlock tab listener under its short name (not served). */
public interface g {
    /** onTabSelected. */
    void a(b tab, FragmentTransaction ft);

    /** onTabUnselected. */
    void b(b tab, FragmentTransaction ft);

    /** onTabReselected. */
    void c(b tab, FragmentTransaction ft);
}
