/*
 * Keeps named sessions blocked until a delay expires or the session is queried. Each session maps
 * to its handler and a posted task that removes it.
 */
package com.miui.home.recents.util;

import android.os.Handler;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class TimeOutBlocker {

    private static final Map<String, Pair<Handler, Runnable>> TIME_OUT_SESSIONS = new HashMap<>();

    public static void startCountDown(Handler handler, long duration, final String session) {
        // Restarting a session cancels its old removal task, so the earlier timer cannot end the
        // new window early.
        if (TIME_OUT_SESSIONS.containsKey(session)) {
            Pair<Handler, Runnable> pair = TIME_OUT_SESSIONS.get(session);
            if (pair != null && pair.first != null) {
                pair.first.removeCallbacks(pair.second);
            }
        }

        Runnable runnable = () -> TIME_OUT_SESSIONS.remove(session);
        TIME_OUT_SESSIONS.put(session, new Pair<>(handler, runnable));
        handler.postDelayed(runnable, duration);
    }

    public static boolean isBlocked(final String session) {
        if (TIME_OUT_SESSIONS.containsKey(session)) {
            // A true answer consumes the session, so a second query returns false until the
            // countdown is started again.
            Pair<Handler, Runnable> pair = TIME_OUT_SESSIONS.remove(session);
            if (pair != null && pair.first != null) {
                pair.first.removeCallbacks(pair.second);
            }
            return true;
        }
        return false;
    }
}
