package com.miui.home.recents.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miui.home.launcher.common.BackgroundThread;
import com.miui.launcher.utils.LauncherUtils;

public class StateBroadcastUtils {

    /**
     * Send a broadcast when the fullscreen gesture state changes.
     * @param state State name
     * @param channel Which channel the state change came from
     */
    public static void sendStateBroadcast(Context context, String state, String channel) {
        // An empty package name means the broadcast carries no package_name extra.
        sendStateBroadcast(context, state, channel, "");
    }

    /**
     * Send a broadcast when the fullscreen gesture state changes.
     * @param state State name
     * @param channel Which channel the state change came from
     * @param packageName target app's package name if action is working on a specific app,
     *                    empty if no specific app
     */
    public static void sendStateBroadcast(Context context, String state, String channel,
                                          String packageName) {
        // Built and sent on the background thread, so the caller returns before delivery.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.miui.fullscreen_state_change");
                intent.putExtra("state", state);
                intent.putExtra("channel", channel);
                // Null or empty package name leaves the extra out entirely rather than sending an
                // empty value.
                if (packageName != null && !packageName.isEmpty()) {
                    intent.putExtra("package_name", packageName);
                }
                // Sent to all users so receivers in every profile see the state change.
                context.sendBroadcastAsUser(intent, LauncherUtils.getAllUserHandle());
                Log.e("StateBroadcastUtils", "sendFsStateBroadCast state=" + state + "   channel=" + channel
                        + "   packageName=" + packageName);
            }
        });
    }
}
