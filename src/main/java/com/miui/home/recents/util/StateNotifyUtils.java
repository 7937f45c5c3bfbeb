package com.miui.home.recents.util;

import android.content.Context;

import com.miui.home.launcher.Application;

/**
 * Tells other processes about full-screen gesture states ("toHome", "toRecents", "taskSnapshot"
 * ...), by the state-change broadcast that {@link StateBroadcastUtils} sends.
 */
public class StateNotifyUtils {
    /** Tells the other apps and the system about the state; channel says what caused it. */
    public static void sendStateToRemote(Context context, String state, String channel) {
        if (context == null) {
            return;
        }
        StateBroadcastUtils.sendStateBroadcast(context, state, channel);
    }

    public static void sendStateBroadcast(Context context, String state, String channel, String packageName) {
        if (context == null) {
            return;
        }
        StateBroadcastUtils.sendStateBroadcast(context, state, channel, packageName);
    }

    /** Tells the system shell about a gesture state; it listens to the same broadcast. */
    public static void sendStateToShell(String state) {
        Context context = Application.getInstance();
        if (context != null) {
            StateBroadcastUtils.sendStateBroadcast(context, state, "gesture");
        }
    }
}
