package com.google.android.flexbox;

/** Stand-in for the flexbox library's JustifyContent (not served): where a row's items sit along it. */
public @interface JustifyContent {
    int FLEX_START = 0;
    int CENTER = 2;
}
