/*
 * Contract for objects that hold a widget host view, its container, its id and a title view.
 * Defaults give a zero corner radius and compute the host view's on-screen bounds.
 */
package com.miui.home.launcher;

import android.graphics.Rect;
import android.view.View;

public interface HostViewContainer {
    View getHostView();

    void clear();

    int getWidgetId();

    View getWidgetContainer();

    default float getCornerRadius() {
        return 0;
    }

    /**
     * A null host view leaves outRect untouched. For example, a host at screen position (100, 200)
     * that is 300 by 150 gives left 100, top 200, right 400, bottom 350.
     */
    default void getHostViewBoundsOnScreen(Rect outRect) {
        View hostView = getHostView();
        if (hostView == null) {
            return;
        }
        int[] pos = new int[2];
        hostView.getLocationOnScreen(pos);
        outRect.left = pos[0];
        outRect.top = pos[1];
        outRect.right = outRect.left + hostView.getWidth();
        outRect.bottom = outRect.top + hostView.getHeight();
    }

    View getTitleView();
}
