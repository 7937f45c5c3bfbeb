package com.android.thememanager.activity;

import com.android.thememanager.importing.ThemeImportController;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.browse.SearchResultActivity;
import miui.mihome.resourcebrowser.controller.ResourceController;

/**
 * The search results of the theme browser; theme files found are imported as themes.
 */
public class ThemeSearchListActivity extends SearchResultActivity {
    @Override
    protected ResourceController createController(ResourceContext resourceContext) {
        return new ThemeImportController(resourceContext);
    }
}
