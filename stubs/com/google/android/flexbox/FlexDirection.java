package com.google.android.flexbox;

/** Stand-in for the flexbox library's FlexDirection (not served): the main axis of the items. */
public @interface FlexDirection {
    /** Items run left to right, rows top to bottom. */
    int ROW = 0;
}
