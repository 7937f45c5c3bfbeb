package com.android.thememanager.util;

import android.content.Context;
import android.content.Intent;

import miui.mihome.resourcebrowser.ResourceContext;

/**
 * Sets up the resource context of a theme screen from its intent (see ThemeResources).
 */
public class ThemeContextHelper {
    private ThemeContextHelper() {
    }

    public static ResourceContext initResourceContext(ResourceContext resourceContext, Intent intent, Context context) {
        return ThemeResources.initResourceContext(resourceContext, intent, context);
    }
}
