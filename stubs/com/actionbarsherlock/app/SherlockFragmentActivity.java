package com.actionbarsherlock.app;

import com.actionbarsherlock.b.h;

/** Stand-in for the ActionBarSherlock SherlockFragmentActivity (not served): a fragment activity with a Sherlock action bar. */
public class SherlockFragmentActivity extends h {
}
