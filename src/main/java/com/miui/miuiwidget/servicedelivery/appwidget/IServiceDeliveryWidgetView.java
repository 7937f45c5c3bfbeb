/*
 * Shared contract for delivered widget views. A Data record holding the parent widget id, instance
 * id and intent extra is kept in the view's tag under one resource key, and static helpers read it
 * back. setDeliveryWidgetData must run before getIntentExtra or getId, or both see no data. The
 * lifecycle hooks default to doing nothing, so implementers override only the ones they need.
 */
package com.miui.miuiwidget.servicedelivery.appwidget;

import android.util.Log;
import android.view.View;

import com.miui.miuiwidget.R;

public interface IServiceDeliveryWidgetView extends WidgetViewLifecycle {
    String TAG = "IDeliveryServiceWidgetView";

    String MIUI_DELIVERY_EXTRA_WIDGET_ID = "miuiDeliveryWidgetId";
    String MIUI_DELIVERY_EXTRA_INTENT_OPTION = "miuiDeliveryIntentExtraOption";

    /**
     * Returns null when nothing was stored; the cast throws ClassCastException if another kind of
     * object sits under this key.
     */
    static Data getDeliveryWidgetData(View item) {
        return (Data) item.getTag(R.id.delivery_widget_view_data_tag);
    }

    static void setDeliveryWidgetData(View view, Data data) {
        if (data != null) {
            Log.i(TAG, "setDeliveryWidgetData " + data.parentWidgetId + "instant id:" + data.instanceId);
        } else {
            Log.i(TAG, "setDeliveryWidgetData data == null");
        }
        // Passing null clears the binding, so later lookups report missing data.
        view.setTag(R.id.delivery_widget_view_data_tag, data);
    }

    static String getIntentExtra(View view) {
        Data data = getDeliveryWidgetData(view);
        if (data == null) {
            Log.i(TAG, "data is null");
            return null;
        }

        return data.intentExtra;
    }

    static String getId(View view) {
        Data data = getDeliveryWidgetData(view);
        if (data == null) {
            Log.i(TAG, "data is null");
            // Missing data gives an empty string here, but null in getIntentExtra.
            return "";
        }
        return data.instanceId;
    }

    default void onVisible() {
    }

    default void onInvisible() {
    }

    default void resetVisibleInSession() {
    }

    default void onSizeChanged() {
    }

    default String getProviderName() {
        // Uses the runtime class's simple name, so each implementing class reports its own name.
        return getClass().getSimpleName();
    }

    // 存放在 view tag 中的绑定信息
    class Data {
        public final int parentWidgetId;
        public final String instanceId;
        public final String intentExtra;

        public Data(int widgetId, String instanceId, String intentExtra) {
            parentWidgetId = widgetId;
            this.instanceId = instanceId;
            this.intentExtra = intentExtra;
        }
    }

}
