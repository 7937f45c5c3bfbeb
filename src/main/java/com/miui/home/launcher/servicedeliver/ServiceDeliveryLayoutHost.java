/*
 * Adapts a ServiceDeliveryInfo and the launcher to the library's layout-host interface. Through
 * it, the library's layout can query position and size, ask the launcher to stop vertical swipe
 * interception, and store its feedback-menu state and trackers. The geometry getters read the info
 * on each call, so they reflect moves and resizes without copying. The trackers and the feedback
 * listener are only held here for the library to fetch back. setOrClearBlur forwards blur to the
 * widget's container and records the choice on the info.
 */
package com.miui.home.launcher.servicedeliver;

import android.util.Log;

import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherServiceDeliveryWidgetContainerView;

import java.util.HashMap;
import java.util.Map;

public class ServiceDeliveryLayoutHost implements com.miui.miuiwidget.servicedelivery.view.ServiceDeliveryLayoutHost {
    private final ServiceDeliveryInfo info;
    private final BaseLauncher launcher;
    private boolean isFeedbackMenuEnabled = false;
    private FeedbackMenuClickListener feedbackMenuClickListener;
    private Tracker exposureTracker;
    private Tracker feedbackMenuShowTracker;
    private ServiceDeliveryWidgetView serviceDeliveryWidgetView;

    public ServiceDeliveryLayoutHost(ServiceDeliveryInfo info, BaseLauncher launcher, ServiceDeliveryWidgetView serviceDeliveryWidgetView) {
        this.info = info;
        this.launcher = launcher;
        this.serviceDeliveryWidgetView = serviceDeliveryWidgetView;
    }

    @Override
    public int widgetId() {
        return info.widgetId;
    }

    @Override
    public int screenIndex() {
        // screenId is narrowed to int by a cast.
        return (int) info.screenId;
    }

    @Override
    public int cellX() {
        return info.cellX;
    }

    @Override
    public int cellY() {
        return info.cellY;
    }

    @Override
    public int spanX() {
        return info.spanX;
    }

    @Override
    public int spanY() {
        return info.spanY;
    }

    @Override
    public boolean isFoldDevice() {
        return DeviceTypeUtils.isFoldDevice();
    }

    @Override
    public boolean isCompatibleNewLayout() {
        return true;
    }

    @Override
    public void requestInterceptTouchEvent() {
        // Passes true to the drag layer so that its swipe controller does not intercept vertical
        // touch events.
        launcher.getDragLayer().requestSwipeControllerDisallowInterceptTouchEventVertical(true);
    }

    @Override
    public boolean isFeedbackMenuEnabled() {
        Log.d("ServiceDeliveryLayoutHost", "isFeedbackMenuEnabled.");
        return isFeedbackMenuEnabled;
    }

    @Override
    public void enableFeedbackMenu() {
        Log.d("ServiceDeliveryLayoutHost", "enableFeedbackMenu.");
        isFeedbackMenuEnabled = true;
    }

    @Override
    public void disableFeedbackMenu() {
        Log.d("ServiceDeliveryLayoutHost", "disableFeedbackMenu:.");
        isFeedbackMenuEnabled = false;
    }

    @Override
    public boolean isSupportNewLayout() {
        return true;
    }

    @Override
    public void setFeedbackMenuClickListener(FeedbackMenuClickListener feedbackMenuClickListener) {
        this.feedbackMenuClickListener = feedbackMenuClickListener;
    }

    @Override
    public FeedbackMenuClickListener getFeedbackMenuClickListener() {
        return feedbackMenuClickListener;
    }

    @Override
    public void setExposureTracker(Tracker exposureTracker) {
        this.exposureTracker = exposureTracker;
    }

    @Override
    public Tracker getExposureTracker() {
        return exposureTracker;
    }

    @Override
    public void setFeedbackMenuShowTracker(Tracker feedbackMenuShowTracker) {
        this.feedbackMenuShowTracker = feedbackMenuShowTracker;
    }

    @Override
    public Tracker getFeedbackMenuShowTracker() {
        return feedbackMenuShowTracker;
    }

    @Override
    public Map<String, Object> getExtraTrackParams() {
        // Builds a new map on each call, filled by AnalyticalDataCollector from the launcher and
        // this info.
        Map<String, Object> params = new HashMap<>();
        AnalyticalDataCollector.getMiuiWidgetInfo(launcher, info, params);
        return params;
    }

    @Override
    public TrackTips getTrackTips() {
        // A fresh TrackTips is built on every call from these fixed event ids.
        return new TrackTips("603.2.4.1.34815",
                "603.2.4.1.34816",
                "603.2.4.1.34819",
                "603.2.4.1.34823",
                "603.2.8.1.34821",
                "603.2.4.1.34819"
        );
    }

    @Override
    public void onExposureProportionChanged(float proportion) {

    }

    @Override
    public void setOrClearBlur(boolean enable) {
        // The cast assumes the container is a LauncherServiceDeliveryWidgetContainerView, and any
        // other type throws ClassCastException.
        LauncherServiceDeliveryWidgetContainerView view = (LauncherServiceDeliveryWidgetContainerView) serviceDeliveryWidgetView.getWidgetContainer();
        // With no container, the flag on the info is left unchanged as well.
        if (view == null) {
            return;
        }
        // the container takes the inverted flag
        view.setOrClearBlur(!enable);
        // Records the requested state, not the inverted one passed to the container.
        info.supportBackgroundBlur = enable;
    }

    @Override
    public float exposureProportion() {
        // The exposure proportion is always reported as full, 1.0.
        return 1.0F;
    }


}
