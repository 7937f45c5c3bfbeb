package com.miui.home.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered only so the broadcast has a receiver; the intent carries nothing to act on.
 */
public class WallpaperEffectFinishReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // We don't need to do anything
    }
}
