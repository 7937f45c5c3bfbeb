/*
 * Gives the tabbed theme browser the same context setup and import controller as the detail
 * screen, and uses this package's ResourceListActivity as the online tab's list.
 */
package com.android.thememanager.activity;

import com.android.thememanager.importing.ThemeImportController;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.mihome.resourcebrowser.browse.BaseListFragment;
import miui.mihome.resourcebrowser.browse.ResourceActivity;
import miui.resourcebrowser.util.ResourceHelper;

import com.android.thememanager.util.ThemeResources;

/**
 * The theme browser: local and online tabs of the resource type the intent asks for.
 */
public class ThemeTabActivity extends ResourceActivity {
    @Override
    protected ResourceContext initContext(ResourceContext resourceContext) {
        // The theme setup runs first, then the generic filler completes the result from the
        // intent.
        return ResourceHelper.fillResourceContext(
                ThemeResources.initResourceContext(resourceContext, getIntent(), this), getIntent(), this);
    }

    @Override
    protected ResourceController createController(ResourceContext resourceContext) {
        return new ThemeImportController(resourceContext);
    }

    @Override
    protected BaseListFragment createOnlineFragment() {
        // This is the ResourceListActivity of this package, a list fragment, not the browser
        // library's activity of that name.
        return new ResourceListActivity();
    }
}
