package com.android.thememanager.activity;

import com.android.thememanager.importing.ThemeImportController;
import com.android.thememanager.util.ThemeOperationHandler;
import com.android.thememanager.util.ThemeResources;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.mihome.resourcebrowser.browse.ResourceDetailActivity;
import miui.mihome.resourcebrowser.view.ResourceOperationHandler;
import miui.mihome.resourcebrowser.view.ResourceOperationView;
import miui.resourcebrowser.util.ResourceHelper;

/**
 * The detail screen of a theme (or theme component): its previews and the bar that downloads and
 * applies it.
 */
public class ThemeDetailActivity extends ResourceDetailActivity {
    @Override
    protected ResourceContext initResourceContext(ResourceContext resourceContext) {
        return ResourceHelper.fillResourceContext(
                ThemeResources.initResourceContext(resourceContext, getIntent(), this), getIntent(), this);
    }

    @Override
    protected ResourceController createController(ResourceContext resourceContext) {
        return new ThemeImportController(resourceContext);
    }

    @Override
    protected ResourceOperationHandler createOperationHandler(ResourceOperationView view) {
        return new ThemeOperationHandler(this, resourceContext, view);
    }
}
