package com.miui.home.launcher.allapps;

import android.content.Context;
import android.util.AttributeSet;

/** The app drawer's root view (layout all_apps_view); its behaviour lives in {@link BaseAllAppsContainerView}. */
public class AllAppsContainerView extends BaseAllAppsContainerView {

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
