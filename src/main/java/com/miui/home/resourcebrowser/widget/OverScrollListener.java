package com.miui.home.resourcebrowser.widget;

/**
 * Asked when a screen view is pulled past its first (0) or last (1) screen; true makes it wrap to
 * the other end.
 */
public interface OverScrollListener {
    boolean onOverScroll(ScrollableScreenView view, int edge);
}
