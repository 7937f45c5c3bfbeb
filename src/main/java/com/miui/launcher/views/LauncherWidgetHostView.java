package com.miui.launcher.views;

import android.appwidget.AppWidgetHostView;
import android.content.Context;

/** An app widget host view that the launcher shows outside a widget host, as in previews. */
public class LauncherWidgetHostView extends AppWidgetHostView {

    public LauncherWidgetHostView(Context context) {
        super(context);
    }
}
