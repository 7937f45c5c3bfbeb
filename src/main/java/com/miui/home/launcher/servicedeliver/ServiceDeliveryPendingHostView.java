/*
 * A MaML pending host view that downloads automatically. Once its progress reports state -5, it
 * turns its item into a library widget item and, in its parent, swaps itself for the view the
 * WidgetController creates. setWidgetController must be called before that state arrives, since
 * the replacement uses the controller without a null check.
 */
package com.miui.home.launcher.servicedeliver;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.common.utils.MiuiWidgetUtils;
import com.miui.home.launcher.gadget.MaMlPendingHostView;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.miuiwidget.servicedelivery.appwidget.IPendingWidgetView;
import com.miui.miuiwidget.servicedelivery.appwidget.IServiceDeliveryWidgetView;
import com.miui.miuiwidget.servicedelivery.appwidget.WidgetController;
import com.miui.miuiwidget.servicedelivery.model.WidgetItem;

public class ServiceDeliveryPendingHostView extends MaMlPendingHostView implements IPendingWidgetView {
    private WidgetController widgetController;

    public ServiceDeliveryPendingHostView(Context context, String pkgName) {
        super(context, pkgName);
    }

    public void setWidgetController(WidgetController controller) {
        widgetController = controller;
    }

    @Override
    public void updateProgress(int state, int progress) {
        if (state == -5) {
            // Replacement runs before the base class handles the same update.
            this.tryReplaceWidget();
        }
        super.updateProgress(state, progress);
    }

    private void tryReplaceWidget() {
        MaMlWidgetInfo mamlWidgetInfo = getMaMlItemInfo();
        if (mamlWidgetInfo == null) {
            Log.w("ServiceDeliveryPendingHostView", "tryReplaceWidget error, itemInfo is null");
            return;
        }
        String mamlPath = MiuiWidgetUtils.getMaMlResPath(mamlWidgetInfo);
        // The resolved path is written back to the info even when it is null or empty.
        mamlWidgetInfo.resPath = mamlPath;
        if (mamlPath != null && !mamlPath.isEmpty()) {
            WidgetItem mamlWidgetItem = ServiceDeliveryBeanUtils.toMamlWidgetItem(mamlWidgetInfo);
            if (mamlWidgetItem == null) {
                Log.w("ServiceDeliveryPendingHostView", "tryReplaceWidget error, widgetItem is null");
                return;
            }
            // The new item keeps this view's id and intent extra, read through
            // IServiceDeliveryWidgetView.
            mamlWidgetItem.id = IServiceDeliveryWidgetView.getId(this);
            mamlWidgetItem.intentExtra = IServiceDeliveryWidgetView.getIntentExtra(this);
            View newView = widgetController.createWidgetView(mamlWidgetItem);
            ViewGroup parent = (ViewGroup) this.getParent();
            if (parent != null) {
                // removeView then addView(View) appends the new view last, with the parent's
                // default layout params, not this view's index or params.
                parent.removeView(this);
                parent.addView(newView);
            } else {
                Log.w("ServiceDeliveryPendingHostView", "tryReplaceWidget, view has been remove.");
            }
        } else {
            Log.w("ServiceDeliveryPendingHostView", "resPath is Empty.");
        }
    }

    @Override
    protected boolean isCanAutoStartDownload() {
        return true;
    }
}
