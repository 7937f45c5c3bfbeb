package com.actionbarsherlock.view;

/**
 * Stand-in for the ActionBarSherlock menu inflater (not served): handed to fragments that build
 * their options menu; they add their items by code, so it inflates nothing itself.
 */
public class MenuInflater {
}
