package com.android.thememanager.importing;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.LocalResourceImporter;
import miui.mihome.resourcebrowser.controller.ResourceController;

/**
 * The controller of the theme import: theme archives are imported by ThemeResourceController.
 */
public class ThemeImportController extends ResourceController {
    public ThemeImportController(ResourceContext context) {
        super(context);
    }

    @Override
    protected LocalResourceImporter createResourceImporter() {
        return new ThemeResourceController(resourceContext);
    }
}
