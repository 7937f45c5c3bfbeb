package android.media;

import android.util.Log;

/** Stand-in for the OS's audio quality-log channel: the record goes to the system log. */
public class MiuiXlog {
    private static final String TAG = "MiuiXlog";

    /** Sends one record; returns the number of characters written. */
    public int miuiXlogSend(String record) {
        return Log.i(TAG, record);
    }
}
