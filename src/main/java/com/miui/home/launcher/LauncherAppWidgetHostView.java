package com.miui.home.launcher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

/**
 * The view of one app widget on the desktop: tells its container each time the widget's remote
 * views update.
 */
public class LauncherAppWidgetHostView extends AppWidgetHostView {
    protected final BaseLauncher mLauncher;
    private WidgetUpdateListener mWidgetUpdateListener;

    public LauncherAppWidgetHostView(Context context, BaseLauncher launcher) {
        super(context);
        mLauncher = launcher;
    }

    public void bindWidgetUpdateListener(WidgetUpdateListener listener) {
        mWidgetUpdateListener = listener;
    }

    @Override
    public void updateAppWidget(RemoteViews remoteViews) {
        super.updateAppWidget(remoteViews);
        if (mWidgetUpdateListener != null) {
            mWidgetUpdateListener.onWidgetUpdate(remoteViews);
        }
    }

    /** The corner radius the system gives app widget backgrounds. */
    public float getEnforcedCornerRadius() {
        return getResources().getDimension(android.R.dimen.system_app_widget_background_radius);
    }

    /** A context of the widget's app, or this view's context when the app cannot be reached. */
    public Context getRemoteContext() {
        AppWidgetProviderInfo info = getAppWidgetInfo();
        if (info == null) {
            return getContext();
        }
        try {
            return getContext().createPackageContext(info.provider.getPackageName(), Context.CONTEXT_RESTRICTED);
        } catch (PackageManager.NameNotFoundException e) {
            return getContext();
        }
    }

    /** The screen size changed: the widget lays itself out again. */
    public void onScreenSizeChanged() {
        requestLayout();
    }

    /** Told when the widget's remote views update. */
    public interface WidgetUpdateListener {
        void onWidgetUpdate(RemoteViews views);
    }
}
