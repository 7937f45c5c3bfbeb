package com.actionbarsherlock.b;

import android.support.v4.app.D;

/** Stand-in for the ActionBarSherlock tab listener under its short name (not served). */
public interface g {
    /** onTabSelected. */
    void a(b tab, D ft);

    /** onTabUnselected. */
    void b(b tab, D ft);

    /** onTabReselected. */
    void c(b tab, D ft);
}
