package miui.resourcebrowser.util;

import android.util.Log;

/**
 * Debug switch of the resource browser: on when the "ResourceBrowser" log tag is set to DEBUG.
 */
public class DebugFlags {
    public static final boolean DEBUG = Log.isLoggable("ResourceBrowser", Log.DEBUG);

    private DebugFlags() {
    }
}
