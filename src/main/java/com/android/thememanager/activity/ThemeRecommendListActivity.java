package com.android.thememanager.activity;

import miui.mihome.resourcebrowser.browse.BaseListFragment;

/**
 * The list of one recommendation of the theme store.
 */
public class ThemeRecommendListActivity extends miui.mihome.resourcebrowser.browse.ResourceListActivity {
    @Override
    protected BaseListFragment createListFragment() {
        return new ResourceListActivity();
    }
}
