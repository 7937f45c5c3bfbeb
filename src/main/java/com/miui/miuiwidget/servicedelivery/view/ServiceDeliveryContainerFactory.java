/*
 * Builds a ServiceDeliveryContainer with wrap-content FrameLayout params, anchored left and
 * centred vertically, then hands it its host, widget controller, tracker, executors, UI adapter,
 * layout-change callback and accessibility descriptions through init. The caller receives it ready
 * to add.
 */
package com.miui.miuiwidget.servicedelivery.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.miui.miuiwidget.servicedelivery.ServiceDeliveryAccessibilityDesc;
import com.miui.miuiwidget.servicedelivery.appwidget.WidgetController;
import com.miui.miuiwidget.servicedelivery.track.ServiceDeliveryTracker;
import com.miui.miuiwidget.servicedelivery.utils.ServiceDeliveryUIAdapter;

import java.util.concurrent.Executor;

class ServiceDeliveryContainerFactory {
  final public ServiceDeliveryContainer create(Context context, ServiceDeliveryLayoutHost host,
      WidgetController widgetController, ServiceDeliveryTracker tracker,
      Executor executor, Executor uiDataExecutor, ServiceDeliveryUIAdapter uiAdapter,
      Runnable layoutChangeRunnable, ServiceDeliveryAccessibilityDesc a11yDesc) {
    ServiceDeliveryContainer container = new ServiceDeliveryContainer(context);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    // MediumServiceDeliveryLayout later casts these params to FrameLayout.LayoutParams and
    // overwrites their size and left margin.
    lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    container.setLayoutParams(lp);
    container.init(host, widgetController, tracker, executor, uiDataExecutor, uiAdapter, layoutChangeRunnable, a11yDesc);
    return container;
  }
}
