package com.miui.home.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;

import com.miui.home.launcher.search.QuickSearchBarWidgetView;

/**
 * The launcher's app widget host: makes the desktop widget views, keeps the ones on screen by
 * widget id, listens for widget updates once the user is unlocked and starts widget configuration.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {
    private final BaseLauncher mLauncher;
    private final SparseArray<LauncherWidgetView> mWidgetViews = new SparseArray<>();

    public LauncherAppWidgetHost(Context context, BaseLauncher launcher, int hostId) {
        super(context, hostId);
        mLauncher = launcher;
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new LauncherAppWidgetHostView(context, mLauncher);
    }

    /** Starts listening for widget updates, then runs the callback. */
    public void initWidgetHost(Runnable onReady) {
        startListening();
        if (onReady != null) {
            onReady.run();
        }
    }

    /** Starts listening again, from scratch when reset, then runs the callback. */
    public void initWidgetHost(boolean reset, Runnable onReady) {
        if (reset) {
            stopListening();
        }
        initWidgetHost(onReady);
    }

    public void stopWidgetHostListening() {
        stopListening();
    }

    /** Makes the desktop view of a bound widget: its host view inside a launcher widget frame. */
    public LauncherWidgetView createLauncherWidgetView(Context context, int appWidgetId, LauncherAppWidgetInfo info,
                                                       AppWidgetProviderInfo providerInfo) {
        LauncherWidgetView widgetView = (LauncherWidgetView) LayoutInflater.from(context).inflate(R.layout.launcher_widget_view, null);
        widgetView.setWidget(createView(context, appWidgetId, providerInfo));
        widgetView.setTag(info);
        info.hostView = widgetView;
        addWidgetToCache(appWidgetId, widgetView);
        return widgetView;
    }

    /** Makes the search bar widget view: the host view inside the search bar's widget frame. */
    public QuickSearchBarWidgetView createQsbWidgetView(BaseLauncher launcher, int appWidgetId, LauncherAppWidgetInfo info,
                                                        AppWidgetProviderInfo providerInfo) {
        QuickSearchBarWidgetView widgetView = (QuickSearchBarWidgetView) LayoutInflater.from(launcher)
                .inflate(R.layout.quick_search_bar_widget_view, null);
        widgetView.setWidget(createView(launcher, appWidgetId, providerInfo));
        widgetView.setTag(info);
        return widgetView;
    }

    /** Makes the placeholder shown for a widget that is still being restored. */
    public LauncherWidgetView createPendingWidgetView(Context context, BaseLauncher launcher, LauncherAppWidgetInfo info) {
        LauncherWidgetView widgetView = (LauncherWidgetView) LayoutInflater.from(context).inflate(R.layout.launcher_widget_view, null);
        widgetView.setWidget(new PendingAppWidgetHostView(context, launcher, info));
        widgetView.setTag(info);
        return widgetView;
    }

    public void addWidgetToCache(int appWidgetId, LauncherWidgetView view) {
        mWidgetViews.put(appWidgetId, view);
    }

    @Override
    public void deleteAppWidgetId(int appWidgetId) {
        mWidgetViews.remove(appWidgetId);
        super.deleteAppWidgetId(appWidgetId);
    }

    @Override
    protected void clearViews() {
        mWidgetViews.clear();
        super.clearViews();
    }

    public void onScreenSizeChanged() {
        for (int i = 0; i < mWidgetViews.size(); i++) {
            AppWidgetHostView hostView = mWidgetViews.valueAt(i).getHostView();
            if (hostView instanceof LauncherAppWidgetHostView) {
                ((LauncherAppWidgetHostView) hostView).onScreenSizeChanged();
            }
        }
    }

    /** Starts the widget's configuration screen; its result comes back with the request code. */
    public void startConfigActivity(BaseLauncher launcher, int appWidgetId, int requestCode) {
        startAppWidgetConfigureActivityForResult(launcher, appWidgetId, 0, requestCode, null);
    }
}
