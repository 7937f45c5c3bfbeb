package com.miui.privacy.log;

import android.util.Log;

public class PrivacyLogger {

    /**
     * use Log.d to print your log
     *
     * @param tag your custom TAG to identify your log
     * @param message your message you want to print
     */
    public static void d(String tag, String message){
        // Thin wrapper so log output goes through one place.
        Log.d(tag, message);
    }
}
