package com.miui.newhome.view.gestureview;

/** Stand-in for the feed's visibility state (not served). */
public enum NewHomeState {
    SHOW, HIDE
}
