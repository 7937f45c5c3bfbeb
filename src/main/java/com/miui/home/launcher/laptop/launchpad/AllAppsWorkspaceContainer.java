/*
 * Container that applies a background blur when the device supports it, setting it on every layout
 * pass, and clears all blur once it leaves the window.
 */
package com.miui.home.launcher.laptop.launchpad;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.home.R;
import com.miui.home.customview.FitSystemWindowView;
import com.miui.home.launcher.common.BlurUtilities;

public class AllAppsWorkspaceContainer extends FitSystemWindowView {
    public AllAppsWorkspaceContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (BlurUtilities.isBlurSupported()) {
            // Reapplied on each layout, with the radius taken from the shortcut menu layer's blur
            // dimension.
            BlurUtilities.setContainerBlur(this, 2, false, getResources().getDimensionPixelSize(R.dimen.shortcut_menu_layer_blur_radius));
            BlurUtilities.setBlurColor(this, new int[]{-1284082058, 100, 1723118772, 100});
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the blur set in onLayout so none stays on the view once it is detached.
        BlurUtilities.clearAllBlur(this);
    }
}
