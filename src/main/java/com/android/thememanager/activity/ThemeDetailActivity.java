/*
 * Plugs theme parts into the generic resource detail screen: the resource context is built from
 * the launching intent, imports go through the theme import controller, and the operation bar's
 * handler is given the apply flags the intent carries.
 */
package com.android.thememanager.activity;

import com.android.thememanager.importing.ThemeImportController;
import com.android.thememanager.util.ThemeApplyParameters;
import com.android.thememanager.util.ThemeOperationHandler;
import com.android.thememanager.util.ThemeResources;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.mihome.resourcebrowser.browse.ResourceDetailActivity;
import miui.resourcebrowser.view.ResourceOperationHandler;
import miui.resourcebrowser.view.ResourceOperationView;
import miui.resourcebrowser.util.ResourceHelper;

/**
 * The detail screen of a theme (or theme component): its previews and the bar that downloads and
 * applies it.
 */
public class ThemeDetailActivity extends ResourceDetailActivity {
    @Override
    protected ResourceContext initResourceContext(ResourceContext resourceContext) {
        // The theme setup runs first and its result is what the generic filler then completes from
        // the same intent.
        return ResourceHelper.fillResourceContext(
                ThemeResources.initResourceContext(resourceContext, getIntent(), this), getIntent(), this);
    }

    @Override
    protected ResourceController createController(ResourceContext resourceContext) {
        return new ThemeImportController(resourceContext);
    }

    @Override
    protected ResourceOperationHandler createOperationHandler(ResourceOperationView view) {
        // Built on the resourceContext field the base class holds.
        ThemeOperationHandler handler = new ThemeOperationHandler(this, resourceContext, view);
        // The components to apply, as the screen that opened this one asked (-1: all).
        ThemeApplyParameters parameters = new ThemeApplyParameters();
        // getLongExtra falls back to -1L when the intent has no such extra.
        parameters.applyFlags = getIntent().getLongExtra("com.android.thememanager.extra_theme_apply_flags", -1L);
        // The parameters are set before the handler is returned, so the bar it drives applies with
        // these flags.
        handler.setApplyParameters(parameters);
        return handler;
    }
}
