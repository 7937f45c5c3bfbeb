/*
 * Resolves resources whose names carry an OS-version suffix: the base name gets "_os3" when
 * HyperOsVersionUtils.ATLEAST_OS3 is set and "_os2" otherwise, and is looked up by name in the
 * context's own package. The resulting id is then loaded as a drawable or a pixel dimension. A
 * null context falls back to the application context.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.miui.home.common.ContextProvider;

public class GetResourceWithVersion {

    public static Drawable getDrawableResourceWithVersion(String resourceName, Context context) {
        if (context == null) {
            context = ContextProvider.INSTANCE.getAppContext();
        }
        return context.getDrawable(getResourceWithVersion(resourceName, context, "drawable"));
    }

    public static int getDimensionResourceWithVersion(String resourceName, Context context) {
        if (context == null) {
            context = ContextProvider.INSTANCE.getAppContext();
        }
        return context.getResources().getDimensionPixelSize(getResourceWithVersion(resourceName, context, "dimen"));
    }

    public static int getResourceWithVersion(String resourceName, Context context, String resourceType) {
        String versionSuffix = HyperOsVersionUtils.ATLEAST_OS3 ? "_os3" : "_os2";
        // getIdentifier returns 0 when no such resource exists, e.g. "foo" with no "foo_os3"
        // defined; loading id 0 then throws Resources.NotFoundException.
        return context.getResources().getIdentifier(resourceName + versionSuffix, resourceType, context.getPackageName());
    }
}
