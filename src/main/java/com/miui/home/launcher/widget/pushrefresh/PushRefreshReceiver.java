/*
 * Turns push-refresh broadcasts into event-bus messages. onReceive routes through the tracing
 * wrapper, which calls onReceive$___twin___. That method accepts only the PUSH_REFRESH_WIDGET
 * action, parses the JSON string extra into a PushRefreshBean and posts it wrapped in a
 * PushRefreshMessage.
 */
package com.miui.home.launcher.widget.pushrefresh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

/**
 * 类描述: 推送刷新Widget 接收器
 */
public class PushRefreshReceiver extends BroadcastReceiver {
    final void onReceive$___twin___(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("PushRefreshReceiver", "onReceive " + action);
        if ("com.miui.home.launcher.action.PUSH_REFRESH_WIDGET".equals(action)) {
            String jsonStr = intent.getStringExtra("key_push_refresh");
            // A missing extra makes Gson return null, and malformed JSON throws into the catch; in
            // both cases nothing is posted.
            PushRefreshBean pushRefreshBean = null;
            try {
                pushRefreshBean = new Gson().fromJson(jsonStr, PushRefreshBean.class);
            } catch (Exception ex) {
                Log.e("PushRefreshReceiver", "onReceive", ex);
            }
            if (pushRefreshBean != null) {
                PushRefreshMessage pushRefreshMessage = new PushRefreshMessage(pushRefreshBean);
                AsyncTaskExecutorHelper.getEventBus().post(pushRefreshMessage);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushRefreshReceiver$_lancet.com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(this, context, intent);
    }
}
