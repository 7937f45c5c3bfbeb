/*
 * Hit-test contract: whether a point lies in the view or on a child's rectangle.
 */
package com.miui.home.launcher.util;

public interface TapCheckView {
    boolean hitViewArea(float x, float y);

    boolean pointOnChildViewRect(float x, float y);
}
