/*
 * Builds the workspace views of the service-delivery cards and gives each card layout the shared
 * pieces it needs: a widget host under its own host id, a WidgetController that turns card items
 * into views, a data fetcher, an event tracker and accessibility strings. The controller's
 * app-widget factory reports through isInitialized a flag that only the host's init callbacks set,
 * and that stopWidgetHostListening and onAppWidgetReset clear first. Each createWidget call
 * inflates a new card view, wires a new layout to the shared controller and records the layout
 * host and view on the given info.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.miui.home.common.utils.OneTrackInterfaceUtils;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.maml.MaMlWidgetView;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryBeanUtils;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryDataFetcher;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryInfo;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryLayoutHost;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryPendingHostView;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryWidgetView;
import com.miui.home.launcher.widget.LauncherAppWidgetHostViewContainer;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.miuiwidget.servicedelivery.ServiceDeliveryAccessibilityDesc;
import com.miui.miuiwidget.servicedelivery.appwidget.AppWidgetFactory;
import com.miui.miuiwidget.servicedelivery.appwidget.IAppWidgetView;
import com.miui.miuiwidget.servicedelivery.appwidget.WidgetController;
import com.miui.miuiwidget.servicedelivery.model.AppWidgetItem;
import com.miui.miuiwidget.servicedelivery.model.MamlWidgetItem;
import com.miui.miuiwidget.servicedelivery.view.ServiceDeliveryLayout;
import com.miui.miuiwidget.track.AdvertParams;
import com.miui.miuiwidget.track.MiuiWidgetTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the service-delivery cards on the workspace. The app widgets inside the cards live on a
 * widget host of their own; MAML widgets and not yet downloaded ones get MAML views.
 */
public class LauncherServiceDeliveryWidgetDelegate {
    /**
     * Id under which the card widget host is created in the constructor.
     */
    private static final int SERVICE_DELIVERY_HOST_ID = 1027;

    private final BaseLauncher mLauncher;
    private final LauncherAppWidgetHost mWidgetHost;
    private final WidgetController mWidgetController;
    private final ServiceDeliveryDataFetcher mDataFetcher = new ServiceDeliveryDataFetcher();
    private final ServiceDeliveryAccessibilityDesc mAccessibilityDesc = new ServiceDeliveryAccessibilityDesc(
            R.string.service_delivery_carousel_switch_desc,
            R.string.service_delivery_carousel_page_up_desc,
            R.string.service_delivery_carousel_page_down_desc);
    /**
     * Sends card events to OneTrack; an ad event goes out only when params exist and name a
     * OneTrack event, and it carries just the ex field.
     */
    private final MiuiWidgetTracker mTracker = new MiuiWidgetTracker() {
        @Override
        public void trackAd(Context context, AdvertParams params) {
            if (params != null && !TextUtils.isEmpty(params.oneTrackEvent)) {
                Map<String, Object> trackParams = new HashMap<>();
                trackParams.put("ex", params.ex);
                OneTrackInterfaceUtils.trackMiuiWidgetAdvertEvent(params.oneTrackEvent, trackParams);
            }
        }

        @Override
        public void track(Context context, String eventName, Map<String, Object> params) {
            OneTrackInterfaceUtils.trackMiuiWidgetEvent(eventName, params);
        }
    };
    /**
     * Volatile so that a write from a host init callback is seen by whichever thread calls the
     * factory's isInitialized.
     */
    private volatile boolean mIsHostListening;

    public LauncherServiceDeliveryWidgetDelegate(BaseLauncher launcher) {
        mLauncher = launcher;
        mWidgetHost = new LauncherAppWidgetHost(launcher.getApplicationContext(), launcher, SERVICE_DELIVERY_HOST_ID);
        // The controller gets three factories. App-widget items become launcher widget views on
        // this host. MAML items become MaMl views. The third lambda builds a pending host view
        // from the MAML info, tags the view with that info and gives it the controller.
        mWidgetController = new WidgetController(mWidgetHost, new AppWidgetFactory() {
            @Override
            public IAppWidgetView create(AppWidgetItem item) {
                LauncherAppWidgetInfo info = ServiceDeliveryBeanUtils.toAppWidgetInfo(mLauncher, item);
                return mWidgetHost.createLauncherWidgetView(mLauncher, item.widgetId, info, item.appWidgetProviderInfo);
            }

            @Override
            public Boolean isInitialized() {
                return mIsHostListening;
            }
        }, item -> MaMlWidgetView.from(ServiceDeliveryBeanUtils.toMamlWidgetInfo(item)), item -> {
            // The cast holds only if the controller passes MAML items here; any other item type
            // throws ClassCastException.
            MaMlWidgetInfo info = ServiceDeliveryBeanUtils.toMamlWidgetInfo((MamlWidgetItem) item);
            ServiceDeliveryPendingHostView view = new ServiceDeliveryPendingHostView(mLauncher, info.resPath);
            view.setWidgetId(info.gadgetId);
            view.setTag(info);
            // The qualified form is needed because a plain read of this final field inside the
            // constructor would not compile. By the time the lambda runs, the field holds the
            // controller.
            view.setWidgetController(LauncherServiceDeliveryWidgetDelegate.this.mWidgetController);
            return view;
        });
    }

    /** Starts listening for updates of the widgets in the cards. */
    public void initWidgetHost() {
        // The flag is not set here but in the callback, so isInitialized stays false until the
        // host runs it.
        mWidgetHost.initWidgetHost(() -> mIsHostListening = true);
    }

    public void stopWidgetHostListening() {
        // Cleared before the host stops, so the factory already reports not initialized while
        // listening ends.
        mIsHostListening = false;
        mWidgetHost.stopWidgetHostListening();
    }

    /** The widget ids were reset: listens again from scratch. */
    public void onAppWidgetReset() {
        mIsHostListening = false;
        // The flag is cleared first and set again only when the new init callback runs.
        mWidgetHost.initWidgetHost(true, () -> mIsHostListening = true);
    }

    /** Makes the workspace view of a card: its delivery layout inside a widget frame with a title. */
    public LauncherAppWidgetHostViewContainer createWidget(ServiceDeliveryInfo info) {
        // Inflated with no parent, so the root's layout params from the XML are not applied until
        // the view is added somewhere.
        ServiceDeliveryWidgetView view = (ServiceDeliveryWidgetView) LayoutInflater.from(mLauncher)
                .inflate(R.layout.service_delivery_widget_view, null);
        ServiceDeliveryLayoutHost layoutHost = new ServiceDeliveryLayoutHost(info, mLauncher, view);
        // Each card gets its own layout but shares this delegate's controller, fetcher, tracker
        // and accessibility descriptions, along with the parallel and widget-core executors.
        ServiceDeliveryLayout layout = ServiceDeliveryLayout.create(mLauncher, layoutHost, mWidgetController,
                mDataFetcher, mTracker, AsyncTaskExecutorHelper.getParallelExecutor(),
                AsyncTaskExecutorHelper.getWidgetCoreExecutor(), mAccessibilityDesc, false,
                info.supportBackgroundBlur);
        // Kept on the info so later code can reach the card's layout host and view through it.
        info.mLayoutHost = layoutHost;
        info.hostView = view;
        view.initialize(layout, info, mLauncher);
        return view;
    }
}
