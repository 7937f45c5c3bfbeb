package com.miui.home.launcher.laptop.launchpad;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.home.customview.FitSystemWindowView;

/**
 * A FitSystemWindowView subclass with only the (Context, AttributeSet) constructor that layout
 * inflation calls, adding no behavior.
 */
public class AllAppsContainerView extends FitSystemWindowView {
    public AllAppsContainerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
