package com.miui.launcher.common;

import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;

/** Wraps a request from an app to pin a shortcut or widget to the launcher. */
public class PinItemRequestCompat {
    private final LauncherApps.PinItemRequest mRequest;

    private PinItemRequestCompat(LauncherApps.PinItemRequest request) {
        mRequest = request;
    }

    /** Reads the request carried by the intent, or returns null when it carries none. */
    public static PinItemRequestCompat getPinItemRequest(Intent intent) {
        if (intent == null) {
            return null;
        }
        LauncherApps.PinItemRequest request = intent.getParcelableExtra(
                LauncherApps.EXTRA_PIN_ITEM_REQUEST, LauncherApps.PinItemRequest.class);
        return request != null ? new PinItemRequestCompat(request) : null;
    }

    public ShortcutInfo getShortcutInfo() {
        return mRequest.getShortcutInfo();
    }
}
