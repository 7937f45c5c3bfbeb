/*
 * Tracks named time-out sessions in a static map. A session stays open until its delayed runnable
 * runs on the given Handler and removes it, or until isBlocked consumes it.
 */
package com.miui.home.common.utils;

import android.os.Handler;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class TimeOutBlocker {
    private static final Map<String, Pair<Handler, Runnable>> TIME_OUT_SESSIONS = new HashMap<>();

    /**
     * Restarting a session cancels its pending runnable first, so the window is measured from the
     * latest call.
     */
    public static void startCountDown(Handler handler, long milliseconds, String session) {
        if (TIME_OUT_SESSIONS.containsKey(session)) {
            Pair<Handler, Runnable> pair = TIME_OUT_SESSIONS.get(session);
            if (!(pair == null || pair.first == null)) {
                pair.first.removeCallbacks(pair.second);
            }
        }
        Runnable timeOutRunnable = () -> TIME_OUT_SESSIONS.remove(session);
        TIME_OUT_SESSIONS.put(session, new Pair<>(handler, timeOutRunnable));
        handler.postDelayed(timeOutRunnable, milliseconds);
    }

    /**
     * Returns true if the session is still open and closes it at once. A second call therefore
     * returns false until startCountDown runs again.
     */
    public static boolean isBlocked(String session) {
        if (!TIME_OUT_SESSIONS.containsKey(session)) {
            return false;
        }
        Pair<Handler, Runnable> pair = TIME_OUT_SESSIONS.remove(session);
        if (!(pair == null || pair.first == null)) {
            pair.first.removeCallbacks(pair.second);
        }
        return true;
    }
}
