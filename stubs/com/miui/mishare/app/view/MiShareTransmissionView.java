package com.miui.mishare.app.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Stand-in for the share service's nearby-device panel (not served): with no share service and no
 * peer device it lists no device, so files and intents given to it go nowhere.
 */
public class MiShareTransmissionView extends FrameLayout {
    private static final String MARKET_AUTHORITY_PREFIX = "com.xiaomi.market";

    public MiShareTransmissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether every file comes from the app market, which the panel does not share. */
    public static boolean isMiAppStore(List<Uri> files) {
        for (Uri file : files) {
            String authority = file.getAuthority();
            if (authority == null || !authority.startsWith(MARKET_AUTHORITY_PREFIX)) {
                return false;
            }
        }
        return true;
    }

    /** No file details to show without a device list. */
    public void showFileDetailGroup(boolean show) {
    }

    /** No share service to bind. */
    public void bind() {
    }

    public void unbind() {
    }

    /** No peer to send to. */
    public void setIntent(Intent intent) {
    }

    /** No peer to send to. */
    public void setFiles(List<Uri> files) {
    }
}
