package com.miui.home.common.utils;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.UserHandle;

/**
 * Checks and binds app widgets through the system widget manager.
 */
public class WidgetUtils {
    /** True when an installed widget provider has the component. */
    public static boolean isProviderAvailable(Context context, ComponentName provider) {
        if (provider == null) {
            return false;
        }
        for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(context).getInstalledProviders()) {
            if (provider.equals(info.provider)) {
                return true;
            }
        }
        return false;
    }

    /** True when the widget id is bound to the given provider. */
    public static boolean isAppWidgetAvailable(Context context, int appWidgetId, ComponentName provider) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        return info != null && info.provider != null && info.provider.equals(provider);
    }

    public static boolean bindAppWidgetIdIfAllowed(Context context, int appWidgetId, UserHandle user,
            ComponentName provider, Bundle options) {
        try {
            return AppWidgetManager.getInstance(context).bindAppWidgetIdIfAllowed(appWidgetId, user, provider, options);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
