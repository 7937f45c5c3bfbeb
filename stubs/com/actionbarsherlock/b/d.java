package com.actionbarsherlock.b;

import com.actionbarsherlock.app.SherlockFragment;

/** Stand-in for the ActionBarSherlock fragment under its short name (not served). */
public class d extends SherlockFragment {
}
