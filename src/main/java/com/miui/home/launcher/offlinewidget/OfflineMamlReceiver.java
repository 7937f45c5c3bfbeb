/*
 * Turns a matching broadcast into a MamlRemoveTask on the launcher model. onReceive hands off to
 * OfflineMamlReceiverHook, and handleReceive holds the checks: the action must match and the
 * string extra must be non-empty, and only then is the extra logged and queued.
 */
package com.miui.home.launcher.offlinewidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.launcher.model.MamlRemoveTask;
import com.miui.home.model.api.IModel;

public class OfflineMamlReceiver extends BroadcastReceiver {
    private final String TAG = getClass().getSimpleName();
    private final String ACTION_OFFLINE_MAML = "com.miui.personalassistant.ACTION_OFFLINE_MAML";
    private final String OFFLINE_MAML_BEAN_JSON_DATA = "OFFLINE_MAML_BEAN_JSON_DATA";

    @Override
    public void onReceive(Context context, Intent intent) {
        OfflineMamlReceiverHook.hookOnReceive(this, context, intent);
    }

    void handleReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action, including a null one, is ignored because equals is called on the
        // constant.
        if (!ACTION_OFFLINE_MAML.equals(action)) return;
        String data = intent.getStringExtra(OFFLINE_MAML_BEAN_JSON_DATA);
        // isEmpty covers both a missing extra (null) and an empty string, and in either case
        // nothing is queued.
        if (TextUtils.isEmpty(data)) {
            MiuiHomeLog.log(TAG,"OFFLINE_MAML data is null");
            return;
        }
        MiuiHomeLog.log(TAG,data);
        // The string is passed on unparsed, so the task does the interpreting. The work goes
        // through the model's update-task queue.
        IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(new MamlRemoveTask(data));

    }
}
