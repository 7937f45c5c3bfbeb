/*
 * Turns a matching broadcast into a WidgetRemoveTask on the launcher model. onReceive hands off to
 * OfflineWidgetReceiverHook, and handleReceive drops the broadcast unless the action matches and
 * the string extra is non-empty.
 */
package com.miui.home.launcher.offlinewidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.model.WidgetRemoveTask;
import com.miui.home.model.api.IModel;

public class OfflineWidgetReceiver extends BroadcastReceiver {
    private final String ACTION_OFFLINE_WIDGET = "com.miui.personalassistant.ACTION_OFFLINE_WIDGET";
    private final String OFFLINE_WIDGET_BEAN_JSON_DATA = "OFFLINE_WIDGET_BEAN_JSON_DATA";

    @Override
    public void onReceive(Context context, Intent intent) {
        OfflineWidgetReceiverHook.hookOnReceive(this, context, intent);
    }

    void handleReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action, including a null one, is dropped because equals is called on the
        // constant.
        if (!ACTION_OFFLINE_WIDGET.equals(action)) return;
        String data = intent.getStringExtra(OFFLINE_WIDGET_BEAN_JSON_DATA);
        // A null extra and an empty one are both rejected and logged at error level. Unlike the
        // rejected case, an accepted payload is not logged here.
        if (TextUtils.isEmpty(data)) {
            Log.e("Launcher.OfflineWidgetReceiver", "OFFLINE_WIDGET data is null");
            return;
        }

        // The raw string goes to the task unparsed through the model's update-task queue.
        IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(new WidgetRemoveTask(data));
    }
}
