package com.miui.home.launcher.allapps;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Concrete all-apps list view. All behavior comes from BaseAllAppsRecyclerView.
 */
public class AllAppsRecyclerView extends BaseAllAppsRecyclerView {

    public AllAppsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
