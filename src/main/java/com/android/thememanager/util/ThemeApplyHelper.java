package com.android.thememanager.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.model.Resource;

/**
 * Applies a theme from a theme screen, with a progress dialog while its files are copied.
 */
public class ThemeApplyHelper {
    private ThemeApplyHelper() {
    }

    /** Applies the components of the parameters (all when there are none). */
    public static boolean apply(Activity activity, ResourceContext context, Resource resource,
            ThemeApplyParameters parameters) {
        long applyFlags = parameters == null ? -1L : parameters.applyFlags;
        long removeFlags = parameters == null ? -1L : parameters.removeFlags;
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        boolean ok = new ResourceApplier(activity, context, resource, applyFlags, removeFlags)
                .applyResource(resource, applyFlags, removeFlags, dialog);
        if (!ok) {
            Log.w("ThemeApplyHelper", "theme not fully applied: " + resource.getTitle());
        }
        return ok;
    }
}
