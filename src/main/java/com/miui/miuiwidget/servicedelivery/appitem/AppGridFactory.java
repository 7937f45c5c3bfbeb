package com.miui.miuiwidget.servicedelivery.appitem;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.miui.miuiwidget.servicedelivery.track.ServiceDeliveryTracker;
import com.miui.miuiwidget.servicedelivery.view.ServiceDeliveryLayout;
import com.miui.miuiwidget.servicedelivery.view.ServiceDeliveryLayoutHost;

import java.util.concurrent.Executor;

/**
 * Builds the app grids of the service delivery widgets inside FrameLayout params: 3 x 3 for the
 * small widget; for the medium one 2 x 4 when it shows only apps and 2 x 2 beside the delivery
 * cards. Item spacing starts at 0; the layouts set it from their UI adapter.
 */
public class AppGridFactory {

    public AppGrid createSmall(Context context, ServiceDeliveryLayoutHost host,
            ServiceDeliveryTracker tracker, Executor backgroundExecutor) {
        return create(context, 3, 3, host, tracker, backgroundExecutor);
    }

    public AppGrid createMedium(Context context, ServiceDeliveryLayout.LayoutStyle style,
            ServiceDeliveryLayoutHost host, ServiceDeliveryTracker tracker,
            Executor backgroundExecutor) {
        int cols = style == ServiceDeliveryLayout.LayoutStyle.DELIVERY ? 2 : 4;
        return create(context, 2, cols, host, tracker, backgroundExecutor);
    }

    private AppGrid create(Context context, int rows, int cols, ServiceDeliveryLayoutHost host,
            ServiceDeliveryTracker tracker, Executor backgroundExecutor) {
        AppGrid grid = new AppGrid(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        grid.setLayoutParams(lp);
        grid.init(rows, cols, 0, 0, host, tracker, backgroundExecutor);
        return grid;
    }
}
