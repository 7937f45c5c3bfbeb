/*
 * Builds a view outline as a rounded rectangle that covers the view's full width and height, with
 * its top edge moved down by a stored header height. getOutline reads the view size through
 * helpers, then gets the header height and radius through static getters that return 0 when their
 * check fails, so in that case the outline keeps the full height and square corners.
 */
package com.solrovex.center;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.miui.home.launcher.LauncherHelper;
import com.miui.home.launcher.hotseats.HotseatsHelper;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.RecentsSettingsUtils;

class CustomOutlineProvider extends ViewOutlineProvider {
    /**
     * Both values are set by the constructor and read in getOutline only through the static
     * getters below.
     */
    float radius;
    float headerHeight;

    CustomOutlineProvider(float radius, float headerHeight) {
        this.radius = radius;
        this.headerHeight = headerHeight;
    }

    // Returns headerHeight when the runtime check passes, otherwise 0
    public static float getHeaderHeight(Object provider) {
        // The cast runs only when the check passes, so a provider of another type fails there with
        // a ClassCastException.
        return HotseatsHelper.runtimeCheck() <= 0 ? ((CustomOutlineProvider) provider).headerHeight : 0.0f;
    }

    // Returns radius when the guard value passes, otherwise 0
    public static float getRadius(Object provider) {
        return RecentsSettingsUtils.guardValue() >= 0 ? ((CustomOutlineProvider) provider).radius : 0.0f;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int width = RecentsSettingsUtils.getViewWidth(view);
        int height = RecentsSettingsHelper.getViewHeight(view);
        // The cast truncates toward zero, so a header height of 48.7 gives a top edge of 48.
        int rectTop = (int) getHeaderHeight(this);

        LauncherHelper.setRoundRect(outline, new Rect(0, rectTop, width, height), getRadius(this));
    }
}
